/*
 * Holds the web SSO client's settings as static state, loaded on first use from an "sso" resource
 * bundle and a remote SOAP service, and wraps several other SOAP calls. Each getter checks whether
 * its field still holds its unloaded marker (an empty string, -1, Invalid, or a null or empty site
 * list) and then calls UpdateSSOConfig, which is synchronized and does its work only while
 * initialized is false and SSO is available. UpdateSSOConfig reads bundle keys and requests one
 * configuration per site DNS entry. It parses each XML reply into the shared static fields and one
 * SSOConfigSite per site, then publishes the site list. Site-specific getters pick the current
 * site from the server name of the request held in the thread-local request, so callers must set
 * it first; the other public methods each build a SOAP body and return what Util.CallSoapWS
 * returns.
 */
package nets.websso.ssoclient.authcheck;

import java.io.IOException;
import java.io.StringReader;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

    /**
     * Every member is static, so one copy of this configuration is shared by all threads that load
     * the class.
     */
    public class SSOConfig
    {
    	/**
    	 * PresentSSOSite reads this request's server name to pick the site, so it must be set
    	 * before any site-specific getter runs. Each thread holds its own request.
    	 */
    	public static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();	// 주의:: 호출부에서 이 변수를 세팅해줘야 한다.
    	
    	public static final String AuthCheckCookieName = "AUTHCHK";   // 인증확인 Cookie에 대한 이름
    	public static final String ErrorCodeCookieName = "AUTHERR";	  // 오류 Cookie에 대한 이름
    	public static final String AuthcheckSuccessValue = "T";	  // 인증확인 성공값
    	public static final String AuthCheckFailValue = "F";	 // 인증확인 실패값
    	public static final String ExpireenabledValue = "True"; // 만료시간사용
    	public static final String RequestSSOSiteParam = "ssosite"; // 요청페이지 중 SSO Site 정보를 전달 받는 Parameter명
    	
		/**
		 * The global settings below are filled from the LogonForm, AuthServer and SSOProvider
		 * sections of each successful site reply, so a later site's reply overwrites values an
		 * earlier one set; an empty string means "not loaded" and makes the matching getter call
		 * UpdateSSOConfig.
		 */
		private static String idTag = "";
		private static String pwdTag = "";
		private static String credTypeTag = "";
		private static String returnUrlTag = "";
		private static String logonPage = "";
		private static String logoffPage = "";
		private static String authCheckPage = "";
		private static String providerDomain = "";
		/**
		 * Invalid is the unloaded marker here; IsClientIPCheck calls UpdateSSOConfig while it
		 * holds.
		 */
		private static ClientIPCheckOption clientIPCheck = ClientIPCheckOption.Invalid;
		/**
		 * -1 is the unloaded marker; a TimeOut element parsed as -1 looks the same and keeps
		 * calling UpdateSSOConfig, which returns at once after loading.
		 */
		private static int timeOut = -1;
		private static LogoutType logoutType = LogoutType.Invalid;
		/**
		 * Besides marking "not loaded", Invalid makes PresentSite hand back an empty SSOConfigSite
		 * instead of looking up a site; the IOException path sets it back to Invalid.
		 */
		private static SessionEnableOption sessionOption = SessionEnableOption.Invalid;
		/**
		 * UnusedSession is both the starting value and the value stored when DuplicateLogonYN is
		 * not "true", so SessionProcessOption() only reloads on it while sessions are enabled.
		 */
		private static SessionProcessOption sessionProcOption = SessionProcessOption.UnusedSession;
		private static int sessionTimeOut = -1;
		private static String appURL = "";
		private static String expireEnabled = "";
		private static String expireTime = "";
		/**
		 * Holds the SITESERVER_IP bundle value as read, before tdesEncryptString; PresentSSOSite
		 * compares the lowercased request server name against it.
		 */
		private static String siteServerIP = "";
		private static String aclYN = "";

		/**
		 * While false, UpdateSSOConfig returns immediately, so getters keep returning their
		 * unloaded markers; it becomes false through the IOException path or SetSSOAvailable.
		 */
		private static boolean _ssoAvailable = true;

		public static boolean IsSSOAvailable() {
			return _ssoAvailable;
		}

		/**
		 * This does not change initialized, so enabling again after a finished load does not cause
		 * a new load.
		 */
		public static void SetSSOAvailable(boolean ssoAvailable) {
			_ssoAvailable = ssoAvailable;
		}
		
		/**
		 * Volatile so the array assigned at the end of UpdateSSOConfig is visible to the
		 * unsynchronized getters; null or length 0 means "not loaded".
		 */
		private static volatile SSOConfigSite[] _ssoSiteList = null;	// SSO 사이트별 설정정보
		
		/**
		 * Becomes true only after every site slot is filled and the list is published; once true,
		 * UpdateSSOConfig returns at once, so no later call fetches again.
		 */
		public static volatile boolean initialized = false;

        /// <summary>
        /// ID에 대한 TAG Name을 가져온다.
        /// </summary>
        public static String IDTagName() throws Exception
        {
        	// Lazy-load pattern used by the getters below: an unloaded value triggers
        	// UpdateSSOConfig, and if that returns early (already initialized or SSO unavailable)
        	// the unloaded value itself is returned.
        	if (idTag.length() == 0) {
        		UpdateSSOConfig();
        	}
            return idTag;
        }

        /// <summary>
        /// Password에 대한 TAG Name을 가져온다.
        /// </summary>
        public static String PwdTagName() throws Exception
        {
        	if (pwdTag.length() == 0) {
        		UpdateSSOConfig();
        	}
            return pwdTag;
        }

        /// <summary>
        /// CredentialType에 대한 TAG Name을 가져온다.
        /// </summary>
        public static String CredentialTypeTagName() throws Exception
        {
        	if (credTypeTag.length() == 0) {
        		UpdateSSOConfig();
        	}
            return credTypeTag;
        }

        /// <summary>
        /// ReturnURL에 대한 TAG Name을 가져온다.
        /// </summary>
        public static String ReturnURLTagName() throws Exception
        {
        	if (returnUrlTag.length() == 0) {
        		UpdateSSOConfig();
        	}
            return returnUrlTag;
        }

        /// <summary>
        /// 로그인페이지 URL을 가져온다. 
        /// </summary>
        public static String LogonPage() throws Exception
        {
        	if (logonPage.length() == 0) {
        		UpdateSSOConfig();
        	}
            return "http://" + providerDomain + appURL + logonPage;
        }

        /// <summary>
        /// HTTPS를 사용하는 로그인페이지 URL을 가져온다. 
        /// </summary>
        public static String SecureLogonPage() throws Exception
        {
        	if (logonPage.length() == 0)
        		UpdateSSOConfig();
    	
            // Same composition as LogonPage, but with the https scheme.
            return "https://" + providerDomain + appURL + logonPage;
        }

        /// <summary>
        /// 로그아웃페이지 URL을 가져온다. 
        /// </summary>
        public static String LogoffPage() throws Exception
        {
        	if (logoffPage.length() == 0) {
        		UpdateSSOConfig();
        	}
            // Built like LogonPage; logoffPage also gets a leading "/" during parsing.
            return "http://" + providerDomain + appURL + logoffPage;
        }

        /// <summary>
        /// AuthCheck페이지 URL을 가져온다. 
        /// </summary>
        public static String AuthCheckPage() throws Exception
        {
        	if (authCheckPage.length() == 0) {
        		UpdateSSOConfig();
        	}
            // Built like LogonPage; authCheckPage also gets a leading "/" during parsing.
            return "http://" + providerDomain + appURL + authCheckPage;
        }

        public static String ProviderDomain() throws Exception
        {
        	if (providerDomain.length() == 0) {
        		UpdateSSOConfig();
        	}
            return providerDomain;
        }

        public static ClientIPCheckOption IsClientIPCheck() throws Exception
        {
        	if (clientIPCheck == ClientIPCheckOption.Invalid) {
        		UpdateSSOConfig();
        	}
        	return clientIPCheck;
        }

        public static int TimeOut() throws Exception
        {
        	if (timeOut == -1) {
        		UpdateSSOConfig();
        	}
            return timeOut;
        }

        public static LogoutType LogoutOption() throws Exception
        {
        	// An unrecognised LogoutType value is stored as Invalid, so after loading this test
        	// stays true and each call re-enters UpdateSSOConfig, which returns immediately.
        	if (logoutType == LogoutType.Invalid)
        		UpdateSSOConfig();
    	
            return logoutType;
        }

        public static SessionEnableOption IsSession()  throws Exception
        {
        	if (sessionOption == SessionEnableOption.Invalid) {
        		UpdateSSOConfig();
        	}
            return sessionOption;
        }

        public static SessionProcessOption SessionProcessOption() throws Exception
        {
        	// IsSession loads the settings if they are not loaded yet. A further reload is
        	// attempted only while sessions are enabled. When DuplicateLogonYN is
        	// false, the load sets UnusedSession and a timeout of 0, which this test does not
        	// treat as unloaded.
        	if (IsSession() == SessionEnableOption.SessionEnabled && sessionProcOption == SessionProcessOption.UnusedSession) {
        		UpdateSSOConfig();
        	}
        	return sessionProcOption;
        }

        public static int SesstionTimeOut() throws Exception
        {
        	// If sessions are disabled, loading has set 0, so no reload is tried. If IsSession is
        	// still Invalid, the -1 marker is returned without a reload.
        	if (IsSession() == SessionEnableOption.SessionEnabled && sessionTimeOut == -1) {
        		UpdateSSOConfig();
        	}
            return sessionTimeOut;
        }
     
        public static String ExpireEnabled() throws Exception
        {
        	if (expireEnabled.length() == 0) {
        		UpdateSSOConfig();
        	}
            return expireEnabled;
        }

        public static String ExpireTime() throws Exception
        {
        	if (expireTime.length() == 0) {
        		UpdateSSOConfig();
        	}
            return expireTime;
        }

        public static String ACLYN() throws Exception
        {
                if (aclYN.length() == 0) {
                        UpdateSSOConfig();
                }
            return aclYN;
        }
        
        public static String SiteACLJoinYN() throws Exception
        {
        	// Site-scoped getters reload only when no site list exists, then read from the site
        	// that PresentSite resolves for the current request.
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getACLJoinYN();
        }
        
        public static String SiteACLLogYN() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getACLLogYN();
        }
        
        public static String DeniedPage() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getDeniedPage();
        }
        
        public static String SSODomainTokenName() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomainTokenName();
        }

        public static String SSODomainTokenEncKey() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomainTokenEncKey();
        }

        public static SSOJoinOption IsSSO() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSOJoinOpt();
        }

        public static String SSODomainAddCookie() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomainCookieName();
        }

        public static String SSODomainCookieEncKey() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomainCookieEncKey();
        }

        public static CryptEncType SSODomainEncType() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomainEncType();
        }

        public static CookieInfo[] SSODomainCookieInfos() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0)
        		UpdateSSOConfig();
    	
            return PresentSite().getCookieList();
        }

        public static String SiteDomain() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSOSite();
        }

        public static String SSODomain() throws Exception
        {
        	if (_ssoSiteList == null || _ssoSiteList.length == 0) {
        		UpdateSSOConfig();
        	}
            return PresentSite().getSSODomain();
        }
        
        private static SSOConfigSite PresentSite() throws Exception
        {
        	// IsSession may itself trigger loading. If it still reports Invalid, the bundle could
        	// not be read, SSO is unavailable, or no DuplicateLogonYN element was parsed. In that
        	// case a new, empty SSOConfigSite is returned, so no request or site lookup happens
        	// and no lookup exception is thrown.
        	if (IsSession() == SessionEnableOption.Invalid) {
        		return new SSOConfigSite();
        	}
        	else {
        		return PresentSSOSite();
        	}
        }

        private static SSOConfigSite PresentSSOSite() throws Exception
        {
        	// Scans entries in order; null slots are skipped, and request.get() must hold a
        	// request or getServerName fails.
        	SSOConfigSite ssoSite = null;
    	
        	if (_ssoSiteList != null && _ssoSiteList.length > 0)
        	{
        		for (int i = 0; i < _ssoSiteList.length; i++)
        		{
        			if (_ssoSiteList[i] != null)
        			{
        				// This test does not depend on i, so when the server name equals
        				// SITESERVER_IP every entry takes this branch. The first entry that has
        				// not failed is chosen; if all failed, the last one stays selected. For
        				// example, with [A failed, B ok], A is picked at i=0 and kept only until B
        				// replaces it at i=1 and the loop breaks.
        				if (request.get().getServerName().toLowerCase().equals(siteServerIP)) {
    					
        					ssoSite = _ssoSiteList[i];
    					
        					if (!ssoSite.isFail()) {
        						break;
        					}
        				}
        				else if (request.get().getServerName().toLowerCase().equals(_ssoSiteList[i].getSSOSite().toLowerCase())) {
    					
        					ssoSite = _ssoSiteList[i];
    					
        					if (ssoSite.isFail()) {
        						// A site matched by its own domain name that failed to load stops
        						// the lookup with an exception carrying message 102 and the stored
        						// failure text, rather than falling back to another entry.
        						throw new Exception(ErrorMessage.GetMessage(102) + " 서버오류 메시지 : " + ssoSite.getFailMessage());        						
        					} else {
        						break;
        					}
        				}
        			}
        		}
        	}

        	if (ssoSite == null) {
        		// Reached when the list is null or empty, or no entry matched by SITESERVER_IP or
        		// by site domain.
        		throw new Exception(ErrorMessage.GetMessage(102) + " SSO사이트 도메인이 잘못 입력되어 있습니다");
        	}
        	else {
        		return ssoSite;
        	}
        }

        /// <summary>
        /// 현재 요청 사이트의 설정을 확인한다. 오류가 있으면 예외를 던진다.
        /// </summary>
        public static void UpdateMessage() throws Exception
        {
            // Runs only the site lookup, to raise its exception for a missing or failed site. It
            // does not load settings first, so with no site list it throws the "no site"
            // exception.
            PresentSSOSite();           
        }

		/// <summary>
		/// SSO Site별 설정 정보를 읽어온다.
		/// </summary>
		public static synchronized void UpdateSSOConfig() throws Exception {
			// Synchronized, so concurrent first callers take turns; a caller that waited finds
			// initialized already true and returns without fetching.
			if (!_ssoAvailable)
				return;
			
			if(initialized)
				return;

			try {

				// A missing bundle or key raises MissingResourceException, a runtime exception
				// that reaches the generic catch below and is rethrown rather than disabling SSO.
				ResourceBundle res = ResourceBundle.getBundle("sso");

				// WebSSOClient에 대한 환경설정 정보 읽기
				String encKey = res.getString("WEBSSO_ENC_KEY");

				// This local shadows the providerDomain field. It holds the bundle value after
				// tdesEncryptString and is sent to the service, while the field is set later from
				// the AuthServer section of the reply.
				String providerDomain = Crypto.getInstance().tdesEncryptString(encKey, res.getString("SSO_PROVIDER_DOMAIN"));

				SSOConfig.siteServerIP = res.getString("SITESERVER_IP");
				// The field keeps the bundle value as read for request matching; this shadowing
				// local holds the transformed value sent in each request.
				String siteServerIP = Crypto.getInstance().tdesEncryptString(encKey, SSOConfig.siteServerIP);

				// SITESERVER_DNS lists the site names separated by "^" (split by Util.Split); each
				// piece gets one service call and one slot in the list.
				String[] sites = Util.Split(res.getString("SITESERVER_DNS"), "^");
				// Slots are filled in order into a new array, which replaces the list only once
				// every slot is filled. If the loop throws, the list stays as it was.
				SSOConfigSite[] siteList = new SSOConfigSite[sites.length];

				String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");

				// Also "^"-separated; each site picks its denied page from these pieces after its
				// reply is handled.
				String deniedPages = res.getString("SITE_ACCESS_DENIED_PAGE");
				
				// SSO Service를 호출 및 Site별 설정 값
				for (int siteIndex = 0; siteIndex < sites.length; siteIndex++) {
					SSOConfigSite siteItem = null;

					String encDNS = Crypto.getInstance().tdesEncryptString(encKey, sites[siteIndex]);

					// 사이트별 설정 정보를 가져온다.
					String result = PopulateProviderConfig(providerDomain, siteServerIP, encDNS, encKey, soapUrl);

					// The reply is expected as status, then ErrorMessage.MsgSep, then payload.
					// Without a separator, indexOf gives -1 and substring throws, ending the load
					// through the generic catch. Any status other than FailFlag counts as success.
					String status = result.substring(0, result.indexOf(ErrorMessage.MsgSep, 0));

					// 성공 결과값이 있을 경우
					if (!status.equals(ErrorMessage.FailFlag)) {
						// 결과값을 제외한다.
						String xmlStr = "<?xml version='1.0' encoding='utf-8'?>";
						// The payload after the first separator goes through tdesDecryptString
						// with the bundle key and gets an XML declaration put in front before
						// parsing.
						String xmlResult = xmlStr + Crypto.getInstance().tdesDecryptString(encKey, result.substring(result.indexOf(ErrorMessage.MsgSep, 0) + 1));

						// XML 파싱 (외부 엔티티는 읽지 않는다)
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// If the parser implementation does not support one of these features,
						// setFeature throws ParserConfigurationException, which is rethrown by the
						// generic catch.
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						Document doc = factory.newDocumentBuilder().parse(
								new InputSource(new StringReader(xmlResult)));

						Element root = doc.getDocumentElement();

						NodeList nodelist = root.getElementsByTagName("LogonForm");

						// Only the first LogonForm element is read; if the reply has none, lfnode
						// is null and the next line throws NullPointerException.
						Node lfnode = nodelist.item(0);
						int nodeLength = lfnode.getChildNodes().getLength();

						// Children are matched by name, so whitespace text nodes and unknown
						// elements are ignored. Each value is the element's first child node, so a
						// matched element with no text child makes item(0) null and getNodeValue
						// throw.
						for (int i = 0; i < nodeLength; i++) {
							if (lfnode.getChildNodes().item(i).getNodeName().equals("IDTagName")) {
								idTag = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("PwdTagName")) {
								pwdTag = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("CredentialTypeTagName")) {
								credTypeTag = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ReturnURLTagName")) {
								returnUrlTag = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("LogonPage")) {
								logonPage = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
								// Normalises a leading slash so the URL getters can append
								// directly, e.g. "logon.aspx" becomes "/logon.aspx" while
								// "/logon.aspx" stays unchanged.
								logonPage = !logonPage.substring(0, 1).equals("/") ? "/" + logonPage : logonPage;
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("LogoffPage")) {
								logoffPage = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
								logoffPage = !logoffPage.substring(0, 1).equals("/") ? "/" + logoffPage : logoffPage;
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("AuthCheckPage")) {
								authCheckPage = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
								authCheckPage = !authCheckPage.substring(0, 1).equals("/") ? "/" + authCheckPage : authCheckPage;
							}
						}

						nodelist = root.getElementsByTagName("AuthServer");

						lfnode = nodelist.item(0);
						nodeLength = lfnode.getChildNodes().getLength();

						for (int i = 0; i < nodeLength; i++) {
							if (lfnode.getChildNodes().item(i).getNodeName().equals("ProviderDomain")) {
								// Qualified with the class name because the local providerDomain
								// shadows the field here.
								SSOConfig.providerDomain = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ClientIPCheck")) {
								// Only "true", in any letter case, enables IP checking; any other
								// text gives IPNoChecking, never Invalid.
								clientIPCheck = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().toLowerCase()
										.equals("true") ? ClientIPCheckOption.IPChecking : ClientIPCheckOption.IPNoChecking;
							}
						}

						nodelist = root.getElementsByTagName("SSOProvider");

						lfnode = nodelist.item(0);
						nodeLength = lfnode.getChildNodes().getLength();

						for (int i = 0; i < nodeLength; i++) {
							if (lfnode.getChildNodes().item(i).getNodeName().equals("TimeOut")) {
								// A value that is not an integer throws NumberFormatException and
								// aborts the whole load.
								timeOut = Integer.parseInt(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("LogoutType")) {
								String logout = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();

								// "1" maps to AllLogout and "0" to SiteLogout; anything else is
								// stored as Invalid, which LogoutOption treats as unloaded.
								if (logout.equals("1")) {
									logoutType = LogoutType.AllLogout;
								} else if (logout.equals("0")) {
									logoutType = LogoutType.SiteLogout;
								} else {
									logoutType = LogoutType.Invalid;
								}
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("DuplicateLogonYN")) {
								// Only "true", in any letter case, enables sessions; otherwise the
								// session fields get fixed values so their getters stop reloading.
								sessionOption = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().toLowerCase().equals("true") ? SessionEnableOption.SessionEnabled : SessionEnableOption.SessionDisabled;

								if (sessionOption.equals(SessionEnableOption.SessionDisabled)) {
									sessionProcOption = SessionProcessOption.UnusedSession;
									sessionTimeOut = 0;
								} else {
									// 다음 두 노드는 세션 처리 우선순위와 세션 타임아웃이다.
									String option = lfnode.getChildNodes().item(++i).getChildNodes().item(0).getNodeValue();

									// The two children after DuplicateLogonYN are read by
									// position, not name, and ++i advances the outer loop past
									// them. They must directly follow it with no whitespace text
									// node between, or item(0) of a text node is null. "4097" maps
									// to FirstPriority, "4098" to LastPriority, and anything else
									// to UnusedSession.
									if (option.equals("4097")) {
										sessionProcOption = SessionProcessOption.FirstPriority;
									} else if (option.equals("4098")) {
										sessionProcOption = SessionProcessOption.LastPriority;
									} else {
										sessionProcOption = SessionProcessOption.UnusedSession;
									}

									// This second ++i points at the timeout node; the loop's own
									// i++ then resumes after it.
									sessionTimeOut = Integer.parseInt(lfnode.getChildNodes().item(++i).getChildNodes().item(0).getNodeValue());
								}
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ApplicationURL")) {
								// Inserted between the provider domain and the page path by the
								// URL getters.
								appURL = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ExpireEnabled")) {
								expireEnabled = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ExpireTime")) {
								expireTime = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ACLYN")) {
								aclYN = lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
							}
						}

						nodelist = root.getElementsByTagName("SSODomain");
						lfnode = nodelist.item(0);
						nodeLength = lfnode.getChildNodes().getLength();

						// Unlike the static fields, the values from SSODomain and SSOSite belong
						// to this site only and are stored on its own entry.
						siteItem = new SSOConfigSite();
						for (int i = 0; i < nodeLength; i++) {
							if (lfnode.getChildNodes().item(i).getNodeName().equals("Domain")) {
								siteItem.setSSODomain(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("DomainTokenName")) {
								siteItem.setSSODomainTokenName(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("DomainTokenEncKey")) {
								siteItem.setSSODomainTokenEncKey(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("SSOYN")) {
								siteItem.setSSOJoinOpt(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().toLowerCase().equals("true") ? SSOJoinOption.SSOJoin : SSOJoinOption.SSONoJoin);
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("DomainCookieEncKey")) {
								siteItem.setSSODomainCookieEncKey(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("DomainEncType")) {
								// Code mapping: "1001" DES, "1002" TripleDES, "1003" AES128,
								// "1004" AES192, "1005" AES256; any other text falls through to
								// SEED128.
								if (lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().equals("1001")) {
									siteItem.setSSODomainEncType(CryptEncType.DES);
								} else if (lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().equals("1002")) {
									siteItem.setSSODomainEncType(CryptEncType.TripleDES);
								} else if (lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().equals("1003")) {
									siteItem.setSSODomainEncType(CryptEncType.AES128);
								} else if (lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().equals("1004")) {
									siteItem.setSSODomainEncType(CryptEncType.AES192);
								} else if (lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue().equals("1005")) {
									siteItem.setSSODomainEncType(CryptEncType.AES256);
								} else {
									siteItem.setSSODomainEncType(CryptEncType.SEED128);
								}
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("CookieList")) {
								// CookieList
								int length = lfnode.getChildNodes().item(i).getChildNodes().getLength();
								// The cookiename attribute on CookieList names the domain cookie.
								// The array holds one slot per child node, and each child is read
								// for encYN and name attributes. A text node between entries has
								// null attributes and makes the loop throw.
								siteItem.setSSODomainCookieName(lfnode.getChildNodes().item(i).getAttributes().getNamedItem("cookiename").getNodeValue());
								CookieInfo[] cookieList = new CookieInfo[length];

								for (int j = 0; j < length; j++) {
									// encYN equal to "true", in any letter case, marks that cookie
									// as encrypted; any other value marks it plain.
									boolean isEnc = lfnode.getChildNodes().item(i).getChildNodes().item(j).getAttributes().getNamedItem("encYN").getNodeValue().toLowerCase().equals("true");
									String cookieName = lfnode.getChildNodes().item(i).getChildNodes().item(j).getAttributes().getNamedItem("name").getNodeValue();
									cookieList[j] = new CookieInfo(cookieName, isEnc);
								}

								siteItem.setCookieList(cookieList);
							}
						}

						nodelist = root.getElementsByTagName("SSOSite");
						lfnode = nodelist.item(0);
						nodeLength = lfnode.getChildNodes().getLength();

						for (int i = 0; i < nodeLength; i++) {
							if (lfnode.getChildNodes().item(i).getNodeName().equals("PublicIP")) {
								siteItem.setPublicIP(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("SiteDomain")) {
								// SiteDomain is the name PresentSSOSite compares against the
								// request's server name.
								siteItem.setSSOSite(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ACLJoinYN")) {
								siteItem.setACLJoinYN(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							} else if (lfnode.getChildNodes().item(i).getNodeName().equals("ACLLogYN")) {
								siteItem.setACLLogYN(lfnode.getChildNodes().item(i).getChildNodes().item(0).getNodeValue());
							}
						}

					} else {
						// A failed call still fills the slot, using the DNS name from the bundle
						// as its site name, so a request for that host gets the stored message 102
						// instead of "no site".
						siteItem = new SSOConfigSite();
						siteItem.setSSOSite(sites[siteIndex]);
						siteItem.setFail(true);
						siteItem.setFailMessage(ErrorMessage.GetMessage(102));  // 서버원격 호출시 오류
					}

					if(!deniedPages.equals(""))
					{
						String[] deniedPage = Util.Split(deniedPages, "^");
						for (int i = 0; i < deniedPage.length; i++) {
							// A piece is chosen when the site name occurs after its first
							// character. For site "s", "p/s/x" matches (index 2) but "s/x" does
							// not (index 0). If several pieces match, the last one wins.
							if(deniedPage[i].indexOf(sites[siteIndex])>0)
								siteItem.setDeniedPage(deniedPage[i]);
						}
					}

					// Each index is filled exactly once, in bundle order, which is the order
					// PresentSSOSite scans.
					siteList[siteIndex] = siteItem;
				}
				_ssoSiteList = siteList;
				
				// Set only after publishing. If anything above throws, it stays false and the next
				// getter call repeats the whole load.
				initialized = true;
			} catch (IOException iex) {
				// 설정을 읽지 못한 경우
				_ssoAvailable = false;
				// An IOException is swallowed. SSO is switched off and sessionOption reset so site
				// getters return an empty site, while global fields already set from earlier
				// replies keep their values.
				sessionOption = SessionEnableOption.Invalid;
			} catch (Exception ex) {
				// Any other failure is printed and rethrown to the getter's caller, leaving
				// initialized false.
				ex.printStackTrace();
				throw ex;
			}
		}

		/**
		 * Resets the global fields to their unloaded markers and drops the site list.
		 * providerDomain, siteServerIP, initialized and _ssoAvailable are left as they are. While
		 * initialized stays true, getters find UpdateSSOConfig returning at once, so they return
		 * these reset values, and site getters get an empty SSOConfigSite.
		 */
		public static void DsiabledSSOConfig() {
			idTag = "";
			pwdTag = "";
			credTypeTag = "";
			returnUrlTag = "";
			logonPage = "";
			logoffPage = "";
			authCheckPage = "";
			
			clientIPCheck = ClientIPCheckOption.Invalid;
			timeOut = -1;
			logoutType = LogoutType.Invalid;
			sessionOption = SessionEnableOption.Invalid;
			sessionProcOption = SessionProcessOption.UnusedSession;
			sessionTimeOut = -1;

			appURL = "";
			expireEnabled = "";
			expireTime = "";
			
			aclYN = "";
			_ssoSiteList = null;
		}
		
    	/// <summary>
    	/// 설정 정보를 가져온다.
    	/// </summary>
    	/// <param name="providerDomain">EncKey로 인코딩된 Provider Domain</param>
    	/// <param name="encKey">Encryption Key</param>
    	/// <param name="siteServerDNS">EncKey로 인코딩된 SiteServer DNS</param>
    	private static String PopulateProviderConfig(String providerDomain, String siteServerIP, String siteServerDNS, String encKey, String soapUrl) throws Exception
    	{
    		try
    		{
    			// Each argument is passed through Util.URLEncode before it is placed between its
    			// tags. The text found under PopulateProviderConfigResult must follow the "status,
    			// separator, payload" form that UpdateSSOConfig parses.
    			StringBuffer soapBody = new StringBuffer();
    			
    			soapBody.append("<PopulateProviderConfig xmlns='http://sso-vendor.example/websso'>");
    			soapBody.append("<providerDomain>");
    			soapBody.append(Util.URLEncode(providerDomain, "UTF-8"));
    			soapBody.append("</providerDomain>");
    			soapBody.append("<siteServerIP>");
    			soapBody.append(Util.URLEncode(siteServerIP, "UTF-8"));
    			soapBody.append("</siteServerIP>");
    			soapBody.append("<siteDNS>");
    			soapBody.append(Util.URLEncode(siteServerDNS, "UTF-8"));
    			soapBody.append("</siteDNS>");
    			soapBody.append("</PopulateProviderConfig>");
    			    		    		
        		String tagName = "PopulateProviderConfigResult";
    			String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return result;
    		}    		
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// 세션을 갱신한다.
    	/// </summary>
    	/// <param name="encryptedToken">암호화된 Token</param>
    	/// <param name="domain">Site Domain</param>
    	/// <param name="updateTime">갱신 시간</param>
    	public static String UpdateLoginSessionTime(String encryptedToken, String domain, String updateTime, String soapUrl) throws Exception
    	{
    		try
    		{
    			// Same request pattern: URL-encoded token, domain and update time, returning the
    			// UpdateLoginSessionTimeResult text unchanged.
    			StringBuffer soapBody = new StringBuffer();
    			
    			soapBody.append("<UpdateLoginSessionTime xmlns='http://sso-vendor.example/websso'>");
    			soapBody.append("<encryptedToken>");
    			soapBody.append(Util.URLEncode(encryptedToken, "UTF-8"));
    			soapBody.append("</encryptedToken>");
    			soapBody.append("<domain>");
    			soapBody.append(Util.URLEncode(domain, "UTF-8"));
    			soapBody.append("</domain>");
    			soapBody.append("<updateTime>");
    			soapBody.append(Util.URLEncode(updateTime, "UTF-8"));
    			soapBody.append("</updateTime>");
    			soapBody.append("</UpdateLoginSessionTime>");
    			
    			String tagName = "UpdateLoginSessionTimeResult";
    			String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return result;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// 정상적인 사용자인지 확인한다.
    	/// </summary>
    	/// <param name="encryptedToken">암호화된 Token</param>
    	/// <param name="domain">SiteDomain</param>
    	/// <param name="userIP">UserIP</param>
    	/// <param name="updateTime">갱신 시간</param>
    	public static String IsValidAuthCookie(String encryptedToken, String domain, String userIP, String updateTime, String soapUrl) throws Exception
    	{
    		try
    		{
    			// Sends token, domain, user IP and update time, each URL-encoded, and returns the
    			// IsValidAuthCookieResult text as given by Util.CallSoapWS.
    			StringBuffer soapBody = new StringBuffer();
    			
    			soapBody.append("<IsValidAuthCookie xmlns='http://sso-vendor.example/websso'>");
    			soapBody.append("<encryptedToken>");
    			soapBody.append(Util.URLEncode(encryptedToken, "UTF-8"));
    			soapBody.append("</encryptedToken>");
    			soapBody.append("<domain>");
    			soapBody.append(Util.URLEncode(domain, "UTF-8"));
    			soapBody.append("</domain>");
    			soapBody.append("<userIP>");
    			soapBody.append(Util.URLEncode(userIP, "UTF-8"));
    			soapBody.append("</userIP>");
    			soapBody.append("<updateTime>");
    			soapBody.append(Util.URLEncode(updateTime, "UTF-8"));
    			soapBody.append("</updateTime>");
    			soapBody.append("</IsValidAuthCookie>");
    			
    			String tagName = "IsValidAuthCookieResult";
    			String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return result;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// 정상적인 사용자인지 확인한다(사이트에 대한 Cookie 정보도 함께 리턴한다.)
    	/// </summary>
    	/// <param name="token">암호화된 Token</param>
    	/// <param name="ssoSite">SiteDomain</param>
    	/// <param name="userIP">UserIP</param>
    	public static String IsValidAuthCookieReturnSiteCookie(String token, String ssoSite, String userIP, String soapUrl) throws Exception
    	{
    		try
            {
	    		// Same as IsValidAuthCookie without an update time, with the site passed in the
	    		// domain element; the returned IsValidAuthCookieResult text is not parsed here.
	    		StringBuffer soapBody = new StringBuffer();
				
				soapBody.append("<IsValidAuthCookieReturnSiteCookie xmlns='http://sso-vendor.example/websso'>");
				soapBody.append("<encryptedToken>");
				soapBody.append(Util.URLEncode(token, "UTF-8"));
				soapBody.append("</encryptedToken>");
				soapBody.append("<domain>");
				soapBody.append(Util.URLEncode(ssoSite, "UTF-8"));
				soapBody.append("</domain>");
				soapBody.append("<userIP>");
				soapBody.append(Util.URLEncode(userIP, "UTF-8"));
				soapBody.append("</userIP>");
				soapBody.append("</IsValidAuthCookieReturnSiteCookie>");
				
				String tagName = "IsValidAuthCookieReturnSiteCookieResult";
				String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
				return result;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// SiteServer가 정상 작동 중인지 확인한다.
    	/// </summary>
    	public static String CheckAvailable(String soapUrl) throws Exception
    	{
    		try
    		{
    			StringBuffer soapBody = new StringBuffer();
    			
    			// The request has no arguments, so the body is a single empty element.
    			soapBody.append("<CheckAvailable xmlns='http://sso-vendor.example/websso' />");
            
    			String tagName = "CheckAvailableResult";
    			String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return result;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// SiteServer로 접속 로그를 전달한다.
    	/// </summary>
    	public static void LogSSOSiteConnect(String token, String domain, String site, String soapUrl) throws Exception
    	{
    		try
    		{
	    		StringBuffer soapBody = new StringBuffer();
				
				soapBody.append("<LogSSOSiteConnect xmlns='http://sso-vendor.example/websso'>");
				soapBody.append("<encryptedToken>");
				soapBody.append(Util.URLEncode(token, "UTF-8"));
				soapBody.append("</encryptedToken>");
				soapBody.append("<domain>");
				soapBody.append(Util.URLEncode(domain, "UTF-8"));
				soapBody.append("</domain>");
				soapBody.append("<ssoSite>");
				soapBody.append(Util.URLEncode(site, "UTF-8"));
				soapBody.append("</ssoSite>");
				soapBody.append("</LogSSOSiteConnect>");
            
    			// An empty tag name is passed and the result of the call is discarded, so this
    			// method reports problems only through exceptions.
    			String tagName = "";
    			Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    	
    	/// <summary>
    	/// 접속에 대한 권한을 확인 받는다.
    	/// </summary>
    	/// <param name="encToken">EncryptToken</param>
    	/// <param name="domain">SiteDomain</param>
    	public static String CheckACL(String encToken, String domain, String soapUrl) throws Exception
    	{
    		try
    		{
    			// The site is sent in an ssoSite element, while the parameter is named domain; the
    			// CheckACLResult text is returned unparsed.
    			StringBuffer soapBody = new StringBuffer();
    			
    			soapBody.append("<CheckACL xmlns='http://sso-vendor.example/websso'>");
    			soapBody.append("<encryptedToken>");
    			soapBody.append(Util.URLEncode(encToken, "UTF-8"));
    			soapBody.append("</encryptedToken>");
    			soapBody.append("<ssoSite>");
    			soapBody.append(Util.URLEncode(domain, "UTF-8"));
    			soapBody.append("</ssoSite>");
    			soapBody.append("</CheckACL>");
                
    			String tagName = "CheckACLResult";
    			String result = Util.CallSoapWS(soapBody.toString(), tagName, soapUrl);
            
    			return result;
    		}
    		catch (Exception ex)
    		{
    			throw ex;
    		}
    	}
    }
