/*
 * Holds one site's SSO client settings as plain mutable properties: the SSO domain, the names,
 * keys and encryption type for the domain token and domain cookie, a join option, the cookies to
 * copy per subdomain, the site domain and public IP, ACL flags, a denied page, and a fail flag
 * with a message. No value is checked or derived here; each getter returns what its matching
 * setter last stored. String fields start empty, the enum fields start at their Invalid constant,
 * and the cookie list starts as null, so callers must check for these defaults before using a
 * value.
 */
package nets.websso.ssoclient.authcheck;

public class SSOConfigSite
{
  // SSO 도메인 환경설정
  private String _ssoDomain = "";
  public String getSSODomain()
  {
    return _ssoDomain;
  }
  public void setSSODomain(String ssoDomain)
  {
    _ssoDomain = ssoDomain;
  }

  // 도메인쿠키 쿠키이름 환경설정
  private String _ssoDomainTokenName = "";
  public String getSSODomainTokenName()
  {
    return _ssoDomainTokenName;
  }
  public void setSSODomainTokenName(String ssoDomainTokenName)
  {
    _ssoDomainTokenName = ssoDomainTokenName;
  }

  // 도메인쿠키 암호화 키 환경설정
  private String _ssoDomainTokenEncKey = "";
  public String getSSODomainTokenEncKey()
  {
    return _ssoDomainTokenEncKey;
  }
  public void setSSODomainTokenEncKey(String ssoDomainTokenEncKey)
  {
    _ssoDomainTokenEncKey = ssoDomainTokenEncKey;
  }

  // 도메인쿠키 암호화방식 환경설정
  private CryptEncType _ssoDomainEncType = CryptEncType.Invalid;
  public CryptEncType getSSODomainEncType()
  {
    return _ssoDomainEncType;
  }
  public void setSSODomainEncType(CryptEncType ssoDomainEncType)
  {
    _ssoDomainEncType = ssoDomainEncType;
  }

  // 사용자URL처리 환경설정
  private SSOJoinOption _ssoJoinOpt = SSOJoinOption.Invalid;
  public SSOJoinOption getSSOJoinOpt()
  {
    return _ssoJoinOpt;
  }
  public void setSSOJoinOpt(SSOJoinOption ssoJoinOpt)
  {
    _ssoJoinOpt = ssoJoinOpt;
  }

  // 도메인쿠키 쿠키이름 환경설정
  private String _ssoDomainCookieName = "";
  public String getSSODomainCookieName()
  {
    return _ssoDomainCookieName;
  }
  public void setSSODomainCookieName(String ssoDomainCookieName)
  {
    _ssoDomainCookieName = ssoDomainCookieName;
  }

  // 도메인쿠키KEY 환경설정
  private String _ssoDomainCookieEncKey = "";
  public String getSSODomainCookieEncKey()
  {
    return _ssoDomainCookieEncKey;
  }
  public void setSSODomainCookieEncKey(String ssoDomainCookieEncKey)
  {
    _ssoDomainCookieEncKey = ssoDomainCookieEncKey;
  }

  // 서브도메인별 복사할 쿠키리스트 환경설정
  private CookieInfo[] _cookieList = null;
  /**
   * Returns the stored array itself rather than a copy, so a caller's changes to its elements are
   * seen by every later reader. It stays null until setCookieList is called.
   */
  public CookieInfo[] getCookieList()
  {
    return _cookieList;
  }
  public void setCookieList(CookieInfo[] cookieList)
  {
    _cookieList = cookieList;
  }

  // 서브도메인
  private String _siteDomain = "";
  /**
   * This accessor pair is named after the SSO site but reads and writes _siteDomain.
   */
  public String getSSOSite()
  {
    return _siteDomain;
  }
  public void setSSOSite(String ssoSite)
  {
    _siteDomain = ssoSite;
  }

  // 서브도메인별 인증IP
  private String _publicIP = "";
  public String getPublicIP()
  {
    return _publicIP;
  }
  
  private String _aclJoinYN = "";
  /**
   * Holds whatever string was set, with no Y/N check, and is empty until set; _aclLogYN below
   * follows the same rule.
   */
  public String getACLJoinYN()
  {
    return _aclJoinYN;
  }
 
  public void setACLJoinYN(String aclJoinYN)
  {
    _aclJoinYN = aclJoinYN;
  }
  
  private String _aclLogYN = "";
  public String getACLLogYN()
  {
    return _aclLogYN;
  }
 
  public void setACLLogYN(String aclLogYN)
  {
    _aclLogYN = aclLogYN;
  }
  
  private String _deniedPage = "";
  public String getDeniedPage()
  {
    return _deniedPage;
  }
 
  public void setDeniedPage(String deniedPage)
  {
    _deniedPage = deniedPage;
  }
  
  public void setPublicIP(String publicIP)
  {
    _publicIP = publicIP;
  }

  // fail
  private boolean _fail = false;
  /**
   * This is false until setFail(true) is called. _failMessage is kept separately, so setting one
   * never changes the other.
   */
  public boolean isFail()
  {
    return _fail;
  }
  public void setFail(boolean fail)
  {
    _fail = fail;
  }

  // fail message
  private String _failMessage = "";
  public String getFailMessage()
  {
    return _failMessage;
  }
  public void setFailMessage(String failMessage)
  {
    _failMessage = failMessage;
  }
}
