package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests: of bytes (as a signature input takes them when the broker asks for MD5) and of a
 * password or other text, as lower-case hex.
 */
public class PasswordEncryptor {

	public byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] encrypt(byte[] data) {
		return digest(data);
	}

	public String encrypt(String text) {
		return hash(text);
	}

	public String hash(String text) {
		byte[] hash = digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder builder = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			builder.append(Character.forDigit((b >> 4) & 0xF, 16));
			builder.append(Character.forDigit(b & 0xF, 16));
		}
		return builder.toString();
	}
}
