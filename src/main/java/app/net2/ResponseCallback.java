package app.net2;

/**
 * HttpWorker calls these on its own thread: onResponse for status 200, onFailure otherwise.
 */
public interface ResponseCallback {
    void onResponse(HttpResponseData resp);
    void onFailure(HttpRequest req, HttpResponseData resp);
}
