/*
 * Runs tasks in order on one worker thread, or inline through execute when the caller already is
 * that worker. post counts pending tasks under the class lock and creates the single-thread
 * executor on demand. Each task's finally block lowers the count and, at zero, shuts the executor
 * down and clears it, so a later post starts a fresh executor and thread. The thread factory
 * records each thread it makes in current, which isEventThread compares against.
 */
package socket.io.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventThread extends Thread {

    private static EventThread current;
    private static ExecutorService executor;
    private static final Logger logger = Logger.getLogger(EventThread.class.getName());
	private static final ThreadFactory threadFactory = new ThreadFactory()
    {
        @Override
        public Thread newThread(final Runnable runnable)
        {
            // Recording the thread here is what lets isEventThread recognise the worker.
            current = new EventThread(runnable);
            current.setName("EventThread");
            current.setDaemon(Thread.currentThread().isDaemon());
            return current;
        }
    };
	/**
	 * Tasks posted but not yet finished; only touched while holding the class lock.
	 */
	private static int taskCount = 0;

    public static void execute(Runnable runnable)
    {
        if(isEventThread())
        {
        	runnable.run();
        }
        else
        {
        	post(runnable);
        }
    }
    
    public static void post(final Runnable runnable)
    {
    	Executor ex2;
    	synchronized (EventThread.class)
    	{
    		taskCount += 1;
    		if(executor == null)
        		executor = Executors.newSingleThreadExecutor(threadFactory);
        	// Kept in a local so the execute call runs outside the lock.
        	ex2 = executor;
		}
        ex2.execute(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
            		runnable.run();
            	}
            	catch(Throwable t)
            	{
            		logger.log(Level.SEVERE, "Task threw exception", t);
            		throw t;
            	}
            	finally {
            		// The executor is shut down once the last pending task has finished.
            		synchronized (EventThread.class)
                	{
                		taskCount -= 1;
                		if(taskCount == 0)
	                	{
	                		executor.shutdown();
	                    	executor = null;
	                    	current = null;
	                	}
					}
				}
            }
        });
    }

    private EventThread(Runnable runnable)
    {
        super(runnable);
    }
    
    public static boolean isEventThread(){
    	return Thread.currentThread() == current;
    }
}
