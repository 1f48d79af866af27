/*
 * Process-wide registry and scheduler for BaseDownloadTask objects, reached through getInstance().
 * Tasks are kept in an insertion-ordered list, and all access synchronizes on that list. startTask
 * either starts every idle task or focuses on one PLAY task, and it skips any task whose url and
 * file name match another running task. Status, completion and error notices are posted as
 * MessageSender messages with codes 2003, 2001 and 2002 to a DownloadMessageHandler bound to this
 * manager.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {

	private static ExecutorService executor = null;
	private static DownloadManager instance = null;
	/**
	 * Raw list of BaseDownloadTask. Order matters because startTask and hasRunningDuplicate scan
	 * from the end, so the most recently added task is looked at first.
	 */
	private ArrayList tasks = null;
	private CoreEventListener messageHandler = new DownloadMessageHandler(this);
	
	private DownloadManager()
	{
		tasks = new ArrayList(); 
		// Five core threads with an unbounded queue: the pool never grows past five threads, so at
		// most five submitted tasks run at once, and the rest wait in the queue.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 10, 
				TimeUnit.SECONDS, 
				new LinkedBlockingQueue());
		// allowCoreThreadTimeOut is looked up by reflection on API level 9 and above; when it
		// succeeds, idle core threads also exit after the 10-second keep-alive. Any reflection
		// failure is printed, and the pool keeps its core threads.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			try
			{
				Method method = ThreadPoolExecutor.class.getMethod("allowCoreThreadTimeOut", boolean.class);
				if(method != null)
				{
					method.invoke(pool, true);
				}
			}
			catch(NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch(InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
		executor = pool;
	}
	
	/**
	 * Creates the one instance lazily on the first call and returns it on every later call.
	 */
	public static final DownloadManager getInstance()
	{
		if(instance == null)
			instance = new DownloadManager();
		return instance;
	}
	
	/**
	 * Posts message code 2003 with the url and file name; addTask passes nulls when the new task
	 * is not in the PLAY state.
	 */
	void postStatus(String url, String fileName)
	{
		new MessageSender(this.messageHandler, 2003).send(new String[]{url, fileName});
	}
	
	/**
	 * Linear scan by id; it returns the first match, or null when no task has that id.
	 */
	BaseDownloadTask findTaskById(int id)
	{
		BaseDownloadTask task = null;
		synchronized (this.tasks)
		{
			int n = this.tasks.size();
			for (int i = 0; i < n; i++)
			{
				task = (BaseDownloadTask) this.tasks.get(i);
				if (task.getId() == id)
					break;
				task = null;
			}
		}
		return task;
	}
	
	/**
	 * Picks a target task, then either starts every eligible task or cancels the rest and starts
	 * only the target.
	 */
	final void startTask(String url, String unique)
	{
		BaseDownloadTask target = null;
		synchronized (this.tasks)
		{
			int n = this.tasks.size();
			// An empty list has nothing to start.
			if (n == 0)
				return;
			// Scans newest first and stops at a task matching both url and unique. Before that,
			// each PLAY task seen overwrites target, so with no exact match target ends as the
			// PLAY task with the lowest index. Example: [A(PLAY), B, C(PLAY)] sets C, then A.
			for(int i = n - 1; i > -1; i--)
			{
				
				BaseDownloadTask task = (BaseDownloadTask)this.tasks.get(i);
				if(task.getUrl().equals(url) && task.getFileName().equals(unique))
				{
					target = task;
					break;
				}
				
				BaseDownloadTask backup = null;
				if(task.getStatus() == BaseDownloadTask.TaskType.PLAY)
					backup = task;
				if(backup != null)
					target = backup;
			}
		}
		
		// No exact match and no PLAY task, or an exact match that is not PLAY: every idle task is
		// considered.
		if (target == null || target.getStatus()!= BaseDownloadTask.TaskType.PLAY)
		{
			synchronized (this.tasks)
			{
				int n = this.tasks.size();
				for (int i = n - 1; i > -1; i--)
				{
					BaseDownloadTask task = (BaseDownloadTask)this.tasks.get(i);
					// A task whose url and file name match a running task is skipped, so the same
					// file is not fetched twice.
					if(hasRunningDuplicate(task))
						continue;
					if(!task.isRunning())
					{
						// When tryFinish() returns true, the task is neither marked started nor
						// submitted.
						if (task.tryFinish())
							continue;
						task.markStarted();
						executor.submit(task);
					}
				}
			}
		}
		else
		{
			// PLAY path: every other task is cancelled so only target continues. A running task
			// with target's url and file name is remembered as duplicate before it is cancelled;
			// with several matches, the last one by index is kept.
			BaseDownloadTask duplicate = null;
			synchronized(tasks)
			{
				for(int i = 0, n = this.tasks.size(); i < n; i++)
				{
					BaseDownloadTask other = (BaseDownloadTask)this.tasks.get(i);
					if(other != target)
					{
						if(other.isRunning() && other.getUrl().equals(target.getUrl()) && other.getFileName().equals(target.getFileName()))
							duplicate = other;
						other.cancel();
					}
				}
			}
			
			// If a twin still reports running, or target itself does, target is not resubmitted;
			// the twin's progress is copied to target's onProgress instead.
			if(hasRunningDuplicate(target) || target.isRunning())
			{
				if(duplicate != null)
				{
					// processRange fills info[0] with the downloaded amount and info[1] with the
					// total, as DownloadTask does.
					int[] info = new int[2];
					duplicate.processRange(info);
					target.onProgress(info[0], info[1]);
				}
				return;
			}
			if (target.tryFinish())
				return;
			target.markStarted();
			executor.submit(target);
		}
	}
	
	/**
	 * Returns true when any other running task, compared by identity, has an equal url and file
	 * name. Java monitors are reentrant, so this can run inside startTask's synchronized blocks.
	 */
	private boolean hasRunningDuplicate(BaseDownloadTask task)
	{
		synchronized (this.tasks)
		{
		for(int i = this.tasks.size() - 1; i>-1;i--)
		{
			BaseDownloadTask other = (BaseDownloadTask)this.tasks.get(i);
			if(other == task)
				continue;
			if(other.isRunning())
			{
				if(other.getUrl().equals(task.getUrl()) && other.getFileName().equals(task.getFileName()))
					return true;
			}
		}
		}
		return false;
	} 
	
	/**
	 * Removes and returns the first task with that id, or null; the loop breaks right after
	 * remove, so shifted indices are never read.
	 */
	final BaseDownloadTask removeTaskById(int taskId)
	{
		BaseDownloadTask task = null;
		synchronized (this.tasks)
		{
			int n = this.tasks.size();
			for (int i = 0; i < n; i++)
			{
				BaseDownloadTask candidate = (BaseDownloadTask)this.tasks.get(i);
				if (candidate.getId() == taskId)
				{
					task = (BaseDownloadTask)this.tasks.remove(i);
					break;
				}
			}
		}
		return task;
	}
	
	/**
	 * Re-adding the same instance, compared by identity, moves it to the end of the list, where
	 * startTask looks first, and posts nothing. A new instance is appended and posts code 2003
	 * with its url and file name if it is in PLAY, or with nulls otherwise. The id is returned in
	 * both cases.
	 */
	int addTask(BaseDownloadTask task) {
		boolean duplicate = false; 
		synchronized (this.tasks)
		{
			int n = this.tasks.size(); 
			for(int i=0;i <n;i++)
			{
				if(this.tasks.get(i) == task)
				{
					duplicate = true;
					this.tasks.remove(i);
					this.tasks.add(task);
					break;
				}
			}
			if(!duplicate)
			{
				this.tasks.add(task);
				if(task.getStatus() == BaseDownloadTask.TaskType.PLAY)
					postStatus(task.getUrl(), task.getFileName());
				else
					postStatus(null, null);
			}
		}
		
		return task.getId();
	}

	/**
	 * Unknown ids are ignored, and a paused task stays in the list.
	 */
	void pauseTask(int id)
	{
		BaseDownloadTask task = findTaskById(id);
		if (task != null)
		{
			task.cancelAndStop();
		}
	}
	
	void setTaskState(int id, BaseDownloadTask.TaskType state)
	{
		BaseDownloadTask task = findTaskById(id);
		if (task != null)
		{
			task.setStatus(state);
		}
	}
	
	
	/**
	 * Posts code 2001 with the file, the id, and 1 when not cancelled or 0 when cancelled.
	 */
	void notifyDownloaded(int id, boolean cancelled, File toBeInstall)
	{
		new MessageSender(this.messageHandler, 2001).send(toBeInstall, id, cancelled ? 0 : 1);
	}
	
	/**
	 * Posts code 2002 with the exception, the id, and 1 for a network error or 0 otherwise.
	 */
	void notifyError(int id, boolean network, Exception ex)
	{
		new MessageSender(this.messageHandler, 2002).send(ex, id, network ? 1 : 0);
	}
	
}
