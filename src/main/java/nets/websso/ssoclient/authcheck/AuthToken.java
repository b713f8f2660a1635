/*
 * Validates an SSO domain token and can reissue it with refreshed times. IsValid either asks the
 * SSO service to check the encrypted token (delegation) or checks it locally. A local check splits
 * off the last 24 characters, decrypts the rest and splits it on '|' into fields. It then runs the
 * idle timeout, optional IP match, session-refresh window and optional expiry checks, and each
 * failed check sets errCode. Successful checks fill the fields that Update uses to build the new
 * cookie value, so Update only succeeds after a check that returned true.
 */
package nets.websso.ssoclient.authcheck;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthToken {
	private String whenAuthentication;
	private String userID;
	private String userIP;
	/**
	 * When left empty, Update writes userIP into the reissued cookie instead.
	 */
	private String cookieIP = "";
	private String whenSession;
	private String validateTime;
	/**
	 * Decrypted session field joined with the token's raw 24-character tail; Update needs it to be
	 * exactly 32 characters, which means an 8-character session field.
	 */
	private String _sessionValue = "";
	/**
	 * Result of the last check: 0 on success, a negative code listed in ErrorMessage on failure,
	 * or the code returned by the SSO service.
	 */
	private int errCode;
	private String _roleListValue = "";
	
	/**
	 * Field separator inside the decrypted token; the positions below are 0 auth time, 1 user ID,
	 * 2 IP, 3 session time, 4 validate time, 5 role list, 6 session value.
	 */
	private static String cookieValueSeq = "|";
	private static int userIDIndex = 1;
	private static int whenAuthIndex = 0;
	
	private static int userIPIndex = 2;
	private static int whenSessionIndex = 3;
	private static int validateIndex = 4;
	private static int ACL_VALUE_INDEX = 5;
	private static int SESSION_VALUE_INDEX = 6;
	/**
	 * Number of trailing token characters that are not encrypted and are set aside before
	 * decryption.
	 */
	static final int SESSION_DECRYPT_LENGTH = 24;
	
	//세션 체크 최소값(분)
	private static int MIN_CHECK_SESSION_MINUTE = 1 ;
	//세션 체크 분율값
	private static int CHECK_SESSION_DIVISION = 3 ;
	
	/**
	 * 에러 번호
	 * @return int
	 */
	public int ErrorNumber(){return errCode;}
	
	/**
	 * 인증 된 ID 값
	 * @return String
	 */
	public String UserID(){return userID;}
	
	/**
	 * 인증 된 IP 값
	 * @return String
	 */
	public String UserIP(){return userIP;}
	
	public String ValidateTime(){return validateTime;}

	
	/**
	 * 생성자
	 * @param ip
	 */
	public AuthToken(String ip)
	{
		// This IP is compared with the token's IP field when IP checking is on, and it is sent to
		// the SSO service in delegated checks.
		userIP = ip;
	}
	
	/**
	 * nets.websso.ssoclient.authtoken 유효성 검사
	 * @param encryptedToken
	 * @param domain String
	 * @param delegation boolean
	 * @return boolean
	 */
	public boolean IsValid(String encryptedToken, String domain, boolean delegation, CryptEncType encType)
	{
		boolean isValid = false;
		try{
			// Any exception that escapes either path becomes -24.
			if (delegation){
				isValid = verifyByServer(encryptedToken, domain,encType);
			}else{
				isValid = verify(encryptedToken, domain, encType);
			}
		}catch(Exception e){
			errCode = -24;
		}
		return isValid;
	}
	
	/**
	 * Auth Cookie 검증 동작
	 * @param encryptedToken
	 * @param domain String
	 * @return boolean
	 */
	private boolean verifyByServer(String encryptedToken, String domain, CryptEncType encType)
	{
		String returnValue = "";
		// Current time in yyyyMMddHHmmss form; it is sent as the new session time and becomes
		// whenSession on success.
		String updateTime = Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime());
		try{
			ResourceBundle res = ResourceBundle.getBundle("sso");			
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");
			returnValue = SSOConfig.IsValidAuthCookie(encryptedToken, domain, userIP, updateTime, soapUrl);
		}catch(Exception ex)
		{
			errCode = -26;
			return false;
		}
		// The service answers with a numeric code, where 0 means valid; a non-numeric answer
		// throws, and IsValid turns that into -24.
		errCode = Integer.parseInt(returnValue);
		
		if (errCode == 0)
		{			
			String domainToken = "";
			String sessionValue = "";			
			try{
				int encryptedTokenLength = encryptedToken.length();
				// Example: a 100-character token gives a 24-character tail from index 76 and a
				// 76-character part to decrypt.
				sessionValue = encryptedToken.substring(encryptedTokenLength-SESSION_DECRYPT_LENGTH, encryptedTokenLength);
				String encryptedTokenValue = encryptedToken.substring(0,encryptedTokenLength-SESSION_DECRYPT_LENGTH);
				domainToken = Crypto.getInstance().DecryptToken(encType, encryptedTokenValue);
			}catch(Exception ex){
				errCode = -24;
				return false;
			}
			
			String[] values = Util.Split(domainToken, cookieValueSeq);
			
			// Fewer than three fields is treated as malformed data (-22).
			if (values == null || values.length < userIPIndex +1)
			{
				errCode = -22;
				return false;
			}
			
			userID = values[userIDIndex];
			validateTime = values[validateIndex];
			whenSession = updateTime;
			_roleListValue = values[ACL_VALUE_INDEX];
			_sessionValue = values[SESSION_VALUE_INDEX]+sessionValue;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Auth Cookie 검증 동작
	 * @param encryptedToken
	 * @param domain String
	 * @return boolean
	 */
	private boolean verify(String encryptedToken, String domain, CryptEncType encType)
	{
		boolean result = false;
		try{		
			result = verify2(encryptedToken, domain, encType);			
		}catch(Exception ex){
			errCode = -24;
			result = false;
		}
		return result;
	}
	
	/**
	 * Auth Cookie 검증 동작
	 * @param encryptedToken
	 * @param domain String
	 * @return boolean
	 */
	private boolean verify2(String encryptedToken, String domain, CryptEncType encType)
	{
		boolean result = false;
		try{
			String domainToken = "";
			String sessionValue = "";			
			try{
				int encryptedTokenLength = encryptedToken.length();
				sessionValue = encryptedToken.substring(encryptedTokenLength-SESSION_DECRYPT_LENGTH, encryptedTokenLength);
				String encryptedTokenValue = encryptedToken.substring(0,encryptedTokenLength-SESSION_DECRYPT_LENGTH);		
				domainToken = Crypto.getInstance().DecryptToken(encType, encryptedTokenValue);
			}catch(Exception ex){
				errCode = -24;
				return false;
			}
			String[] values = Util.Split(domainToken, cookieValueSeq);

			if (values == null || values.length < userIPIndex +1)
			{
				errCode = -22;
				result = false;
				return false;
			}
			
			// Idle timeout in minutes; a value of 0 or less turns the auth-time check off.
			int timeOut = SSOConfig.TimeOut();
			if (timeOut>0)
			{
				if (!checkTimeOut(values[whenAuthIndex]))
				{
					errCode = -21;
					result = false;
					return false;
				}
			}
		
			// Only the IPChecking option compares the caller's IP with the IP stored in the token.
			if (SSOConfig.IsClientIPCheck().equals(ClientIPCheckOption.IPChecking))
			{
				if(!Util.IsMatchIP(userIP, values[userIPIndex]))
				{
					errCode = -12;
					return false;
				}
			}
		
			//세션체크 서버(최소 분단위 값) <설정 값 없을경우>
			int checkTime = SSOConfig.SesstionTimeOut();					
								
			if (!SSOConfig.IsSession().equals(SessionEnableOption.SessionEnabled)){
	
				// With no session setting, the refresh interval is a third of the idle timeout: 30
				// minutes gives 10, while 2 gives 0 by integer division and is raised to 1.
				checkTime = timeOut/CHECK_SESSION_DIVISION;						
				if(checkTime < MIN_CHECK_SESSION_MINUTE){
					checkTime = MIN_CHECK_SESSION_MINUTE;
				}			
			}
			
			// On 0, whenSession holds the kept or refreshed session time; any other value is the
			// service's error code and ends the check.
			errCode = checkSessionTimeOut(encryptedToken, domain, values[whenSessionIndex],checkTime);
 			if (errCode != 0)			
				return false;
				
			// Expiry is checked only when the ExpireEnabled setting matches the expected value,
			// ignoring case.
			if (SSOConfig.ExpireEnabled().toLowerCase().equals(SSOConfig.ExpireenabledValue.toLowerCase())){
				if (!CheckExpireTimeOut(values[validateIndex]))
				{
					errCode = -35;
					return false;
				}
			}			
			
			// Fields are stored only after every check passes, so a failed check leaves the values
			// from any earlier call in place.
			userID = values[userIDIndex];
			validateTime = values[validateIndex];
			_sessionValue = values[SESSION_VALUE_INDEX]+sessionValue;
			_roleListValue = values[ACL_VALUE_INDEX];
			result = true;		
		}catch(Exception e)
		{
			// 서버 호출 실패는 -26, 그 밖의 값 오류는 -22
			errCode = (e instanceof IOException) ? -26 : -22;
		}
		return result;
	}

	/**
	 * 접속전 체크할 시간을 최신화 시켜야하는지
	 * 타임아웃 결정
	 * @return int
	 */
	private int checkSessionTimeOut(String encryptedToken, String domain, String timeStr, int checkTime) throws Exception
	{
		try{
			//환경설정에 입력하 세션 타임 아웃 값 중에 최소 값 (ex. 주기적으로 해당 시간 동안 세션을 갱신해야 함)
			Calendar sessionTime = Calendar.getInstance();
			// timeStr is yyyyMMddHHmmss, and Calendar months start at 0, hence the -1. A short or
			// non-numeric string throws, and verify2 maps that to -22.
			sessionTime.set(Integer.parseInt(timeStr.substring(0,4)), 
					Integer.parseInt(timeStr.substring(4,6))-1, 
					Integer.parseInt(timeStr.substring(6,8)), 
					Integer.parseInt(timeStr.substring(8,10)), 
					Integer.parseInt(timeStr.substring(10,12)), 
					Integer.parseInt(timeStr.substring(12,14)));

			sessionTime.add(Calendar.MINUTE, checkTime);
			Date nowDateTime = Util.NowDateTime(Calendar.MINUTE, Util.GetBufferTime());

				
			// Inside the window the stored session time is kept and no server call is made; for
			// example, session time 10:00 with checkTime 10 stays valid until the buffered current
			// time reaches 10:10.
			if(nowDateTime.before(sessionTime.getTime())){
				whenSession = timeStr;
				return 0;
			}
			nowDateTime = Util.NowDateTime();
			String updateTime = Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, nowDateTime);
			// The service replies "T" first on success; otherwise the second '|'-separated field
			// is parsed as the error code.
			String retSvc = UpdateSessionTime(encryptedToken, domain, updateTime); 
			String[] results = Util.Split(retSvc, "|");
			if (results[0].equals("T"))
			{
				whenSession = updateTime;
				return 0;				
			}
			
			int errorCode = Integer.parseInt(results[1]);
			return errorCode;
				
		}catch(Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * nets.websso.ssoclient.authtoken 내의 세션 시간을 최신화 시킨다.
	 * @param encryptedToken
	 * @param domain String
	 * @param updateTime
	 * @return String
	 */
	public String UpdateSessionTime(String encryptedToken, String domain, String updateTime) throws Exception
	{
		try{
			ResourceBundle res = ResourceBundle.getBundle("sso");			
			String soapUrl = res.getString("WEBSSO_SSOSERVICE_URL");					
			
			// Returns the raw service reply; connection errors propagate to the caller.
			String result = SSOConfig.UpdateLoginSessionTime(encryptedToken, domain, updateTime, soapUrl);							
			return result;
     		
			
		}catch(Exception ex)
		{
			throw ex;
		}
	}	
	
	
	
	/**
	 * 사용자 인증 시간 체크해서 타임아웃 결정
	 * @param timeStr
	 * @return
	 */
	private boolean checkTimeOut(String timeStr)
	{
		try{
			Calendar authenticatedTime = Calendar.getInstance();
			authenticatedTime.set(	Integer.parseInt(timeStr.substring(0,4)), 
									Integer.parseInt(timeStr.substring(4,6))-1, 
									Integer.parseInt(timeStr.substring(6,8)), 
									Integer.parseInt(timeStr.substring(8,10)), 
									Integer.parseInt(timeStr.substring(10,12)), 
									Integer.parseInt(timeStr.substring(12,14)));
			// Valid while the buffered current time is before auth time plus the idle timeout; a
			// malformed time counts as expired.
			authenticatedTime.add(Calendar.MINUTE, SSOConfig.TimeOut());
			return Util.NowDateTime(Calendar.MINUTE, Util.GetBufferTime()).before(authenticatedTime.getTime());
		}catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * 사용자 인증 시간 체크해서 타임아웃 결정
	 * @param timeStr
	 * @return
	 */
	private boolean CheckExpireTimeOut(String timeStr)
	{
		Calendar firstLoginTime = Calendar.getInstance();
		firstLoginTime.set(	Integer.parseInt(timeStr.substring(0,4)), 
				Integer.parseInt(timeStr.substring(4,6))-1, 
				Integer.parseInt(timeStr.substring(6,8)), 
				Integer.parseInt(timeStr.substring(8,10)), 
				Integer.parseInt(timeStr.substring(10,12)), 
				Integer.parseInt(timeStr.substring(12,14)));
		
		try{
			// Expiry is counted in months from the validate time; if the setting is not a number,
			// the trace is printed and the validate time itself becomes the limit.
			firstLoginTime.add(Calendar.MONTH, Integer.parseInt(SSOConfig.ExpireTime()));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		Calendar now = Calendar.getInstance();
		if (firstLoginTime.before(now)) 
			return false;
		else
			return true;
	}
	
	/**
	 * 인증 시간 갱신
	 * @param res
	 * @param req
	 * @return boolean
	 */
	public boolean Update(HttpServletResponse res, HttpServletRequest req)
	{
		//암호화 value encode
		try{
			String decrypteSessionValue = "";
			// The 32 characters split into an 8-character part that goes back inside the encrypted
			// text and a 24-character tail appended in clear, mirroring how the checks built the
			// value.
			if(_sessionValue.length() == 32){
				decrypteSessionValue = _sessionValue.substring(8, 32);
				_sessionValue = _sessionValue.substring(0, 8);
				String newIP = (cookieIP.equals("") ? userIP : cookieIP);
				// Field 0 is rewritten with the current time, so the idle timeout restarts from
				// this reissue, while the session and validate times carry over.
				String nowDateString = Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime());
				String newSiteCredential = Crypto.getInstance().EncryptToken(nowDateString + cookieValueSeq + 
						userID + cookieValueSeq + 
						newIP + cookieValueSeq + 
						whenSession + cookieValueSeq + 
						validateTime + cookieValueSeq + 
						_roleListValue + cookieValueSeq + 
						_sessionValue) + decrypteSessionValue;
				
				// The request's existing domain-token cookie is rewritten for path / and the whole
				// SSO domain; any failure here or in encryption gives -23.
				Cookie cookie = Util.getCookie(req.getCookies(), SSOConfig.SSODomainTokenName());
				cookie.setValue(newSiteCredential);
				cookie.setPath("/");
				cookie.setDomain("." + SSOConfig.SSODomain());				
				res.addCookie(cookie);
				
				return true;
			}else{
				errCode = -24;
			}
		}catch(Exception ex){
			errCode = -23;
		}		
		return false;
	}
}
