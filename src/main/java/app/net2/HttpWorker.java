/*
 * Runs one background loop that drains a concurrent queue of HttpRequest objects and performs each
 * request in turn. The request's protocol byte chooses a plain HttpURLConnection or an
 * HttpsURLConnection, both with 5-second connect and read timeouts. A 200 response body is read
 * fully into bytes, and optionally into UTF-8 text. Results go to the request's callback on this
 * worker thread. enqueue can be called from any thread because the queue is concurrent. When the
 * queue is empty, the loop sleeps 100 ms and polls again.
 */
package app.net2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpWorker implements Runnable{
	private ConcurrentLinkedQueue<HttpRequest> requestQueue = 
			new ConcurrentLinkedQueue<HttpRequest>();
	private boolean running = true;
	
	public boolean enqueue(HttpRequest request) {
		return requestQueue.offer(request);
	}
	
	@SuppressWarnings("deprecation")
	public void run() {
		// One 512-byte scratch buffer is reused for every read of every request.
		byte buf[] = new byte[512];
		HttpRequest req;
		HttpResponseData respData;
		HttpsURLConnection httpsConn = null;
		HttpURLConnection conn = null;
		
		while (running) {
			
			while ((req = requestQueue.poll()) != null) {
				try {
					respData = new HttpResponseData();
					URL url = new URL(req.baseUrl + req.path);
					
					// RequestManager.submitRequest sets protocol; any value other than
					// HTTP_PROTOCOL takes the HTTPS branch.
					if (req.protocol == HttpRequest.HTTP_PROTOCOL) {
						conn = (HttpURLConnection) url.openConnection();
						conn.setReadTimeout(5000);
						conn.setConnectTimeout(5000);
						conn.setRequestMethod(req.method);
						conn.setDoInput(true);
						conn.connect();
						respData.statusCode = conn.getResponseCode();
						
					} else {
						httpsConn = (HttpsURLConnection) url.openConnection();
						// Passing null key and trust managers makes the TLS context use the
						// platform defaults, with a fresh SecureRandom.
						SSLContext ssl = SSLContext.getInstance("TLS");
						ssl.init(null, null, new java.security.SecureRandom());
						httpsConn.setSSLSocketFactory(ssl.getSocketFactory());
						httpsConn.setReadTimeout(5000);
						httpsConn.setConnectTimeout(5000);
						httpsConn.setRequestMethod(req.method);
						httpsConn.setDoInput(true);
						httpsConn.connect();
						respData.statusCode = httpsConn.getResponseCode();
					}	
					
					int bytesRead; 
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					
					// Any status other than exactly 200, including 201 or 204, goes to onFailure;
					// the respData passed there carries only the status code, with body and text
					// null.
					if (respData.statusCode != 200) {
						java.io.InputStream es = (req.protocol == HttpRequest.HTTP_PROTOCOL) ?
								conn.getErrorStream() : 
								httpsConn.getErrorStream();
						if (es != null) {
							BufferedInputStream bis = new BufferedInputStream(es);
							while((bytesRead = bis.read(buf, 0, buf.length)) > -1) {
								bos.write(buf);
							}
						}
						req.callback.onFailure(req, respData);
						// continue still runs the finally block, so the connection is disconnected
						// before the next request.
						continue;
					}		
					
					BufferedInputStream bis = (req.protocol == HttpRequest.HTTP_PROTOCOL) ?
							new BufferedInputStream(conn.getInputStream()) : 
							new BufferedInputStream(httpsConn.getInputStream());
					// Each chunk writes exactly bytesRead bytes; for example, a 1200-byte body may
					// arrive as reads of 512, 512 and 176.
					while((bytesRead = bis.read(buf, 0, buf.length)) > -1) {
						bos.write(buf, 0, bytesRead);
					}
					
					respData.body = bos.toByteArray();
					
					// Only HTTP_TEXT requests get body decoded to text; other result types receive
					// bytes only.
					if (HttpRequest.HTTP_TEXT == req.resultType && respData.body != null) {
						try {
							respData.text = new String(respData.body, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					
					req.callback.onResponse(respData);
					
				} catch (Exception e) {
					// Any exception here becomes onFailure with HTTP_NETWORK_ERROR. This includes
					// a bad URL, a timeout, a connection of the wrong class for the protocol, or
					// an exception thrown by onResponse. The inner try stops a throwing callback
					// from ending the worker loop.
					e.printStackTrace();
					
					respData = new HttpResponseData();
					respData.statusCode = HttpRequest.HTTP_NETWORK_ERROR;
					try {
						req.callback.onFailure(req, respData);
					} catch (Exception ce) {
						ce.printStackTrace();
					}
				} finally {
					// Disconnects the connection variable that matches this request's protocol.
					if (req.protocol == HttpRequest.HTTP_PROTOCOL) {
						if (null != conn) conn.disconnect();
					} else {
						if (null != httpsConn) httpsConn.disconnect();
					}
				}
			} 
			
			// The pause between drains keeps an idle worker from spinning; an interrupt is printed
			// and the loop carries on.
			try {
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
