package unnamed;

// Logging is disabled in this build; all methods are no-ops.
public class Logger2
{
	public static final void logDebug(String tag, String text)
	{
	}
	
	public static final void logError(String tag, String text, Throwable ex)
	{
	}
	
	/**
	 * Callers still build their argument strings before the call, even though nothing is logged.
	 */
	public static final void logInfo(String tag, String text)
	{
	}
}
