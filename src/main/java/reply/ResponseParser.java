/*
 * Pulls space- or line-delimited text out of a byte stream whose response ends at a form feed, and
 * offers string helpers for fields, quoting and cleanup. readWord and readLine go through
 * readToken, which peeks before each byte and so never consumes the form feed; skipToFormFeed
 * reads through it. The stream must support mark and reset.
 */
package reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ResponseParser {

	/**
	 * Tokens count from 1, and runs of delimiters yield no empty tokens, so an n past the last
	 * token throws NoSuchElementException.
	 */
	public static String nthToken(String str, int n, String delimiter) throws NoSuchElementException {
		StringTokenizer st = new StringTokenizer(str, delimiter);
		for (int i = 1; i < n; i++)
			st.nextToken();
		return st.nextToken();
	}

	private static boolean isFormFeedNext(InputStream input) throws IOException {
		return peekMatches(input, "\f");
	}

	private static String readToken(InputStream input, String delimiters) throws IOException {
		byte b;
		String s;
		String token = "";
		boolean tokenBegun = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();

		while (!isFormFeedNext(input)) {
			int n = input.read();
			b = (byte) n;
			s = String.format("%c", n);
			if (-1 == n)
				throw new IOException("reached end of buffer");
			if (delimiters.contains(s)) {
				// Delimiters before the token are consumed and skipped; the first delimiter after
				// it ends the token and is consumed too.
				if (tokenBegun)
					return new String(baos.toByteArray(), "UTF-8");
			} else {
				token += s;
				baos.write(b);
				tokenBegun = true;
			}
			if (1024 < token.length())
				throw new IOException("max number of token characters has been exceeded");
		}
		// Reaching the form feed with nothing collected signals that the response has no further
		// token.
		if (!(0 < token.length()))
			throw new IOException("reached end of response");
		return new String(baos.toByteArray(), "UTF-8");
	}

	public static void skipToFormFeed(InputStream input) throws IOException {
		int i;
		String s;
		do {
			if (-1 == (i = input.read()))
				throw new IOException("reached end of buffer early");
			s = String.format("%c", i);
		} while (!s.equals("\014"));
	}

	public static boolean peekMatches(InputStream input, String expected) throws IOException {
		boolean ret;
		input.mark(1);
		try {
			int n;
			if (-1 == (n = input.read()))
				throw new IOException("reached end of buffer early");
			String s = String.format("%c", n);
			ret = s.equals(expected);
		} finally {
			input.reset();
		}
		return ret;
	}

	public static String sanitize(String netBuffer) {
		// Every double quote and every control character below space, tabs and newlines included,
		// becomes an asterisk, so the length is preserved.
		netBuffer = netBuffer.replaceAll("\"", "*");

		int length = netBuffer.length();

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < length; i++) {
			char c = netBuffer.charAt(i);
			if (c < ' ')
				sb.append("*");
			else {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	public static String quote(String value) throws IllegalArgumentException {
		if (value == null)
			throw new IllegalArgumentException("Value must be non null");
		return "\"" + value + "\"";
	}

	public static String utf8ToLatin1(String utf8) {
		String latin1;
		try {
			// Each UTF-8 byte becomes one char, so é, which is two bytes in UTF-8, turns into two
			// chars.
			latin1 = new String(utf8.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			latin1 = utf8;
		}
		return latin1;
	}

	public static String readLine(InputStream input) throws IOException {
		return readToken(input, "\n").replace("\r", "");
	}

	public static String getField(String line, int nth) throws NoSuchElementException {
		return nthToken(line, nth, "|\r\n\t");
	}

	public static String readWord(InputStream input) throws IOException {
		return readToken(input, " \r\n\t");
	}

}
