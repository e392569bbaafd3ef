package com.drateto.securities.vote.util;

/**
 * Turns half-width characters into their full-width forms (names on the ballot are written in
 * full-width): ASCII '!' to '~' become U+FF01 to U+FF5E and a space becomes U+3000.
 */
public class FullForm {
	public static String getFullFormWord(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ') {
				sb.append('\u3000');
			} else if (c >= '!' && c <= '~') {
				sb.append((char) (c + 0xFEE0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
