/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using the class's
 * constant key and IV, and Base64 for the text form of the ciphertext.
 */
package cn.com.elrotor.xhncommon.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private static final String KEY = "CHANGEME";
	private static byte[] IV = { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 * @return String
	 * @throws Exception
	 */
	public static String encrypt(String content) throws Exception {
		IvParameterSpec param = new IvParameterSpec(IV);

		SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, param);

		// getBytes here and new String in decrypt both use the platform default charset, so both
		// ends must share it.
		byte[] b = cipher.doFinal(content.getBytes());

		// Padding characters are left off, and because NO_WRAP is not passed the output can
		// contain line breaks.
		return Base64.encodeToString(b, Base64.NO_PADDING);
	}

	/**
	 * 解密方法
	 * 
	 * @param content
	 *            待解密内容
	 * @return String
	 * @throws Exception
	 */
	public static String decrypt(String content) throws Exception {
		IvParameterSpec param = new IvParameterSpec(IV);

		SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, param);

		// Decoding uses the same flag as encrypt so that its unpadded output is accepted.
		byte[] c = cipher.doFinal(Base64.decode(content, Base64.NO_PADDING));

		return new String(c);
	}
}
