/*
 * Checks SSOConfig against the running provider in four ways. Settings must load for the request's
 * host. A refused host must fail with message 102 without changing another thread's site. Reloads
 * that race with reads must never expose a half-built site list. The provider's availability and
 * token-validation SOAP answers must come back as expected.
 */
package nets.websso.ssoclient.authcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Dictionary;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class SSOConfigTest extends WithProvider {
	private static final String SOAP_URL = "http://localhost:8090/sso/SSOService.asmx";

	@Test
	void settingsLoadFromTheProviderForTheRequestsHost() throws Exception {
		// Settings are chosen by the host of the request set on this thread, so the request is set
		// before any getter is called.
		SSOConfig.request.set(Requests.request("localhost"));
		assertEquals("http://localhost:8090/sso/logon.aspx", SSOConfig.LogonPage());
		assertEquals("https://localhost:8090/sso/logon.aspx", SSOConfig.SecureLogonPage());
		assertEquals("http://localhost:8090/sso/logoff.aspx", SSOConfig.LogoffPage());
		assertEquals("http://localhost:8090/sso/authcheck.aspx", SSOConfig.AuthCheckPage());
		assertEquals("userID", SSOConfig.IDTagName());
		assertEquals("password", SSOConfig.PwdTagName());
		assertEquals("returnURL", SSOConfig.ReturnURLTagName());
		assertEquals(60, SSOConfig.TimeOut());
		assertEquals(SessionEnableOption.SessionDisabled, SSOConfig.IsSession());
		assertEquals("SSOTOKEN", SSOConfig.SSODomainTokenName());
		assertEquals(CryptEncType.SEED128, SSOConfig.SSODomainEncType());
		CookieInfo[] cookies = SSOConfig.SSODomainCookieInfos();
		// Index 1 is the second CookieList entry, EmpNo, which is the one marked encrypted.
		assertEquals("EmpNo", cookies[1].Name());
		assertTrue(cookies[1].IsEnc());
		assertEquals("http://localhost:8080/denied.html", SSOConfig.DeniedPage());
	}

	@Test
	void aHostTheProviderRefusedThrowsWithMessage102() throws Exception {
		SSOConfig.request.set(Requests.request("localhost"));
		SSOConfig.UpdateSSOConfig();
		// Another thread's request for the refused host leaves this thread's site as it is.
		Thread other = new Thread(() -> SSOConfig.request.set(Requests.request("unknown.localhost")));
		other.start();
		other.join();
		assertEquals("SSOTOKEN", SSOConfig.SSODomainTokenName());
		SSOConfig.request.set(Requests.request("unknown.localhost"));
		// The provider answers FAIL for a host it does not know, so loading for unknown.localhost
		// throws, with a message that starts with message 102.
		Exception ex = assertThrows(Exception.class, SSOConfig::UpdateMessage);
		assertTrue(ex.getMessage().startsWith(ErrorMessage.GetMessage(102)), ex.getMessage());
	}

	@Test
	void aReloadInProgressLeavesOtherThreadsTheWholeSiteList() throws Exception {
		SSOConfig.request.set(Requests.request("localhost"));
		SSOConfig.UpdateSSOConfig();
		// Five forced reloads run on another thread, each clearing initialized first, and they
		// race with the reads below; every read must still find the localhost site.
		FutureTask<Void> load = new FutureTask<>(() -> {
			for (int i = 0; i < 5; i++) {
				SSOConfig.initialized = false;
				SSOConfig.UpdateSSOConfig();
			}
			return null;
		});
		new Thread(load).start();
		try {
			while (!load.isDone()) {
				assertEquals("SSOTOKEN", SSOConfig.SSODomainTokenName());
			}
		} finally {
			// get() rethrows any failure from the loader thread, so an error during a reload also
			// fails the test.
			load.get();
		}
	}

	@Test
	void providerAnswersThatItIsAvailable() throws Exception {
		assertEquals("true", new AuthCheck(Requests.request("localhost"), mock(HttpServletResponse.class)).checkAvailable());
	}

	@Test
	void validTokenReturnsTheSiteCookieValues() throws Exception {
		SSOConfig.request.set(Requests.request("localhost"));
		String token = provider.makeToken("localhost", "alice", "127.0.0.1", Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime()));
		// The answer is code^cookies: 0 followed by the site cookie pairs. With a mismatched IP,
		// as below, the answer is only the code, -12.
		String[] result = Util.Split(SSOConfig.IsValidAuthCookieReturnSiteCookie(token, "localhost", "127.0.0.1", SOAP_URL), "^");
		assertEquals("0", result[0]);
		Dictionary values = Util.GetNameCollection(result[1]);
		assertEquals("김앨리스", values.get("UserName"));
		assertEquals("1001", new AuthCheck(Requests.request("localhost"), mock(HttpServletResponse.class))
				.Decrypt(SSOConfig.SSODomainCookieEncKey(), SSOConfig.SSODomainEncType(), values.get("EmpNo").toString()));
		assertEquals("-12", SSOConfig.IsValidAuthCookieReturnSiteCookie(token, "localhost", "127.0.0.2", SOAP_URL));
	}
}
