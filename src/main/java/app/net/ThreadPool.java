/*
 * Runs each Runnable on one shared static ThreadPoolExecutor with 5 core threads, at most 60
 * threads, and a 10-second idle timeout for threads beyond the core.
 */
package app.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

//用线程池来管理线程
public class ThreadPool {
    // 这是一个线程池的管理类
    // 核心线程池size
    private static int corePoolSize = 5;
    // 最大线程池size
    private static int maximumPoolSize = 60;
    // 空闲线程存活时间（毫秒）
    private static int keepAliveTime = 10 * 1000;
    // 队列
    private static BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();
    // 创建工厂
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger integer = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0, so threads are named myThreadPool thread:0, then thread:1,
            // and so on.
            return new Thread(r, "myThreadPool thread:" + integer.getAndIncrement());
        }
    };
    /**
     * The SynchronousQueue holds no tasks, so each execute call needs an idle or new thread; with
     * all 60 busy, the default handler throws RejectedExecutionException.
     */
    private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
            maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, workQueue, threadFactory);

    public static void execute(Runnable r){
        threadPoolExecutor.execute(r);
    }
}
