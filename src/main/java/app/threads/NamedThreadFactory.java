/*
 * Creates threads through the default executor thread factory, wrapping each task in
 * PriorityRunnable and giving every thread the fixed name passed in.
 */
package app.threads;

import checks.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 以指定名稱建立執行緒的 ThreadFactory，
 * 每個工作都包在 PriorityRunnable 裡執行
 */
public class NamedThreadFactory implements ThreadFactory {

	private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
	private final String threadName;

	public NamedThreadFactory(String threadName) {
		Preconditions.checkNotNull(threadName, "Name must not be null");
		this.threadName = threadName;
	}

	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
		// Every thread from this factory gets the same name.
		thread.setName(threadName);
		return thread;
	}
}
