/*
 * Crypto maps these to DES, DESede, AES or SEED; Invalid throws.
 */
package nets.websso.ssoclient.authcheck;

public enum CryptEncType {
	DES, TripleDES, AES128, AES192, AES256, SEED128, Invalid
}
