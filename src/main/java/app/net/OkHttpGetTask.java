/*
 * Performs one HTTP GET with OkHttp on a background-priority thread and calls the request's
 * callback directly, with no overridable delivery hooks. Response headers are copied into
 * Reply.rows, and a 2xx body becomes text or bytes according to resultType. Every outcome,
 * including failures, is passed to CertPinner.recordResult for the URL.
 */
package app.net;

import android.os.Process;

import app.cert.CertPinner;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class OkHttpGetTask implements Runnable{

	private boolean debug;

	private HttpRequest request;

	public OkHttpGetTask(HttpRequest request){
		this.request = request;
	}

	@Override
	public void run() {
		debug = (AppLog.level > 0);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if(debug) AppLog.debug("DratetoOkHttpGet:"+request.url);

		okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
				.url(request.url);
		if(request.headers != null){
			for(int i = 0;i < request.headers.length; i++){
				if(debug) AppLog.debug("HttpGet Header:"+request.headers[i][0]+"="+request.headers[i][1]);
				builder.addHeader(request.headers[i][0], request.headers[i][1]);
			}
		}


//使用CertPinning驗憑機制
		okhttp3.OkHttpClient client;
		// CertPinner decides per URL whether a pinned client is built; both clients take both
		// timeouts from request.connectTimeout in milliseconds, and OkHttp treats 0 as no timeout.
		if(CertPinner.matchesDomain(request.url)) {
			client = new okhttp3.OkHttpClient.Builder()
					.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
					.certificatePinner(CertPinner.buildPinner(request.url, "sha256/"))
					.build();
		} else {
			client = new okhttp3.OkHttpClient.Builder()
					.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(request.connectTimeout, TimeUnit.MILLISECONDS)
					.build();
		}

		okhttp3.Request req = builder.build();
		Reply reply = new Reply();
		try {
			okhttp3.Response response = client.newCall(req).execute();
			okhttp3.Headers rsh = response.headers();
			int rsh_cnt = rsh.size();

			// With no response headers, rows stays null.
			if(rsh_cnt > 0){
				reply.rows = new String[rsh_cnt][2];
				for(int i = 0;i < rsh.size();i ++){
					reply.rows[i][0] = rsh.name(i);
					reply.rows[i][1] = rsh.value(i);
					if(debug) AppLog.debug("HttpGet Header:"+reply.rows[i][0]+"="+reply.rows[i][1]);
				}
			}
			if (response.isSuccessful()) {
				// isSuccessful accepts any 2xx code, and each of these is recorded as status 200.
				reply.status = 200;
				switch (request.resultType){
					case 2:
						reply.detail = response.body().string();
						break;
					case 3:
						reply.payload = response.body().bytes();
						break;
				}
				request.callback.callback(reply);
			}else{
				request.callback.exception(response.code(), response.message());
			}
			response.close();
			CertPinner.recordResult(request.url, null);
		}catch(Exception e){
			CertPinner.recordResult(request.url, e);
			// Pinning and TLS handshake failures report -99 and all other failures report -1; no
			// Reply reaches the callback on failure.
			if (e instanceof SSLPeerUnverifiedException || e instanceof SSLHandshakeException) {
				request.callback.exception(-99, e.getMessage());
			} else {
				request.callback.exception(-1, e.getMessage());
			}
			e.printStackTrace();
		}
	}

}
