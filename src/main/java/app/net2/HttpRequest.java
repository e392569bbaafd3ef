/*
 * Mutable request description that RequestManager normalizes and HttpWorker executes; protocol is
 * set from the base URL, and resultType HTTP_TEXT asks for decoded text.
 */
package app.net2;

public class HttpRequest {
    public static final byte HTTP_TEXT = 3;
    public static final byte HTTPS_PROTOCOL = 2;
    public static final byte HTTP_PROTOCOL = 1;
    public static final int HTTP_NETWORK_ERROR = -1001;

    public byte protocol;
	public byte resultType;
	public byte priority;

	public String baseUrl;
	public String path;
	public String method;
	
	public boolean enabled = true;
	public ResponseCallback callback;
	public long sequence = -1;
	public String tag;
}
