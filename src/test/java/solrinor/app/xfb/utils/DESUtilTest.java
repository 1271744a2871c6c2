/*
 * Checks DESUtil with the key "abcdefgh". Encryption must match DES-CBC with the key as IV, output
 * as Base64, and decryption must give the plain text back. A wrong key, or text that isn't Base64,
 * must decrypt to an empty string rather than throw.
 */
package solrinor.app.xfb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DESUtilTest {

	/**
	 * Checked against OpenSSL: printf '%s' TEXT | openssl enc -des-cbc -K 6162636465666768
	 * -iv 6162636465666768 -base64 -A -provider legacy -provider default
	 */
	@Test
	public void encryptsLikeDesCbcWithKeyAsIv() {
		DESUtil des = new DESUtil("abcdefgh");
		// The XML markup and Chinese in the input cover angle brackets and multi-byte characters.
		String plain = "<customer><name>张三</name></customer><<<>>>";
		String secret = des.encryptStr(plain);
		assertEquals("6DHcBxTu0ZKtrDxmjdxtPCM8o+o2S/zVmdc69Gp27H0Qx1oaWJ+iqijLtGJnogF8", secret);
		assertFalse(secret.contains("|"));
		assertEquals(plain, des.decryptStr(secret));
	}

	@Test
	public void wrongKeyOrDamagedTextGivesEmpty() {
		String secret = new DESUtil("abcdefgh").encryptStr("13800000001");
		assertEquals("", new DESUtil("hgfedcba").decryptStr(secret));
		assertEquals("", new DESUtil("abcdefgh").decryptStr("not base64 !"));
	}
}
