/*
 * Maps numeric result codes from the SSO client and the central server to Korean messages for
 * display. Negative codes cover login, OTP, token and connection failures, including the -12, -21,
 * -22, -24, -26 and -35 that AuthToken sets. Codes of 100 and above cover configuration and
 * logged-in-session cases. A code with no case returns an empty string.
 */
package nets.websso.ssoclient.authcheck;

public class ErrorMessage
{
	/**
	 * Result flags and a message separator for building status replies; GetMessage itself does not
	 * use them.
	 */
	public static final String SuccessFlag = "OK";
	public static final String FailFlag = "FAIL";

	public static final String MsgSep = "^";

	/**
	 * Each case only assigns a message and breaks, so the result depends on the code alone; for
	 * example, -24 means decryption failed.
	 */
	public static String GetMessage(int errorCode)
	{
		String msg = "";
		switch(errorCode)
		{
			case 0:
			    msg = "오류가 발생하지 않았습니다.";
			    break;
			case -1:
			    msg = "사용자 ID가 존재하지 않습니다.";
			    break;
			case -2:
			    msg = "입력된 사용자 비밀번호가 올바르지 않습니다.";
			    break;
			case -3:
			    msg = "인증 요청 실패 횟수를 초과하여, 사용자 계정이 잠겨있습니다.";
			    break;
			case -4:
				msg = "14세 미만 사용자로 부모 동의를 받지 않았습니다.";
				break;
			case -5:
				msg = "PKI인증을 위한 사용자 ID가 존재하지 않습니다.";
				break;
			case -6:
				msg = "14세 미만 사용자로 부모 동의를 기다리는 중입니다.";
				break;
			case -7:
				msg = "통합 동의한 사이트가 아닙니다.";
				break;
			case -8:
				msg = "인증 확인 요청을 하였지만, 요청된 사이트의 사용자 정보에 존재하지 않습니다.";
				break;
			case -9:
				msg = "실명인증을 수행하지 않았습니다.";
				break;
			case -10:
				msg = "외국인 가입자로서 가입 확인 절차를 기다리는 중입니다.";
				break;
			case -12:
			    msg = "로그인 확인에 실패했습니다. 로그인 정보 중 IP가 일치하지 않습니다.";
			    break;
			case -15:
		        msg = "OTP 인증번호가 일치하지 않습니다.";
		        break;
		    case -16:
		        msg = "OTP 인증 도중 OTP DB 조작에 실패하였습니다.";
		        break;
		    case -17:
			    msg = "OTP 인증정보를 발송한 내역이 없습니다.";
			    break;
			case -18:
			    msg = "OTP 인증정보를 발송한 휴대전화 번호와 등록된 휴대전화 번호가 일치하지 않습니다.";
			    break;
			case -19:
			    msg = "OTP 인증를 검증하기 위해서 소요된 시간이 제한 시간을 초과했습니다.";
			    break;
			// -21 means idle time has passed and the user was logged out; AuthToken sets it when
			// the auth time is older than the timeout.
			case -21:
			    msg = "사용자의 인증 유휴시간이 경과하여 강제로 로그아웃되었습니다.";
			    break;
			
			case -22:
			    msg = "인증데이터 형식이 잘못되었습니다.";
			    break;
			// -23 and -24 separate encryption failure from decryption failure, matching the
			// reissue and token parsing in AuthToken.
			case -23:
			    msg = "암호화 과정에서 에러가 발생하였습니다";
			    break;
			case -24:
			    msg = "복호화 과정에서 에러가 발생하였습니다.";
			    break;
			case -25:
			    msg = "사이트 설정정보 참조중 에러가 발생하였습니다.";
			    break;
			case -26:
			    msg = "인증 서버와 연결할 수 없습니다.";
			    break;
			case -27:
			    msg = "요청된 리소스에 대한 권한이 없습니다.";
			    break;
			case -28:
			    msg = "인증 서버에서 사용자의 인증을 확인하는데 실패했습니다.";
			    break;						
			case -29:
				msg = "정의되지 않은 오류 입니다.";
				break;
			case -30:
				msg = "중앙 인증 서버에서 해당 요청이 인증되지 않았음을 반환했습니다.";
				break;
			case -35:
				msg = "인증 만료 시간이 지났습니다.";
				break;
			case -36:
				msg = "인증 요청한 사이트에 접근할 수 있는 권한이 없습니다.";
				break;
			
				
			case 100:
			    msg = "중앙 인증 도메인 파라메터가 전달되지 않았거나 올바르지 않습니다.";
			    break;
			case 101 :
			    msg = "환경설정 캐시 변경 통보 형식 파라메터가 전달되지 않았거나 올바르지 않습니다.";
			    break;
			case 102 :
			    msg = "중앙 인증 서버에 SSO 환경설정 정보를 요청하는데 실패했습니다.";
			    break;
			case 455 :
			    msg = "통합인증 정책 상 통합인증 미 참여로 설정되어 있어 통합 인증을 사용할 수 없습니다.";
			    break;
			case 458 :
			    msg = "인증 토큰이 유효하지 않습니다.";
			    break;
			// 600 to 602 cover an already logged-in user whose session or IP differs, and an
			// invalid logon session.
			case 600 :
			    msg = "로그인 되어 있는 사용자 입니다. SESSION 정보가 일치하지 않습니다";
			    break;
			case 601 :
			    msg = "로그인 되어 있는 사용자입니다. IP가 일치하지 않습니다.";
			    break;
			case 602 :
			    msg = "로그온 SESSION 정보가 유효하지 않습니다.";
			    break;

			
		}

		return msg;
	}
}
