/*
 * Singleton with three blocking GET helpers built on Apache DefaultHttpClient: fetchBitmap,
 * fetchJson and fetchText. Each returns null on failure and records the outcome in lastStatusCode.
 * A success gives 0, a non-200 response gives its HTTP status, and an exception or unparsable JSON
 * gives a small code from 2 to 7. Callers should read lastStatusCode right after a call, since
 * every call overwrites the one shared field.
 */
package app.net2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkClient {
	public final String charset = "utf-8";
	public final String product = "SAMPLEAPP";
	public final String appId = "com.example.sampleapp";
	public final String appCode = "SAMPLE";
	public final String apiKey = "YOUR_API_KEY";
	/**
	 * One value shared by all three fetch methods; it holds 0, a raw HTTP status, or a catch-block
	 * code, and is overwritten by each call.
	 */
	public int lastStatusCode = 0;
	    
	private static NetworkClient instance;
	
	private NetworkClient() {
		
	}
	
	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkClient getInstance() {
		if (instance == null) instance = new NetworkClient();
		return instance;
	}
	
		/**
		 * Returns null for a non-200 status or an exception. It also returns null when
		 * BitmapFactory cannot decode the stream, and in that case lastStatusCode is still 0.
		 */
		public Bitmap fetchBitmap(String url) {
			WidgetHelper.logInfo("requestImage == " + url);
			Bitmap bmp = null;
			HttpGet get = new HttpGet(url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse resp = httpclient.execute(get);
				WidgetHelper.logInfo("requestImage result code == " + resp.getStatusLine().getStatusCode());
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					InputStream istr = entity.getContent();
					bmp = BitmapFactory.decodeStream(istr);

					lastStatusCode = 0;
				} else {
					lastStatusCode = resp.getStatusLine().getStatusCode();
				}
			} catch (ClientProtocolException e) {
				// ClientProtocolException, ConnectTimeoutException and SocketTimeoutException are
				// all IOExceptions, so they must precede the IOException handler. For example, a
				// read timeout yields 2, a connect timeout 3 and other I/O failures 4.
				lastStatusCode = 6;
			} catch (ConnectTimeoutException e) {
				lastStatusCode = 3;
			} catch (SocketTimeoutException e) {
				lastStatusCode = 2;
			} catch (IOException e) {
				lastStatusCode = 4;
			} catch (ParseException e) {
				lastStatusCode = 5;
			} finally {
				// abort in finally releases the request's connection on every path, whether or not
				// the body was consumed.
				get.abort();
			}
			
			return bmp;
		}

		public JSONObject fetchJson(String url) {
			WidgetHelper.logInfo("requestJSON == " + url);
			String charset = "utf-8";
			StringBuilder builder = new StringBuilder();
			JSONObject jObj = null;
			HttpGet get = new HttpGet(url);
			try {
				// The server may ignore this header, so decompression below depends on the
				// Content-Encoding it actually returns.
				get.addHeader("Accept-Encoding", "gzip");
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse resp = httpclient.execute(get);
				WidgetHelper.logInfo("requestJSON result code == " + resp.getStatusLine().getStatusCode());
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					InputStream istr = entity.getContent();
					Header contentEncoding = resp.getFirstHeader("Content-Encoding");
					// The match is case-insensitive, so "GZIP" and "gzip" both wrap the stream in
					// a GZIPInputStream.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
						istr = new java.util.zip.GZIPInputStream(istr);
					// readLine strips line breaks and the lines are concatenated with nothing
					// between them; line breaks between JSON tokens carry no meaning, so parsing
					// is unaffected.
					BufferedReader br = new BufferedReader(new InputStreamReader(istr, charset), 8192);
					String line;

					while ((line = br.readLine()) != null) {
						builder.append(line);
					}
					try {
						jObj = new JSONObject(builder.toString());
						lastStatusCode = 0;
					} catch (JSONException e) {
						// The body was read but is not a JSON object, so the method returns null
						// with code 7 and logs the raw text.
						lastStatusCode = 7;
						WidgetHelper.logInfo("error JSON==" + builder.toString());
					}
				} else {
					lastStatusCode = resp.getStatusLine().getStatusCode();
				}
			} catch (ClientProtocolException e) {
				lastStatusCode = 6;
			} catch (ConnectTimeoutException e) {
				lastStatusCode = 3;
			} catch (SocketTimeoutException e) {
				lastStatusCode = 2;
			} catch (IOException e) {
				lastStatusCode = 4;
			} catch (ParseException e) {
				lastStatusCode = 5;
			} finally {
				get.abort();
			}
			
			return jObj;
		}

		// Lines of the response are joined with 0x02 separators.
		public String fetchText(String url) {
			String result = null;
			String charset = "utf-8";
			StringBuilder builder = new StringBuilder();		
			HttpGet get = new HttpGet(url);
			try {
				get.addHeader("Accept-Encoding", "gzip");
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse resp = httpclient.execute(get);
				WidgetHelper.logInfo("requestNewsData result code == " + resp.getStatusLine().getStatusCode());
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = resp.getEntity();
					InputStream istr = entity.getContent();
					Header contentEncoding = resp.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
						istr = new java.util.zip.GZIPInputStream(istr);
					BufferedReader br = new BufferedReader(new InputStreamReader(istr, charset), 8192);
					String line;

					while ((line = br.readLine()) != null) {
						builder.append(line);
						builder.append((char)0x02);
					}	
					result = builder.toString();
					lastStatusCode = 0;
				} else {
					lastStatusCode = resp.getStatusLine().getStatusCode();
				}
			} catch (ClientProtocolException e) {
				lastStatusCode = 6;
			} catch (ConnectTimeoutException e) {
				lastStatusCode = 3;
			} catch (SocketTimeoutException e) {
				lastStatusCode = 2;
			} catch (IOException e) {
				lastStatusCode = 4;
			} catch (ParseException e) {
				lastStatusCode = 5;
			} finally {
				get.abort();
			}
			return result;
		}

}
