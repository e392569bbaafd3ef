package app.auth;

/**
 * One step of the start-up flow as it is handed to its ProgressListener: the flow state (kind)
 * and, for file downloads, how far the download is (count of total) and which server host it
 * comes from (status; negative when no host applies).
 */
public class ProgressState {
    private final int kind;
    private int count;
    private int total;
    private int status = -1;

    public ProgressState(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Same as setCount: the number of files done so far.
     */
    public void setCurrent(int current) {
        this.count = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The index of the host the files come from, or -1.
     */
    public void setHostIndex(int hostIndex) {
        this.status = hostIndex;
    }
}
