package com.fenvotec.ssmanga;

/**
 * Base64 with the URL- and file-name-safe alphabet ('-' and '_' for 62 and 63). decode reads up to
 * the first character outside the alphabet, so padding or a file extension ends it.
 */
public class Base64b {
	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

	private static int value(char c) {
		for (int i = 0; i < ALPHABET.length; i++) {
			if (ALPHABET[i] == c) return i;
		}
		return -1;
	}

	public static String encode(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = Math.min(3, data.length - i);
			int bits = (data[i] & 0xff) << 16;
			if (n > 1) bits |= (data[i + 1] & 0xff) << 8;
			if (n > 2) bits |= data[i + 2] & 0xff;
			for (int j = 0; j < 4; j++) {
				out.append(j <= n ? ALPHABET[(bits >> (18 - 6 * j)) & 0x3f] : '=');
			}
		}
		return out.toString();
	}

	public static byte[] decode(String text) {
		int length = 0;
		while (length < text.length() && value(text.charAt(length)) >= 0) length++;
		byte[] out = new byte[length * 6 / 8];
		int bits = 0;
		int count = 0;
		int o = 0;
		for (int i = 0; i < length; i++) {
			bits = (bits << 6) | value(text.charAt(i));
			count += 6;
			if (count >= 8) {
				count -= 8;
				out[o++] = (byte) (bits >> count);
			}
		}
		return out;
	}
}
