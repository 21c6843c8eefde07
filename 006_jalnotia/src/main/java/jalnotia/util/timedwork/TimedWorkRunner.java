package jalnotia.util.timedwork;

import org.apache.log4j.Logger;

/**
 * This class is to perform timed work units. A timed work unit has limited
 * maximum time allowed for the execution.
 */
public class TimedWorkRunner
{
	private static Logger logger = Logger.getLogger(TimedWorkRunner.class);

	/**
	 * I am going to do the work.
	 */
	private class WorkerThread
		extends Thread
	{
		/**
		 * Where I will be notified about myself being done.
		 */
		Object wakeUpClock;

		/**
		 * The TimedWorkUnit I am going to execute.
		 */
		TimedWorkUnit myTWO;

		/**
		 * Indicates whether the unit has been performed or not.
		 */
		boolean unitDone;

		/**
		 * Do the work.
		 */
		WorkerThread(Object wakeUpClock,TimedWorkUnit two)
		{
			// The unit's Runnable becomes this thread's target, so super.run() executes the work.
			super(two.getWork());
			// As a daemon, a worker that outlives its time limit does not keep the JVM running.
			setDaemon(true);
			this.wakeUpClock = wakeUpClock;
			myTWO = two;
			unitDone = false;
		}

		/**
		 * Starts the work.
		 */
		public void run()
		{
			try
			{
				super.run();
			}
			catch (Error e)
			{
				logger.error("Execution of TimedWorkUnit failed in TimedWorkRunner, details", e);
				throw e;
			}
			catch (RuntimeException re)
			{

				logger.error("Execution of TimedWorkUnit failed in TimedWorkRunner, details", re);
				throw re;
			}
			finally
			{
				// This is set in finally, so work that throws still counts as done and still wakes
				// the waiting caller before its limit.
				unitDone = true;
				try
				{
					// notifyAll requires holding the bell's monitor.
					synchronized (wakeUpClock)
					{
						wakeUpClock.notifyAll();
					}
				}
				catch (Exception e)
				{
					// Catch absolutely everything.
					logger.error("Unexpected situation in TimedWorkRunner classes WorkerTread", e);
				}
			}
		}

		/**
		 * Returns true if the work is completed.
		 */
		public boolean isDone()
		{
			return unitDone;
		}

		/**
		 * Stop the work.
		 */
		public void stopIt()
		{
			interrupt();
		}
	}

	/**
	 * The TimedWorkUnit to be executed.
	 */
	private TimedWorkUnit two;

	/**
	 * Indicates if the timedworkunit is full done.
	 */
	private boolean done;

	/**
	 * Constructor.
	 */
	public TimedWorkRunner(TimedWorkUnit two)
	{
		this.two = two;
		done = false;
	}

	/**
	 * Starts the work.
	 */
	public void startWork()
	{
		Object bell = new Object();
		WorkerThread wt = new WorkerThread(bell,two);

		// The caller holds the bell before starting the worker, so the worker cannot notify before
		// wait begins. The worker blocks on the monitor until wait releases it.
		synchronized(bell)
		{
			wt.start();
			// Waiting for WorkerThread
			try
			{
				// The limit is in milliseconds. Per Object.wait, 0 waits without limit and a
				// negative value throws IllegalArgumentException.
				bell.wait(two.getMaxTime());
			}
			catch (InterruptedException ie)
			{
				// Keep the interrupt visible to the caller.
				Thread.currentThread().interrupt();
			}
		}


		// A unit that ended by throwing is also reported as done here.
		if (wt.isDone())
		{

			done = true;
		}
		else if (wt.isAlive())
		{

			// Timed out
			done = false;
			// Interrupting only requests a stop; the work keeps running unless it reacts to
			// interruption.
			wt.stopIt();
		}

		else
		{
			// The thread has ended even though the flag was not seen set, so the unit is counted
			// as finished.
			done = true;
		}
		wt = null;

	}

	/**
	 * Is the TimedWorkUnit done?
	 */
	public boolean isWorkDone()
	{
		return done;
	}

	/**
	 * Test routine.
	 */
	public static void main(String[] args)
	{
		// Should finish.
		java.lang.Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					java.lang.Thread.sleep(1000);
				}
				catch (java.lang.InterruptedException ie)
				{
					// ignore
				}
			}
		};
		TimedWorkUnit twu = new TimedWorkUnit(	"1.id",
													r,
													10000,
													TimedWorkRunner.class,
													"Just sleeps.",
													"timed because of testing the TimedWorkRunner");

		TimedWorkRunner ww = new TimedWorkRunner(twu);
		ww.startWork();
		if (!ww.isWorkDone())
		{
			logger.error("PROBLEM: Says work not done, but it should be done... hmmm.");
		}

		logger.debug("First test executed.");

		// Should timeout.
		java.lang.Runnable r1 = new Runnable()
		{
			public void run()
			{
				try
				{
					// With a 1000 ms limit this sleep is interrupted, and the exception is logged
					// and rethrown in the worker thread.
					java.lang.Thread.sleep(2000);
				}
				catch (java.lang.InterruptedException ie)
				{
					throw new RuntimeException("2: some bozo interrupted me.");
				}
			}
		};
		TimedWorkUnit twu1 = new TimedWorkUnit(	"2.id",
													r1,
													1000,
													TimedWorkRunner.class,
													"Just sleeps.",
													"timed because of testing the TimedWorkRunner");

		TimedWorkRunner ww1 = new TimedWorkRunner(twu1);
		ww1.startWork();
		if (ww1.isWorkDone())
		{
			logger.error("PROBLEM: Says work done, but i know it's not done.");
		}
		logger.debug("Second test executed.");

		// Should finish.
		java.lang.Runnable r2 = new Runnable()
		{
			public void run()
			{
				try
				{
					java.lang.Thread.sleep(2000);
				}
				catch (java.lang.InterruptedException ie)
				{
					throw new RuntimeException("3:some bozo interrupted me.");
				}
			}
		};
		TimedWorkUnit twu2 = new TimedWorkUnit(	"1.id",
													r2,
													5000,
													TimedWorkRunner.class,
													"Just sleeps.",
													"timed because of testing the TimedWorkRunner");

		TimedWorkRunner ww2 = new TimedWorkRunner(twu2);
		ww2.startWork();
		if (!ww2.isWorkDone())
		{
			logger.error("PROBLEM: Says work not done, but it should be done... hmmm.");
		}

		logger.debug("Last test executed.");

	}
}
