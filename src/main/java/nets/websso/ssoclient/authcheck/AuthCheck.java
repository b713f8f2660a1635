/*
 * Checks whether the current servlet request carries a valid single sign-on token and, when it
 * does not, sends the browser on to the central sign-on pages. The constructor captures the
 * request URL, client address and site domain. CheckLogon then validates the token at the chosen
 * level and lets the site's join setting, stored failure cookies and a server liveness check
 * override the result. On success it logs the first visit and applies the access-control check.
 * TrySSO and the logoff path share submitNextUrl, and the error number, message and user ID stay
 * in fields for the accessors.
 */
package nets.websso.ssoclient.authcheck;

import java.util.Dictionary;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class AuthCheck {
	/**
	 * Last error number, set by the validation, ACL and crypto steps and read back through
	 * ErrorNumber; starts at zero.
	 */
	private int errCode = 0;
	private String errMsg = "";
	/**
	 * Full request URL with its query string; the default return address for TrySSO and the base
	 * of the logoff return URL.
	 */
	private String thisUrl = "";
	/**
	 * The raw X-Forwarded-For header when present, which may hold several addresses, else the
	 * remote socket address.
	 */
	private String thisIP = "";
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private String domain = "";
	private String cookieDomain = "";
	private String ssoSite = "";
	private String userID = "";
	/**
	 * Cookies whose names match the configured add-cookie list; filled only after a successful
	 * CheckLogon and read by GetSSODomainCookieValue.
	 */
	private Dictionary ssoDomainAddCookies;
	/**
	 * Wrapped around a URL, these fragments form a page that sets the location of the top window
	 * or of the current window.
	 */
	private static String htmlRedirectHeaderTop = "<script language='javascript' type='text/javascript'>function OnSubmit(){top.document.location='";
	private static String htmlRedirectHeaderSelf = "<script language='javascript' type='text/javascript'>function OnSubmit(){document.location='";
	private static String htmlRedirectBody = "';} OnSubmit();</script>";
	private static String logCookieName = "SiteLog"; // 사이트 접속 로그 기록 여부 쿠키 값
	private static String aclChkCookieName = "ACLChk"; // ACL 체크값 저장하기 위한
														// 쿠키값

	public AuthCheck(HttpServletRequest req, HttpServletResponse res) {
		request = req;
		response = res;
		errCode = 0;

		ssoSite = request.getServerName();

		// getRequestURL omits the query, so a non-empty one is appended after '?'; e.g. /app/page
		// with a=1 gives /app/page?a=1.
		String queryString = request.getQueryString();
		if (queryString != null && !queryString.equals("")) {
			try {
				thisUrl = HttpUtils.getRequestURL(req).toString() + "?"
						+ queryString;
			} catch (Exception e) {
			}

		} else {
			thisUrl = HttpUtils.getRequestURL(req).toString();

		}

		if (request.getHeader("X-Forwarded-For") == null) {

			thisIP = getHostAddress();

		} else {

			thisIP = request.getHeader("X-Forwarded-For");
		}

		// The site domain derived from the host name is later passed to token validation and to
		// the site-connect log.
		domain = Util.ExtractDomain(ssoSite);

		cookieDomain = "." + domain;
	}

	public AuthStatus CheckLogon(AuthCheckLevel checkLevel) throws Exception {
		// Marks the response as not cacheable so a page rendered for one sign-on state is not
		// reused.
		response.setHeader("Cache-control", "no-cache");
		AuthStatus status = AuthStatus.SSOFail;
		try {
			status = validateToken(checkLevel);
			// The join setting overrides the token result: SSONoJoin forces failure with error 455
			// and Invalid reports unavailable, even after a valid token.
			SSOJoinOption ssoJoinOption = SSOConfig.IsSSO();
			if (ssoJoinOption == SSOJoinOption.SSONoJoin) {
				status = AuthStatus.SSOFail;
				errCode = 455;
			} else if (ssoJoinOption == SSOJoinOption.Invalid) {
				status = AuthStatus.SSOUnAvaliable;
			}

			// A first access becomes a failure when the auth-check cookie holds the configured
			// fail value; the error-code cookie supplies the error, defaulting to 0.
			if (status == AuthStatus.SSOFirstAccess) {
				if (Util.GetCookieValue(request.getCookies(), SSOConfig.AuthCheckCookieName, "")
						.equals(SSOConfig.AuthCheckFailValue)) {
					// This local errCode shadows the field and is copied into it in both branches;
					// a non-numeric cookie throws and ends as SSOUnAvaliable.
					int errCode = Integer
							.parseInt(Util.GetCookieValue(request.getCookies(),
									SSOConfig.ErrorCodeCookieName, String.valueOf(0)));

					if (errCode != 0) {
						this.errCode = errCode;
						errMsg = ErrorMessage.GetMessage(errCode);
						// Only a non-zero error cookie is deleted, on the root path of the
						// dot-prefixed parent domain.
						Util.DelCookie(request, response, SSOConfig.ErrorCodeCookieName, "/", Util
								.ExtractDotDomain(request.getServerName()));
					} else {
						this.errCode = errCode;
						errMsg = ErrorMessage.GetMessage(errCode);
					}

					status = AuthStatus.SSOFail;
				}
			}
			if (status == AuthStatus.SSOFirstAccess) {

				// A remaining first access is reported as unavailable when the sign-on server does
				// not answer.
				if (!CheckServer.isAlive()) {
					status = AuthStatus.SSOUnAvaliable;
				}
			}
			if (status == AuthStatus.SSOSuccess) {

				// Loads the extra domain cookies so GetSSODomainCookieValue can answer after this
				// success.
				setCookieValues();

				String logStatus = Util.GetCookieValue(request.getCookies(),
						logCookieName, "F");
				// A missing or "F" SiteLog cookie means the visit is not yet logged; after logging
				// it is set to "T" on this exact host, so later requests skip the call.
				if (logStatus.equals("F")) {
					ResourceBundle res = ResourceBundle.getBundle("sso");
					String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

					String token = Util.URLDecode(Util.getCookie(
							request.getCookies(),
							SSOConfig.SSODomainTokenName()).getValue(),
							"UTF8");
					SSOConfig.LogSSOSiteConnect(token, domain, ssoSite,
							soapUrl);
					Util.SetCookie(response, logCookieName, "T", "/", ssoSite);
				}

				// The success is replaced by the ACL outcome, which may be SSOAccessDenied or
				// SSOFail.
				status = validateACL();

			}

		} catch (Exception ex) {
			// Any exception in the steps above, including configuration or service failures, is
			// returned as SSOUnAvaliable instead of being thrown.
			status = AuthStatus.SSOUnAvaliable;
		}

		return status;
	}

	public void TrySSO() throws Exception {
		TrySSO(null);
	}

	public void TrySSO(String url) throws Exception {
		try {
			// The return URL, the given one or else the current request URL, is UTF-8 encoded and
			// this host is added as the requesting site.
			String authCheckUrl = SSOConfig.AuthCheckPage() + "?"
					+ SSOConfig.ReturnURLTagName() + "="
					+ Util.URLEncode(null != url ? url : thisUrl, "UTF8")
					+ "&" + SSOConfig.RequestSSOSiteParam + "=" + ssoSite;
			submitNextUrl(authCheckUrl);
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Like TrySSO(url), but the redirect style and script target come from the arguments instead
	 * of Util's configured options.
	 */
	public void TrySSO(String submitNextUrlOpt, String scriptOpt) throws Exception {
		TrySSO(null, submitNextUrlOpt, scriptOpt);
	}

	public void TrySSO(String url, String submitNextUrlOpt, String scriptOpt) throws Exception {

		try {

			String authCheckUrl = SSOConfig.AuthCheckPage() + "?"
					+ SSOConfig.ReturnURLTagName() + "="
					+ Util.URLEncode(null != url ? url : thisUrl, "UTF8")
					+ "&" + SSOConfig.RequestSSOSiteParam + "=" + ssoSite;

			submitNextUrl(authCheckUrl, submitNextUrlOpt, scriptOpt);

		} catch (Exception ex) {
			throw ex;
		}

	}

	private void setCookieValues() throws Exception {

		try {

			ssoDomainAddCookies = Util.GetCookieNameCollection(request
					.getCookies(), SSOConfig.SSODomainAddCookie());

		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Returns null when the remote address cannot be read; AuthToken then receives null.
	 */
	private String getHostAddress() {
		try {
			return request.getRemoteAddr();
		} catch (java.lang.Throwable t) {
			t.printStackTrace();
			return null;
		}

	}

	/**
	 * Basic only checks that the token cookie exists; Medium and High verify it through AuthToken,
	 * High passing true for delegateProvider. Any other level, null included, clears the error and
	 * yields SSOFail.
	 */
	private AuthStatus validateToken(AuthCheckLevel checkLevel) {
		AuthStatus status = AuthStatus.SSOFail;
		if (checkLevel == AuthCheckLevel.Basic) {
			status = checkSimple();
		} else if (checkLevel == AuthCheckLevel.Medium) {
			status = checkAuthToken(false);
		} else if (checkLevel == AuthCheckLevel.High) {
			status = checkAuthToken(true);
		} else {
			errCode = 0;
			errMsg = "";
		}
		return status;
	}

	private AuthStatus checkSimple() {

		AuthStatus retValue = AuthStatus.SSOFail;

		try {
			Cookie c = Util.getCookie(request.getCookies(), SSOConfig
					.SSODomainTokenName());
			// A cookie with any non-null value counts as success, even an empty one; a lookup
			// exception leaves SSOFail.
			if (c != null && c.getValue() != null) {
				retValue = AuthStatus.SSOSuccess;

			} else {
				retValue = AuthStatus.SSOFirstAccess;

			}
		} catch (Exception e) {

		}

		return retValue;

	}

	private AuthStatus checkAuthToken(boolean delegateProvider) {
		try {
			// Without a token cookie there is nothing to verify, so the request is treated as a
			// first visit.
			if (checkSimple() == AuthStatus.SSOFirstAccess) {
				return AuthStatus.SSOFirstAccess;
			} else {
				String siteToken = Util.URLDecode(Util.getCookie(
						request.getCookies(), SSOConfig.SSODomainTokenName())
						.getValue(), "UTF8");

				AuthToken token = new AuthToken(getHostAddress());

				if (!token.IsValid(siteToken, domain, delegateProvider, SSOConfig.SSODomainEncType())) {

					// Error -21 sends the browser to the logoff page, tagging the return URL with
					// '&' when it already has a query; e.g. /p?a=1 becomes
					// /p?a=1&errcode=-21&sso=f.
					if (token.ErrorNumber() == -21) {

						String thisURL = thisUrl;
						if (thisURL.indexOf('?') > -1) {
							thisURL = thisURL + "&errcode="
									+ token.ErrorNumber() + "&sso=f";
						} else {
							thisURL = thisURL + "?errcode="
									+ token.ErrorNumber() + "&sso=f";
						}

						// The requesting-site parameter, lower-cased, sits outside the encoded
						// return URL.
						String ssositeValue = "&" + SSOConfig.RequestSSOSiteParam + "="
								+ request.getServerName().toLowerCase();

						String logOffUrl = SSOConfig.LogoffPage() + "?" + SSOConfig.ReturnURLTagName() + "=" + Util.URLEncode(thisURL, "UTF8") + ssositeValue;

						submitNextUrl(logOffUrl);

						return AuthStatus.SSOFail;
					}

					errCode = token.ErrorNumber();
					errMsg = ErrorMessage.GetMessage(errCode);

					return AuthStatus.SSOFail;
				}

				// The user ID is kept even if the following Update fails.
				userID = token.UserID();

				// Update receives both response and request; only a true result yields success,
				// otherwise its error number is recorded.
				if (token.Update(response, request)) {
					return AuthStatus.SSOSuccess;
				} else {
					errCode = token.ErrorNumber();
					errMsg = ErrorMessage.GetMessage(errCode);

					return AuthStatus.SSOFail;

				}

			}

		} catch (Exception ex) {
			return AuthStatus.SSOFail;
		}
	}

	/**
	 * 'redirect' issues an HTTP redirect; any other option writes a script page. resetBuffer
	 * discards uncommitted body content so the script is the only output; any error, such as a
	 * committed response, is ignored and nothing more is sent.
	 */
	private void submitNextUrl(String url) {
		try {
			if (Util.GetSubmitNextUrlOpt().equals("redirect")) {
				response.sendRedirect(url);
			} else {
				response.setContentType("text/html; charset=UTF-8");
				response.resetBuffer();
				if (Util.GetScriptOpt().equals("top")) {
					response.getWriter().print(
							htmlRedirectHeaderTop + url + htmlRedirectBody);
				} else {
					response.getWriter().print(
							htmlRedirectHeaderSelf + url + htmlRedirectBody);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Options are compared case-insensitively here; a null option throws inside the try, so
	 * nothing is sent.
	 */
	private void submitNextUrl(String url, String submitNextUrlOpt, String scriptOpt) {
		try {
			if (submitNextUrlOpt.toLowerCase().equals("redirect")) {
				response.sendRedirect(url);
			} else {
				response.setContentType("text/html; charset=UTF-8");
				response.resetBuffer();
				if (scriptOpt.toLowerCase().equals("top")) {
					response.getWriter().print(htmlRedirectHeaderTop + url + htmlRedirectBody);
				} else {
					response.getWriter().print(htmlRedirectHeaderSelf + url + htmlRedirectBody);
				}
			}
		} catch (Exception e) {

		}
	}

	public String UserID() {
		return userID;
	}

	public int ErrorNumber() {
		return errCode;
	}

	public String ErrorString() {
		return errMsg;
	}

	public String ThisURL() {
		return thisUrl;
	}

	public String ThisServerIP() {
		return thisIP;
	}

	/**
	 * The first configured entry with this name decides; encrypted entries are decrypted with the
	 * configured key and type. An unconfigured name, no configuration, or any error, such as the
	 * cookie missing from ssoDomainAddCookies, gives an empty string.
	 */
	public String GetSSODomainCookieValue(String name) {
		String retValue = "";
		try {
			if (SSOConfig.SSODomainCookieInfos() != null
					&& SSOConfig.SSODomainCookieInfos().length != 0) {
				for (int i = 0; i < SSOConfig.SSODomainCookieInfos().length; i++) {
					CookieInfo cookieInfo = SSOConfig.SSODomainCookieInfos()[i];
					if (cookieInfo.Name().equals(name)) {

						String cookieValue = ssoDomainAddCookies.get(name)
								.toString();

						if (cookieInfo.IsEnc()) {
							// 다른 사이트에서 온 사용자는 해당 쿠키값이 암호화 된 값이 다르기 때문에
							// "" 값으로 처리 되도록 해야 한다.
							// 아래는 "" 상태인 값을 암호화 한 문자열 이다.
							if (cookieValue.equals("957b918e201084e2")) {
								retValue = "";
								return retValue;
							}

							retValue = Decrypt(SSOConfig.SSODomainCookieEncKey(),
									SSOConfig.SSODomainEncType(), cookieValue);

							return retValue;
						} else {
							retValue = cookieValue;
							return retValue;
						}

					}
				}
			} else {
				return retValue;
			}
		} catch (Exception e) {

		}

		return retValue;
	}

	/**
	 * Crypto errors are not thrown: the result is empty and error -24 is recorded.
	 */
	public String Decrypt(String decKey, CryptEncType encType, String value) {
		String retValue = "";
		try {
			retValue = Crypto.getInstance().DecryptToken(encType, decKey, value);
		} catch (Exception ex) {
			errCode = -24;
			errMsg = ErrorMessage.GetMessage(errCode);
			retValue = "";
		}

		return retValue;
	}

	/**
	 * Crypto errors are not thrown: the result is empty and error -23 is recorded.
	 */
	public String Encrypt(String encKey, CryptEncType encType, String value) {
		String retValue = "";
		try {
			retValue = Crypto.getInstance().EncryptToken(encType, encKey, value);
		} catch (Exception ex) {
			errCode = -23;
			errMsg = ErrorMessage.GetMessage(errCode);
			retValue = "";
		}

		return retValue;
	}

	/**
	 * Returns the service's answer lower-cased, or "false" when the bundle lookup or the call
	 * fails.
	 */
	public String checkAvailable() throws Exception {

		String returnValue = "";
		try {
			ResourceBundle res = ResourceBundle.getBundle("sso");
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");
			returnValue = SSOConfig.CheckAvailable(soapUrl).toLowerCase();

		} catch (Exception ex) {
			returnValue = "false";
		}
		return returnValue;
	}

	/**
	 * ACL checking runs only when both the global and site ACL flags equal "true" in any case;
	 * otherwise success passes through. A cached "D" in the ACLChk cookie denies with -36 without
	 * asking the server; any other value calls checkACL.
	 */
	private AuthStatus validateACL() {

		AuthStatus retStatus = AuthStatus.SSOSuccess;
		try {
			if (SSOConfig.ACLYN().toLowerCase().equals("true")
					&& SSOConfig.SiteACLJoinYN().toLowerCase().equals("true")) {

				String aclChkStatus = Util.GetCookieValue(request.getCookies(),
						aclChkCookieName, "F");

				if (aclChkStatus.equals("D")) {
					errCode = -36;
					retStatus = AuthStatus.SSOAccessDenied;
				} else {
					retStatus = checkACL();
				}
			}
		} catch (Exception ex) {
			errCode = -29;
			retStatus = AuthStatus.SSOFail;
		}

		return retStatus;
	}

	private AuthStatus checkACL() {

		AuthStatus retStatus = AuthStatus.SSOSuccess;
		String returnValue = "";

		try {

			String encryptedToken = Util.URLDecode(Util.getCookie(
					request.getCookies(), SSOConfig.SSODomainTokenName())
					.getValue(), "UTF8");

			ResourceBundle res = ResourceBundle.getBundle("sso");
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

			returnValue = SSOConfig.CheckACL(encryptedToken,
					SSOConfig.SiteDomain(), soapUrl);

			// The reply is split on '|': a first field of "T" caches the second in ACLChk on this
			// host, and "D" there denies with -36. Any other first field makes the second the
			// error number, e.g. "F|-5" gives -5 and SSOFail. A short or non-numeric reply throws
			// and records -29.
			String[] retValues = Util.Split(returnValue, "|");
			if (retValues[0].equals("T")) {

				if (retValues[1].equals("D")) {
					errCode = -36;
					retStatus = AuthStatus.SSOAccessDenied;
				}

				Util.SetCookie(response, aclChkCookieName, retValues[1], "/",
						ssoSite);

			} else {
				errCode = Integer.parseInt(retValues[1]);
				retStatus = AuthStatus.SSOFail;
			}
		} catch (Exception ex) {
			errCode = -29;
			retStatus = AuthStatus.SSOFail;
		}

		return retStatus;
	}
}
