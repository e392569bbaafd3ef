/*
 * Fetches a URL with one HTTP GET and parses the body as a JSON object, through one shared
 * instance. Handled failures return null and leave the reason in the public errorCode field, which
 * the caller reads after the call.
 */
package stockapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {
	private static JsonHttpClient instance;
	/**
	 * Set to 0 after a parsed reply, to the HTTP status for a non-200 reply, to 7 for a body that
	 * is not JSON, and to 2 to 6 for the caught network errors; other runtime exceptions leave it
	 * unchanged.
	 */
	public int errorCode;
	public final String responseCharset = "Big5";

	public final String appName = "APP_NAME_PLACEHOLDER";
	public final String packageName = "com.vendor.app";
	public final String appType = "EASY";
	public final String appKey = "APP_KEY_PLACEHOLDER";

	private JsonHttpClient() {}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized JsonHttpClient getInstance() {
		if (instance == null) {
			instance = new JsonHttpClient();
		}

		return instance;
	}

	public JSONObject requestJson(String url) {
		DebugLog.log("requestJSON == " + url);
		StringBuilder buffer = new StringBuilder();
		HttpGet httpGet = new HttpGet(url);
		InputStream stream = null;

		try {
			// Asks for gzip, but the body is unwrapped only when the reply's Content-Encoding says
			// gzip.
			httpGet.addHeader("Accept-Encoding", "gzip");

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);

			DebugLog.log("requestJSON result code == "+ response.getStatusLine().getStatusCode());
			
			if (response.getStatusLine().getStatusCode() == 200) {
				stream = response.getEntity().getContent();

				Header header = response.getFirstHeader("Content-Encoding");

				if (header != null
						&& header.getValue().equalsIgnoreCase("gzip")) {
					stream = new GZIPInputStream(stream);
				}

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, responseCharset), 8192);

				String text = null;

				while ((text = reader.readLine())!= null) {
					buffer.append(text);
				}
			
				try {
					errorCode = 0;
					return new JSONObject(buffer.toString());
				} catch (JSONException ex) {
					errorCode = 7;
					DebugLog.log("error JSON==" + buffer.toString());
					return null;
				}
			} else {
				errorCode = response.getStatusLine().getStatusCode();
				return null;
			}
		}catch (ClientProtocolException cpex) {
			errorCode = 6;
		}catch (ParseException pex) {
			errorCode = 5;
		}catch (ConnectTimeoutException ctex) {
			errorCode = 3;
		}catch (SocketTimeoutException stex) {
			errorCode = 2;
		}catch (IOException ioex) {
			errorCode = 4;
		}finally {
			// Runs on every path, releasing the connection after success, after an error, or after
			// an uncaught exception.
			httpGet.abort();
		}

		return null;
	}
}
