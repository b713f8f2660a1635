/*
 * Three values: check the client IP, skip it, or Invalid.
 */
package nets.websso.ssoclient.authcheck;

public enum ClientIPCheckOption {
	IPChecking, IPNoChecking, Invalid
}
