/*
 * CheckLogon's outcomes; ExampleSite writes a different page for each.
 */
package nets.websso.ssoclient.authcheck;

public enum AuthStatus {
	SSOSuccess, SSOFail, SSOFirstAccess, SSOUnAvaliable, SSOAccessDenied
}
