/*
 * Session handling choices: FirstPriority, LastPriority or UnusedSession; no Invalid.
 */
package nets.websso.ssoclient.authcheck;

public enum SessionProcessOption {
	FirstPriority, LastPriority, UnusedSession
}
