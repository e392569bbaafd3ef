package callback;

/**
 * Reports the success or failure of a request, with its id and result.
 */
public interface ResultCallback {
    void onSuccess(int requestId, Object result);

    void onFailure(int requestId, Object result);
}
