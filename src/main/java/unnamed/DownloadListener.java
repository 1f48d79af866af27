package unnamed;

import java.io.File;

public interface DownloadListener
{

    public abstract void onProgress(int i, int j);

    public abstract void onComplete(File file);

    public abstract void onFinished(boolean flag);
}
