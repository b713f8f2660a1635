/*
 * IsSession() gives one; the test site's settings give SessionDisabled.
 */
package nets.websso.ssoclient.authcheck;

public enum SessionEnableOption {
	SessionEnabled, SessionDisabled, Invalid
}
