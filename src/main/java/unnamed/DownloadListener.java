/*
 * Receives download progress, the ready entry file, or an end without one.
 */
package unnamed;

import java.io.File;

public interface DownloadListener
{

    public abstract void onProgress(int downloaded, int total);

    public abstract void onComplete(File file);

    public abstract void onFinished(boolean downloaded);
}
