package crypto;

import android.content.Context;

/**
 * XOR cipher for the strings ACCInfo sends when the broker turns on isXOREncrypt. The key is
 * taken from the application package name by init; encode and decode are the same operation.
 */
public class XorCrypto {
	private static byte[] defaultKey = new byte[0];

	public static synchronized void init(Context context) {
		if (context != null) {
			defaultKey = context.getPackageName().getBytes();
		}
	}

	/**
	 * XORs data from offset on with key (the init key when key is null) and returns the result.
	 */
	public static byte[] encode(byte[] data, byte[] key, int offset) {
		return xor(data, key, offset);
	}

	public static byte[] decode(byte[] key, byte[] data, int offset) {
		return xor(data, key, offset);
	}

	private static byte[] xor(byte[] data, byte[] key, int offset) {
		byte[] k = key != null ? key : defaultKey;
		byte[] out = new byte[data.length - offset];
		for (int i = 0; i < out.length; i++) {
			out[i] = k.length == 0 ? data[offset + i] : (byte) (data[offset + i] ^ k[i % k.length]);
		}
		return out;
	}
}
