/*
 * Fetches a URL's body as UTF-8 text, first escaping the URL one character at a time: a character
 * outside an allowed set becomes %XX for each of its UTF-8 bytes. Any failure collapses to "", so
 * a caller cannot tell an error from an empty body.
 */
package com.brilevio.andorid.utils.inapp;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utils {

	/**
	 * '%' is allowed, so an already encoded %20 passes through unchanged; a space or '"' is not
	 * allowed and gets encoded.
	 */
	private static final String URI_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
			+ "-._~:/?#[]@!$&'()*+,;=%";

	/**
	 * GETs the url and returns the body of the answer, or "" when the call fails. Characters
	 * that a URI may not hold (a JSON text in the query, say) go out percent-encoded.
	 */
	public static String getJSONString(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(escape(url)));
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static String escape(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (URI_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					// E.g. a space becomes %20 and 'é' becomes two bytes, %C3%A9; the & 0xff keeps
					// bytes above 0x7F from formatting as negative.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}
