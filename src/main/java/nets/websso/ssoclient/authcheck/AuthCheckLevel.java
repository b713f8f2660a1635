/*
 * How strictly CheckLogon checks the token; High asks the provider.
 */
package nets.websso.ssoclient.authcheck;

public enum AuthCheckLevel {
	Basic, Medium, High
}
