/*
 * Exercises AuthCheck end to end against the local SSO provider server that WithProvider starts.
 * Each test builds a mocked localhost request with chosen cookies and sets SSOConfig.request just
 * as a page would. It then checks CheckLogon's status, error numbers and the cookies written to
 * the mocked response. Tokens are made by the provider itself, so their cipher, key and fields
 * match the site's settings. JUnit creates a new instance for each test, so each test gets a fresh
 * response mock, and added() reads back the cookies AuthCheck set on it.
 */
package nets.websso.ssoclient.authcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import ssoprovider.SSOProviderStub;

class AuthCheckTest extends WithProvider {
	private static final String AUTH_CHECK_PAGE = "http://localhost:8090/sso/authcheck.aspx";
	private final HttpServletResponse response = mock(HttpServletResponse.class);

	/** The page's own steps: set SSOConfig.request, then create AuthCheck for the request. */
	private AuthCheck authCheck(Cookie... cookies) {
		HttpServletRequest request = Requests.request("localhost", cookies);
		SSOConfig.request.set(request);
		return new AuthCheck(request, response);
	}

	private static String minutesFromNow(int minutes) {
		// Gives a time offset from now by the given minutes, as yyyyMMddHHmmss text like the
		// token's time fields; -30 gives a token issued half an hour ago.
		return Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime(Calendar.MINUTE, minutes));
	}

	private static Cookie token(String userID, String clientIP, String authTime) throws Exception {
		return new Cookie("SSOTOKEN", provider.makeToken("localhost", userID, clientIP, authTime));
	}

	private static Cookie freshToken(String userID) throws Exception {
		return token(userID, "127.0.0.1", Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime()));
	}

	private Cookie added(String name) {
		ArgumentCaptor<Cookie> cookies = ArgumentCaptor.forClass(Cookie.class);
		// atLeast(0) lets verification pass even if no cookie was added, and in that case the
		// lookup gives null. When a name was added twice, the first cookie wins.
		verify(response, atLeast(0)).addCookie(cookies.capture());
		return cookies.getAllValues().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void encryptThenDecryptGivesTheTextBackForEveryType() {
		AuthCheck authCheck = authCheck();
		for (CryptEncType type : CryptEncType.values()) {
			if (type == CryptEncType.Invalid) {
				continue;
			}
			// The text mixes Hangul with the |, comma and = separators to show that UTF-8 survives
			// the round trip and that the hex output holds none of the separators.
			String encrypted = authCheck.Encrypt("site-key", type, "김앨리스|alice,a=b");
			assertTrue(encrypted.matches("[0-9a-f]+"), type + ": " + encrypted);
			assertEquals("김앨리스|alice,a=b", authCheck.Decrypt("site-key", type, encrypted), type.toString());
		}
		assertEquals(0, authCheck.ErrorNumber());
	}

	@Test
	void valuesThatDoNotCipherGiveEmptyTextAndAnError() {
		AuthCheck authCheck = authCheck();
		// "not hex" fails hex decoding, and "0123" decodes to two bytes, not a whole DES block, so
		// both give -24. Invalid fails before any ciphering and gives -23 instead.
		assertEquals("", authCheck.Decrypt("site-key", CryptEncType.AES128, "not hex"));
		assertEquals(-24, authCheck.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(-24), authCheck.ErrorString());
		assertEquals("", authCheck.Decrypt("site-key", CryptEncType.DES, "0123"));
		assertEquals(-24, authCheck.ErrorNumber());
		assertEquals("", authCheck.Encrypt("site-key", CryptEncType.Invalid, "text"));
		assertEquals(-23, authCheck.ErrorNumber());
	}

	@Test
	void basicLevelTellsAFirstAccessFromATokenCarrier() throws Exception {
		// With no cookies Basic reports a first access; with a fresh token from the provider it
		// reports success.
		assertEquals(AuthStatus.SSOFirstAccess, authCheck().CheckLogon(AuthCheckLevel.Basic));
		assertEquals(AuthStatus.SSOSuccess, authCheck(freshToken("alice")).CheckLogon(AuthCheckLevel.Basic));
	}

	@Test
	void mediumLevelAcceptsAFreshTokenAndRenewsIt() throws Exception {
		Cookie token = freshToken("alice");
		// The last 24 characters are the session tail, which is appended outside the cipher text.
		// The renewed token must keep that tail, so only its encrypted part changes.
		String tail = token.getValue().substring(token.getValue().length() - 24);
		AuthCheck authCheck = authCheck(token);
		assertEquals(AuthStatus.SSOSuccess, authCheck.CheckLogon(AuthCheckLevel.Medium));
		assertEquals("alice", authCheck.UserID());
		Cookie renewed = added("SSOTOKEN");
		// Renewal rewrites the token for the host's dot domain and also sets SiteLog=T and
		// ACLChk=A. A later check reads ACLChk back, as aDeniedMarkFromAnEarlierCheckIsKept shows
		// for D.
		assertEquals(".localhost", renewed.getDomain());
		assertTrue(renewed.getValue().endsWith(tail));
		assertEquals("alice", Util.Split(Util.DecryptDomainCookie(renewed.getValue()), "|")[1]);
		assertEquals("T", added("SiteLog").getValue());
		assertEquals("A", added("ACLChk").getValue());
	}

	@Test
	void mediumLevelRefreshesAnOldSessionTimeThroughTheProvider() throws Exception {
		// Auth time within TimeOut (60), session time past TimeOut / 3.
		String authTime = minutesFromNow(-30);
		assertEquals(AuthStatus.SSOSuccess, authCheck(token("alice", "127.0.0.1", authTime)).CheckLogon(AuthCheckLevel.Medium));
		// Field 3 is the session time. After the provider refreshes it, it must be no earlier than
		// one minute ago.
		String sessionTime = Util.Split(Util.DecryptDomainCookie(added("SSOTOKEN").getValue()), "|")[3];
		assertTrue(sessionTime.compareTo(minutesFromNow(-1)) >= 0, sessionTime);
	}

	@Test
	void mediumLevelRefusesDeniedUsersOtherIpsAndTimedOutTokens() throws Exception {
		// The provider's ACL answer denies carol for this site, so the check gives -36 even though
		// her token is valid.
		AuthCheck denied = authCheck(freshToken("carol"));
		assertEquals(AuthStatus.SSOAccessDenied, denied.CheckLogon(AuthCheckLevel.Medium));
		assertEquals(-36, denied.ErrorNumber());

		AuthCheck otherIP = authCheck(token("alice", "127.0.1.1", Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime())));
		assertEquals(AuthStatus.SSOFail, otherIP.CheckLogon(AuthCheckLevel.Medium));
		assertEquals(-12, otherIP.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(-12), otherIP.ErrorString());

		// An auth time two hours old exceeds the 60-minute TimeOut, so AuthCheck redirects to the
		// logoff page, with errcode=-21 URL-encoded inside the return URL.
		assertEquals(AuthStatus.SSOFail, authCheck(token("alice", "127.0.0.1", minutesFromNow(-120))).CheckLogon(AuthCheckLevel.Medium));
		verify(response).sendRedirect(argThat(url -> url.startsWith("http://localhost:8090/sso/logoff.aspx?returnURL=")
				&& url.contains("errcode%3D-21") && url.endsWith("&ssosite=localhost")));
	}

	@Test
	void aDeniedMarkFromAnEarlierCheckIsKept() throws Exception {
		AuthCheck authCheck = authCheck(freshToken("alice"), new Cookie("ACLChk", "D"));
		assertEquals(AuthStatus.SSOAccessDenied, authCheck.CheckLogon(AuthCheckLevel.Medium));
		assertEquals(-36, authCheck.ErrorNumber());
	}

	@Test
	void highLevelAsksTheProvider() throws Exception {
		AuthCheck good = authCheck(freshToken("alice"));
		assertEquals(AuthStatus.SSOSuccess, good.CheckLogon(AuthCheckLevel.High));
		assertEquals("alice", good.UserID());

		// Without its 24-character tail this value leaves 12 bytes, which is not a whole SEED
		// block, so decryption fails and the check gives -24.
		AuthCheck bad = authCheck(new Cookie("SSOTOKEN", "00112233445566778899aabbccddeeff0123456789abcdef"));
		assertEquals(AuthStatus.SSOFail, bad.CheckLogon(AuthCheckLevel.High));
		assertEquals(-24, bad.ErrorNumber());
	}

	@Test
	void aFailedProviderCheckIsReportedAndItsErrorCookieDeleted() throws Exception {
		// AUTHCHK=F with an AUTHERR value is the failure report from the provider's pages. The
		// number in AUTHERR becomes the error number, and AuthCheck then deletes that cookie with
		// Max-Age 0.
		AuthCheck authCheck = authCheck(new Cookie("AUTHCHK", "F"), new Cookie("AUTHERR", "-2"));
		assertEquals(AuthStatus.SSOFail, authCheck.CheckLogon(AuthCheckLevel.Medium));
		assertEquals(-2, authCheck.ErrorNumber());
		assertEquals(ErrorMessage.GetMessage(-2), authCheck.ErrorString());
		Cookie deleted = added("AUTHERR");
		assertNotNull(deleted);
		assertEquals(0, deleted.getMaxAge());
	}

	@Test
	void aFirstAccessWhileTheProviderIsDownIsUnavailable() throws Exception {
		// The first authCheck() call and UpdateSSOConfig load the settings while the provider is
		// still up, so after the stop only the availability check can fail.
		authCheck();
		SSOConfig.UpdateSSOConfig();
		provider.stop();
		try {
			assertEquals(AuthStatus.SSOUnAvaliable, authCheck().CheckLogon(AuthCheckLevel.Medium));
		} finally {
			// Restarts the provider, because the later tests of this class share the static field
			// and need a running server.
			provider = SSOProviderStub.start();
		}
	}

	@Test
	void trySSOSendsTheVisitorToTheAuthCheckPage() throws Exception {
		authCheck().TrySSO();
		// Without arguments TrySSO redirects to the auth-check page, passing this page's URL
		// encoded as returnURL and the site name as ssosite.
		verify(response).sendRedirect(AUTH_CHECK_PAGE + "?returnURL=http%3A%2F%2Flocalhost%3A8080%2Fpage&ssosite=localhost");

		StringWriter page = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(page, true));
		// With a target frame TrySSO writes a script instead of redirecting. "top" moves the top
		// window, and "self" moves the current document.
		authCheck().TrySSO("http://localhost:8080/next", "submit", "top");
		String target = AUTH_CHECK_PAGE + "?returnURL=http%3A%2F%2Flocalhost%3A8080%2Fnext&ssosite=localhost";
		assertTrue(page.toString().contains("{top.document.location='" + target + "';}"), page.toString());
		page.getBuffer().setLength(0);
		authCheck().TrySSO("http://localhost:8080/next", "submit", "self");
		assertTrue(page.toString().contains("{document.location='" + target + "';}"), page.toString());
	}

	@Test
	void siteCookieValuesReadPlainAndDecrypted() throws Exception {
		// The site cookie is URL-encoded, as a browser holds it. EmpNo is encrypted inside it and
		// must come back decrypted, while UserName comes back as plain text.
		Cookie siteCookie = new Cookie("SSOCOOKIE", Util.URLEncode(provider.siteCookie("localhost", "alice"), "UTF-8"));
		AuthCheck authCheck = authCheck(freshToken("alice"), siteCookie);
		assertEquals(AuthStatus.SSOSuccess, authCheck.CheckLogon(AuthCheckLevel.Medium));
		assertEquals("김앨리스", authCheck.GetSSODomainCookieValue("UserName"));
		assertEquals("1001", authCheck.GetSSODomainCookieValue("EmpNo"));
	}
}
