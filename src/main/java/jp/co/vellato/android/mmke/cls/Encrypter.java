/*
 * Produces hex digests used for comparisons, such as the SHA-512 password hash stored as Pass.
 */
package jp.co.vellato.android.mmke.cls;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypter {

	/**
	 * Lower-case hex of the text's digest, e.g. getHash(pass, "SHA-512").
	 */
	public static String getHash(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two characters and prints negative bytes unsigned: -1
				// becomes "ff". A 64-byte SHA-512 digest becomes 128 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
