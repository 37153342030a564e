import java.util.Vector;

/**
 * Runs one search off the caller's thread and hands the result, or null on failure, to
 * addResponse.
 */
class SearchBG extends Thread
{
	SearchServices ss;
	String stype;
	boolean all;
	
	SearchBG(SearchServices param,String type,boolean val)
	{
		ss = param;
		stype = type;
		all = val;
		start();
	}
	
	public void run()
	{
		Vector v = null;
		
		try
		{
			// The flag is inverted here, so all true sends any false, the value the text client
			// uses for ALL.
			Object lock = ss.p.pdp.searchService(stype,(!all) );
			synchronized (lock) 
			{
				lock.wait();
			}
			v = ss.p.pdp.getResponse();
		}
		catch(Exception e)
		{ v = null; }
		
		ss.addResponse(v);
	}
}
