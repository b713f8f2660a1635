/*
 * Logout kinds AllLogout and SiteLogout, plus a third value, Invalid.
 */
package nets.websso.ssoclient.authcheck;

public enum LogoutType {
	AllLogout, SiteLogout, Invalid
}
