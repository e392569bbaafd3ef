package app.net;

import java.util.Hashtable;

public class HttpRequest {

	public String encoding;
	public String userAgent;
	public String url;
	public Callback callback;
	public Object userData;
	public int connectTimeout;
	public int readTimeout;
	public int flags;
	public int retries;
	public String label;

	public Hashtable<String,String> params;
	// extra request headers as {name, value} pairs
	public String[][] headers;
	/**
	 * Only 2 and 3 are handled by the fetch tasks; any other value leaves both detail and payload
	 * unset on success.
	 */
	public int resultType;// 2: decoded string, 3: raw bytes
	public byte[] body;
}
