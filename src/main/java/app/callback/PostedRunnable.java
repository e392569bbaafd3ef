/*
 * Runnable that, when run, calls AuthHandler.access$2100 with its stored handler and 0.
 */
package app.callback;

final class PostedRunnable implements Runnable {
    private final AuthHandler outer;

    PostedRunnable(AuthHandler authHandler) {
        this.outer = authHandler;
    }

    @Override
    public final void run() {
        AuthHandler.access$2100(this.outer, 0);
    }
}
