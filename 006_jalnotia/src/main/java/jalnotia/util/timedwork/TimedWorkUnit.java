package jalnotia.util.timedwork;

/**
 * Timed work unit. This is some "work" or "job" that is limited
 * to an allowed maximum time. If something took too much time
 * (e.g. more than 10000ms) something may be considered unexpected
 * and you want to decide what to do about it.
 */

public class TimedWorkUnit
{
	/**
	 * The id.
	 */
	private String id;

	/**
	 * The work I am going to do. My actual workload.
	 */
	private Runnable work;

	/**
	 * The maximal allowed time for doing my job in milliseconds.
	 */
	private int maxTime;

	/**
	 * The class that created me for this world to be a better place.
	 */
	private Class creator;

	/**
	 * What am I here for.
	 */
	private String what;

	/**
	 * Why am I here.
	 */
	private String why;

	/**
	 * Constructor.
	 */
	public TimedWorkUnit(	String id,
								Runnable work,
								int maxTime,
								Class creator,
								String what,
								String why)
	{
		// Values are stored without checks. maxTime goes to Object.wait in the runner, where 0
		// means no limit.
		this.id = id;
		this.work = work;
		this.maxTime = maxTime;
		this.creator = creator;
		this.what = what;
		this.why = why;
	}

	/**
	 * Returns a human-readable representation of this object.
	 */
	public String toString()
	{
		// work is dereferenced here, so printing needs a non-null work; the other fields print
		// "null" when unset.
		return 	"TimedWorkUnit{\n"+
					"  id:      "+id+"\n"+
					"  work:    "+work.getClass().toString()+"\n"+
					"  maxTime: "+maxTime+"ms\n"+
					"  creator: "+creator+"\n"+
					"  what:    "+what+"\n"+
					"  why:     "+why+"\n"+
					"}"
					;
	}

	/**
	 * How long is this unit allowed to do it's work.
	 */
	public int getMaxTime()
	{
		// Limit in milliseconds.
		return maxTime;
	}

	/**
	 * Give me the work to do!
	 */
	public Runnable getWork()
	{
		return work;
	}

}
