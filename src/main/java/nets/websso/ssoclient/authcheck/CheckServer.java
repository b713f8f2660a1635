package nets.websso.ssoclient.authcheck;

import java.util.ResourceBundle;

public class CheckServer {
	/**
	 * Asks the SSO service at WEBSSO_SSOSERVICE_URL whether it is up. A failed call counts as down.
	 */
	public static boolean isAlive() {
		try {
			String soapUrl = ResourceBundle.getBundle("sso").getString("WEBSSO_SSOSERVICE_URL");
			return SSOConfig.CheckAvailable(soapUrl).toLowerCase().equals("true");
		} catch (Exception ex) {
			return false;
		}
	}
}
