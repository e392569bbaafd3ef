/*
 * Runs one HTTP GET over HttpURLConnection on a background-priority thread and reports the result
 * through the request's callback. run() sets timeouts and headers, buffers the whole body, and
 * copies the response headers into Reply.rows. It then inflates raw-deflate bodies and turns the
 * bytes into text or a byte array according to resultType. Every outcome passes through
 * deliverSuccess or deliverError, and subclasses override these to change how results reach the
 * caller.
 */
package app.net;

import android.os.Process;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpGetTask implements Runnable{

	private HttpRequest request;
	private boolean debug;
	/**
	 * Defaults are in milliseconds (2 s connect, 5 s read); run() replaces them only with positive
	 * values from the request.
	 */
	private int connectTimeout = 2 * 1000;
	private int readTimeout = 5 * 1000;

	public HttpGetTask(HttpRequest request) {
		this.request = request;
	}

	public void deliverSuccess(Reply reply){
		request.callback.callback(reply);
	}

	public void deliverError(int status,String message,Reply reply){
		request.callback.exception(status,message);
	}

	@Override
	public void run() {
		debug = (AppLog.level > 0);
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		if(debug) AppLog.debug("DratetoHttpGet:"+request.url);
		if(request.connectTimeout > 0) connectTimeout = request.connectTimeout;
		if (request.readTimeout > 0) readTimeout = request.readTimeout;
		Reply reply = new Reply();
		// userData reaches the callback unchanged in reply.extra, on success and on error alike.
		if(request.userData != null){
			reply.extra = request.userData;
		}
		URL url = null;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		String enc = null;
		// Set just before deliverSuccess, so an exception thrown from the success callback is
		// printed rather than causing a second, error delivery.
		boolean delivered = false;
		try {
			url = new URL(request.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("GET");
			if(request.headers != null){
				for(int i = 0;i < request.headers.length; i++){
					if(debug) AppLog.debug("HttpGet Header:"+request.headers[i][0]+"="+request.headers[i][1]);
					connection.setRequestProperty(request.headers[i][0], request.headers[i][1]);
				}
			}
			if(request.userAgent != null){
				connection.setRequestProperty("User-Agent", request.userAgent);
			}
			// HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so those outcomes
			// normally arrive in the catch block as -10001, not in the status branch below.
			inStream = new BufferedInputStream(connection.getInputStream());
			Map<String,List<String>>map = connection.getHeaderFields();
			if(map != null){
				// Each header name gets one row holding only its first value; the entry with a
				// null key (the status line) stores that value as both name and value.
				reply.rows = new String[map.size()][2];
				int i = 0;
				for(Map.Entry<String, List<String>> entry : map.entrySet()){
					if(entry.getKey() == null){
						reply.rows[i][0] = entry.getValue().get(0);
						reply.rows[i][1] = reply.rows[i][0];
					}else{
						reply.rows[i][0] = entry.getKey();
						reply.rows[i][1] = entry.getValue().get(0);
					}
					if(reply.rows[i][0].equalsIgnoreCase("Content-Encoding")){
						enc = reply.rows[i][1];
					}
					if(debug) AppLog.debug("HttpGet Header:"+reply.rows[i][0]+"="+reply.rows[i][1]);
					++i;
				}

			}
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			outStream = new ByteArrayOutputStream();
			while((bytesRead = inStream.read(buffer,0,buffer.length)) > -1){
				outStream.write(buffer,0,bytesRead);
			}
			if(connection.getResponseCode() == 200){
				reply.status = 200;
				// Inflater(true) expects raw deflate data with no zlib header; the buffered body
				// is inflated back into the same output stream after it is reset.
				if(enc != null && enc.equalsIgnoreCase("deflate")){
					ByteArrayInputStream decompressInputStream = new ByteArrayInputStream(outStream.toByteArray());
					outStream.reset();
					int buffSize = 256;
					Inflater inflater = new Inflater(true);
					InflaterInputStream inflaterInputStream = new InflaterInputStream(decompressInputStream, inflater, buffSize);
					byte[] b = new byte[buffSize];
					int len = -1;
					try {
						while((len = inflaterInputStream.read(b)) != -1){
							outStream.write(b,0,len);
						}
					} finally {
						inflaterInputStream.close();
						inflater.end();
					}
					decompressInputStream.close();
				}
				// Any other resultType still reports success but leaves both detail and payload
				// unset.
				switch (request.resultType){
					case 2:
						reply.detail = PacketCodec2.decodeString(outStream.toByteArray());
						break;
					case 3:
						reply.payload = outStream.toByteArray();
						break;
				}
				delivered = true;
				deliverSuccess(reply);
			}else{
				deliverError(connection.getResponseCode(), connection.getResponseMessage(), reply);
			}


		} catch (Exception e) {
			// URL, network and decoding failures all map to status -10001 with the exception
			// message.
			if(!delivered) deliverError(-10001, e.getMessage(), reply);
			else e.printStackTrace();
		}finally{
			if(outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(connection != null)
				connection.disconnect();
		}

	}

}
