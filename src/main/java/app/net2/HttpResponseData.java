/*
 * Result holder filled by HttpWorker: status code, raw body bytes, optional UTF-8 text.
 */
package app.net2;

public class HttpResponseData {
    public int statusCode;
    public String message;
    public byte[] body;
    public String text;
}
