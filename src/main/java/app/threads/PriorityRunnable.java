/*
 * Sets the current thread to Android's default priority, 0, then runs the wrapped task.
 */
package app.threads;

final class PriorityRunnable implements Runnable {

	private final Runnable task;

	public PriorityRunnable(Runnable runnable, int priority) {
		this.task = runnable;
	}

	@Override
	public final void run() {

		android.os.Process.setThreadPriority(0);

		task.run();
	}
}
