package nets.websso.ssoclient.authcheck;

import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Token and settings ciphers. Every type is used in ECB mode with PKCS5 padding; the key is the key
 * text's UTF-8 bytes cut or zero-padded to the cipher's key length, the plain text is UTF-8 and the
 * cipher text is lowercase hex, so it never holds the "|", "," or "=" that tokens are split on.
 */
public class Crypto {
	private static final Crypto instance = new Crypto();
	private static final Provider seedProvider = new BouncyCastleProvider();

	public static Crypto getInstance() {
		return instance;
	}

	public String EncryptToken(CryptEncType encType, String key, String value) throws Exception {
		return Hex.toHexString(cipher(Cipher.ENCRYPT_MODE, encType, key).doFinal(value.getBytes("UTF-8")));
	}

	public String DecryptToken(CryptEncType encType, String key, String value) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, encType, key).doFinal(Hex.decode(value)), "UTF-8");
	}

	// 현재 사이트의 도메인 토큰 키를 사용한다.
	public String DecryptToken(CryptEncType encType, String value) throws Exception {
		return DecryptToken(encType, SSOConfig.SSODomainTokenEncKey(), value);
	}

	public String EncryptToken(String value) throws Exception {
		return EncryptToken(SSOConfig.SSODomainEncType(), SSOConfig.SSODomainTokenEncKey(), value);
	}

	public String DecryptToken(String value) throws Exception {
		return DecryptToken(SSOConfig.SSODomainEncType(), value);
	}

	// WEBSSO_ENC_KEY로 설정 정보를 주고받을 때 쓰는 TripleDES
	public String tdesEncryptString(String key, String value) throws Exception {
		return EncryptToken(CryptEncType.TripleDES, key, value);
	}

	public String tdesDecryptString(String key, String value) throws Exception {
		return DecryptToken(CryptEncType.TripleDES, key, value);
	}

	private Cipher cipher(int mode, CryptEncType encType, String key) throws Exception {
		String algorithm;
		int keyLength;
		switch (encType) {
			case DES: algorithm = "DES"; keyLength = 8; break;
			case TripleDES: algorithm = "DESede"; keyLength = 24; break;
			case AES128: algorithm = "AES"; keyLength = 16; break;
			case AES192: algorithm = "AES"; keyLength = 24; break;
			case AES256: algorithm = "AES"; keyLength = 32; break;
			case SEED128: algorithm = "SEED"; keyLength = 16; break;
			default: throw new IllegalArgumentException("Invalid encryption type: " + encType);
		}
		String transformation = algorithm + "/ECB/PKCS5Padding";
		Cipher cipher = encType == CryptEncType.SEED128 ? Cipher.getInstance(transformation, seedProvider) : Cipher.getInstance(transformation);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), keyLength), algorithm));
		return cipher;
	}
}
