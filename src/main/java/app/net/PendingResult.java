package app.net;

/**
 * A text result that arrives later, filled by the reply of an asynchronous request.
 */
public class PendingResult {
    private volatile String result;

    public static PendingResult newInstance() {
        return new PendingResult();
    }

    public void setResult(String result) {
        this.result = result;
    }
}
