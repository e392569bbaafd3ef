/*
 * Fetches text over HTTP GET from a configurable host and delivers it, parsed as JSON, to a single
 * static ResultCallback. A caller first sets the target with setWavFile or setSoundmapUrl, then
 * calls startRequest, which queues a FetchTask on a single-thread executor. The task calls
 * fetchJson, which calls fetchContent, and reports the outcome through notifyListener. The url
 * field, the static listener and the signRequests flag are shared state. The url must be set
 * before startRequest, and one registered listener receives the results of every request.
 */
package app.widget.sound;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs2.DebugLog;

import app.net2.WidgetHelper;

import callback.ResultCallback;

@SuppressLint("NewApi")
public class NetworkClient {
	private static final String TAG = "b";
	private static boolean debug = false;
	private static ResultCallback listener;

	/**
	 * Created eagerly. The private constructor leaves getInstance as the only way to reach it.
	 */
	private static NetworkClient instance = new NetworkClient();
	protected String url = null;
	/**
	 * With one worker thread, submitted requests run one at a time, in the order they were
	 * submitted.
	 */
	protected ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	protected Future future = null;

	// when true, request URLs get the authorization parameters appended
	public static boolean signRequests = true;

	// The sound host; the product's settings may name another (WIDGET_SOUND_URL, read by StkChartConfig).
	public static String host = "https://query.quotes.example/";

	private NetworkClient() {

	}

	public static NetworkClient getInstance() {
		return instance;
	}

	/**
	 * The listener is static, so a new registration replaces the previous one for all requests.
	 */
	public static void setListener(ResultCallback listener) {
		NetworkClient.listener = listener;
	}
	
	/**
	 * 產生 authorize string
	 */
	public String addAuthorizedParam(String url) {
    	// The timestamp is formatted as yyyyMMddHHmmss, so substring(10, 14) is its minutes and
    	// seconds. The sign is derived from the timestamp and those four characters, which means
    	// URLs signed at different seconds carry different SDX values.
    	try{
    		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    		String prefix = timestamp.substring(10, 14) + "YOUR_SALT";
    		String preSign = timestamp + "YOUR_PRODUCT_ID" + "com.example.widget";
    		String sign = WidgetHelper.getPlaceholder(preSign, prefix, true);
        	StringBuffer sb = new StringBuffer(url);
        	
        	// A URL that already has a query, such as the sound-map URL ending in
        	// charset=utf8&charseturl=utf8, gets the parameters after an ampersand instead of a
        	// second question mark.
        	if ( url.indexOf("?") < 0 ) {
        		sb.append("?");
        	}
        	else {
        		sb.append("&");
        	}
            
            sb.append("timestamp") .append("=" ).append(timestamp).append("&") 
              .append("product")  .append("=").append("YOUR_PRODUCT_ID").append("&") 
              .append("SN")       .append("=").append("com.example.widget").append("&") 
              .append("SDX")      .append("=").append(sign           ).append("&")
              .append("SMX")      .append("=").append("TWSEDA"       ).append("&") 
              .append("KEY")      .append("=").append("YOUR_API_KEY");
            
            return sb.toString();
        } 
        catch(Exception e) {
        	if (DebugLog.isEnabled()) {
        		Log.e(NetworkClient.class.toString(), "NetworkClient addAuthorizedParam Error", e);
        	}
        }
        
        // Reached only when signing threw. The caller then gets the URL back unchanged and
        // unsigned.
        return url;
	}

	public void setWavFile(String fileName) {

		// Only replaces the stored target. Nothing is fetched until startRequest is called.
		this.url = host + "GetWavFile?filename=" + fileName;
	}

	public void setSoundmapUrl() {
		this.url = host + "GetSoundmap?charset=utf8&charseturl=utf8";
	}

	/**
	 * Each call creates its own AndroidHttpClient, and the finally block closes it on every path,
	 * including the thrown server-error path.
	 */
	public String fetchContent(String url) throws IOException {

		if(debug) Log.d(TAG, " uri = " + url);
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		StringBuilder builder = new StringBuilder();
		
		// Signing happens after the debug log, so the logged URL is the unsigned one.
		url = signRequests ? addAuthorizedParam(url) : url; 
		
		final HttpGet getRequest = new HttpGet(url);

		getRequest.addHeader("Accept-Encoding", "gzip");

		try {

			// If the worker was interrupted before the request, no network call is made and null
			// is returned.
			if (Thread.currentThread().isInterrupted()) {
				return null;
			}

			HttpResponse response = httpClient.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				
				
				HttpEntity entity = response.getEntity();
				
				InputStream is = entity.getContent(); 
				
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The body is wrapped in a gzip decoder only when the server says it is
				// compressed, which the Accept-Encoding header above invites.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8 * 1024);
				
				String line = null;
				// readLine strips line terminators, so each line is re-terminated with a newline.
				// A two-line body therefore comes back as "a\nb\n".
				while ((line = bufferReader.readLine()) != null) {
					builder.append(line);
					builder.append("\n");
				}
			} else {
				if ( DebugLog.isEnabled() ) {
					Log.e(NetworkClient.class.toString(), "Failed to download file with code: " + statusCode);
				}
				
				// Any status other than 200 becomes an IOException, which FetchTask reports to the
				// listener as a failure.
				throw new IOException("Server Error: " + statusCode);
			}

		} finally {
			httpClient.close();
		}

		return builder.toString();
	}

	/**
	 * Throws JSONException when the body is not a JSON object.
	 */
	public JSONObject fetchJson(String url) throws IOException, JSONException {
		String contents = fetchContent(url);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(contents);
		} catch (JSONException e) {
			throw e;
		}

		return jsonObj;
	}

	public void startRequest() {
		try {
			if (this.url != null) {
				// A null url makes this call a no-op.
				future = executor.submit(new FetchTask(this.url));
			}
		} catch (Exception e) {
			// An exception raised while submitting is reported as a failure on the calling thread
			// instead of the worker.
			notifyListener(0, e);
		}
	}

	/**
	 * A code of 1 goes to onSuccess and 0 goes to onFailure; any other value is dropped. Locking
	 * on the singleton keeps callbacks from different threads from overlapping.
	 */
	public void notifyListener(int success /*1 = success; 0 = failure*/, Object object) {

		if (success == 1) {
			synchronized (this) {

				if (listener != null) {
					listener.onSuccess(success, object);
				}
			}
		} else {
			if (success == 0) {
				synchronized (this) {

					if (listener != null) {
						listener.onFailure(success, object);
					}
				}
			}
		}
	}
	/**
	 * It is submitted to the executor as a Runnable, so run executes on the executor's thread and
	 * no separate thread is started.
	 */
	private class FetchTask extends Thread {
		private final String url;

		FetchTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// Every exception becomes a failure callback that carries the exception itself.
			try {
				if(debug) Log.d(TAG, "   mCommand  = " + url);
				// fetch json & convert
				JSONObject jsonObj = fetchJson(url);

				if (jsonObj != null) {
					notifyListener(1, jsonObj);
				} else {
					notifyListener(0, null);
				}
			} catch (JSONException e) {
				notifyListener(0, e);
			} catch (IOException e) {
				notifyListener(0, e);
			} catch (Exception e) {
				notifyListener(0, e);
			}
		}
	}
}
