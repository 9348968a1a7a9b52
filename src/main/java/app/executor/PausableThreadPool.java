/*
 * Extends the thread pool so that each worker, before running a task, takes a lock and waits on a
 * condition while the paused flag is set. The pool size is computed once, when the class loads,
 * and the two factory methods build either a fixed pool of that size or a one-thread pool.
 */
package app.executor;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 可暂停线程池
 *  <p/>
 *  执行任务前若处于暂停状态则等待
 *  <br/>
 */
public class PausableThreadPool extends ThreadPoolExecutor {

    private boolean paused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition resumed = pauseLock.newCondition();

    /**
     * Computed once when the class loads and shared by every fixed pool; for example, 4 matching
     * cpu entries give 1 + 4 * 2 = 9 threads.
     */
    private static final int poolSize = computeCorePoolSize();

    /**
     * 构造方法<br/>
     */
    private PausableThreadPool(int corePoolSize, int maximumPoolSize) {
        // Core size equals max size, keep-alive is zero and the queue holds at most 100 waiting
        // tasks, so further submissions go to the rejection handler.
        super(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(100));
    }

    // 线程数 = CPU核数 * 2 + 1
    private static int computeCorePoolSize() {
        int maxThreadNum = countMatchingFiles("/sys/devices/system/cpu/", "cpu[0-9]+");
        int processorSize =0;
        // availableProcessors is consulted only when the sysfs count is zero, and if both counts
        // are non-positive the pool gets a single thread.
        if (maxThreadNum <= 0) processorSize= Runtime.getRuntime().availableProcessors();
        if(maxThreadNum <= 0 && processorSize <= 0) return 1;
        return 1 + Math.max(maxThreadNum, processorSize) * 2;
    }

    private static int countMatchingFiles(String dirPath, String pattern) {

        final Pattern patternObject = Pattern.compile(pattern);
        int num = 0;
        try {
            File[] list = new File(dirPath).listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return patternObject.matcher(pathname.getName()).matches();
                }});
                // listFiles returns null when the path is not a readable directory, which counts
                // as zero matches.
                if (list != null) return list.length;
        } catch (SecurityException se) {
            return 0;
        }
        return 0;
    }
    /**
     * 创建固定线程池<br/>
     */
    public static PausableThreadPool createFixedPool() {
        return new PausableThreadPool(poolSize, poolSize);
    }

    /**
     * 创建单线程池<br/>
     */
    public static PausableThreadPool createSingleThreadPool() {
        return new PausableThreadPool(1, 1);
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute(java.lang.Thread, java.lang.Runnable)
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        pauseLock.lock();
        try {
            // The loop re-checks the flag after every wakeup; if the wait is interrupted, the
            // thread's interrupt status is set again and the task then runs.
            while (paused)
                resumed.await();
        } catch (InterruptedException ie) {
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

}
