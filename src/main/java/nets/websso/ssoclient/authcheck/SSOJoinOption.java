/*
 * Join choices SSOJoin and SSONoJoin, plus a third value, Invalid.
 */
package nets.websso.ssoclient.authcheck;

public enum SSOJoinOption {
	SSOJoin, SSONoJoin, Invalid
}
