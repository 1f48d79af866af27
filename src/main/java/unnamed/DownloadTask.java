package unnamed;

import java.io.File;

/**
 * Forwards BaseDownloadTask hooks to an optional listener. It keeps the last progress so
 * DownloadManager can copy it onto a twin task.
 */
public class DownloadTask extends BaseDownloadTask {

	public interface DownloadListener
	{
		public void onProgress(int downloaded, int total);
		public void onDownloaded(File file);
		public boolean isInstalled();
		public void onFinished();
	}
	
	private DownloadListener listener = null;
	private int progress = 0;
	/**
	 * Until the first onProgress, processRange reports 0 of 1.
	 */
	private int total = 1;
	
	public DownloadTask(String url, String fileName, DownloadListener listener)
	{
		super(url, fileName);
		this.listener = listener;
	}

	@Override
	protected void onProgress(int downloaded, int total)
	{
		this.progress = downloaded;
		this.total = total;
		if(this.listener != null)
			this.listener.onProgress(downloaded, total);
	}

	@Override
	protected void onFileReady(File file)
	{
		if (this.listener != null)
			this.listener.onDownloaded(file);
		StatLogs.logNonLogin(new StatRecord(54));
	}

	@Override
	protected void onFinished(boolean success)
	{
		if (this.listener != null)
			listener.onFinished();
	}

	@Override
	protected boolean isAlreadyDownloaded()
	{
		// Without a listener nothing counts as installed, so the task downloads.
		return listener != null ? listener.isInstalled() : false;
	}
	
	/**
	 * Writes into the caller's array, which must hold at least two slots: [downloaded, total].
	 */
	@Override
	protected int[] processRange(int[] ret)
	{
		ret[0] = progress;
		ret[1] = total;
		return ret;
	}
}
