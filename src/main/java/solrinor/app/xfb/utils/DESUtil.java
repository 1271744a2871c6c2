/*
 * Encrypts and decrypts short strings with one key per instance. Every call builds a fresh Cipher
 * from keyBytes, so the instance holds no cipher state and one failed call does not affect the
 * next. Both directions catch every exception and return "", so to a caller any failure looks like
 * an empty result.
 */
package solrinor.app.xfb.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密, 用于客户备份(本地和云端)和加密的客户编号。
 *
 * DES in CBC mode with PKCS5 padding. The key is the first 8 bytes of the key text in UTF-8, and
 * the same 8 bytes are the IV. Plain text is UTF-8; cipher text travels as Base64 without line
 * breaks, so it never holds the "|" that separates backup blocks.
 */
public class DESUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private final byte[] keyBytes;

	/**
	 * key must be at least 8 bytes in UTF-8; only the first 8 are used.
	 */
	public DESUtil(String key) {
		// The whole key text is kept, but getCipher uses only its first 8 bytes. A key shorter
		// than 8 bytes makes every later call fail and return "".
		keyBytes = key.getBytes(UTF8);
	}

	private Cipher getCipher(int mode) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		byte[] iv = new byte[8];
		System.arraycopy(keyBytes, 0, iv, 0, 8);
		cipher.init(mode, secretKey, new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * Base64 of the encrypted text; "" for a null text or if encryption fails.
	 */
	public String encryptStr(String plain) {
		if (plain == null) {
			return "";
		}
		try {
			// Padding rounds the text up to whole 8-byte blocks. For example, 3 bytes of text
			// become 8 bytes (12 Base64 characters), and 8 bytes become 16 (24 characters).
			byte[] out = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The text encryptStr gave secret for; "" for null or for anything that is not such a text
	 * (wrong key, damaged or not Base64).
	 */
	public String decryptStr(String secret) {
		if (secret == null) {
			return "";
		}
		try {
			// trim removes surrounding whitespace or newlines, and DEFAULT also accepts wrapped
			// Base64. Invalid Base64 throws IllegalArgumentException, which is caught below like a
			// padding error.
			byte[] in = Base64.decode(secret.trim(), Base64.DEFAULT);
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
