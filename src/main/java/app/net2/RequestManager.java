/*
 * Lazily creates one HttpWorker and starts its thread. submitRequest normalizes the URL parts,
 * optionally appends signature parameters to the path, picks HTTP or HTTPS from the base URL, and
 * queues the request. Results come back only through the request's callback.
 */
package app.net2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestManager {

	private HttpWorker worker;
	/**
	 * volatile makes the double-checked locking publish a fully built manager, including its
	 * worker field.
	 */
	private static volatile RequestManager instance;
	
	private RequestManager() {
		
	}
	
	public static RequestManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					RequestManager manager = new RequestManager();
					manager.worker = new HttpWorker();
					// The worker thread starts before instance is published, so any caller
					// reaching submitRequest finds a running worker.
					new Thread(manager.worker).start();
					instance = manager;
				}
			}
		}
		
		return instance;
	}
	
	public String appendSignature(String url) {

		try {
			String md5_timestamp_filler = "SALT";
			// The 14-character timestamp uses the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timestamp = sdf.format(new Date()); // 取得日期yyyymmddhhmmsss
			String noncestr = timestamp.substring(10, 14);// 取得分秒當作nonce string
			noncestr = noncestr + md5_timestamp_filler;
			// The signed input is timestamp, product and app id concatenated; the nonce and a true
			// flag are passed alongside.
			String SDX_signature_md5 = WidgetHelper.computeSignature(timestamp + "SAMPLEAPP" + "com.example.sampleapp", noncestr, true);

			// Parameters are appended starting with "&", so the path should already hold a query:
			// "q?id=1" becomes "q?id=1&timestamp=…&product=…&KEY=…".
			final StringBuffer buffer = new StringBuffer(url);
			buffer.append("&timestamp=").append(timestamp).append("&").append("product=").append("SAMPLEAPP").append("&").append("SN=")
					.append("com.example.sampleapp").append("&").append("SDX=").append(SDX_signature_md5).append("&").append("SMX=")
					.append("TWSEDA").append("&").append("KEY=").append("YOUR_API_KEY");

			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when signing threw; the url is then returned unchanged, with no parameters.
		return url;
	}
	// appendSign: adds the timestamp and signature parameters to the path
	public String submitRequest(HttpRequest request, boolean appendSign) {

		// validate url string
		if (request.baseUrl != null && request.baseUrl.charAt(request.baseUrl.length() - 1) != '/') {
			request.baseUrl = request.baseUrl + '/';
		}

		if (request.path != null && request.path.charAt(0) == '/') {
			request.path = request.path.substring(1, request.path.length());
		}
		// end validate
		
		if (appendSign) {
			// Signing runs after the leading slash is removed, so the parameters attach to the
			// stripped path.
			request.path = appendSignature(request.path);						
		}	
		
		if (request.baseUrl != null && request.baseUrl.indexOf("https://") > -1) {
			request.protocol = HttpRequest.HTTPS_PROTOCOL;
		} else {
			request.protocol = HttpRequest.HTTP_PROTOCOL;
		}
		
		worker.enqueue(request);
		
		// Always returns an empty string; the outcome arrives only through the callback.
		return "";
	}
}
