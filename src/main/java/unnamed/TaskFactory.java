package unnamed;

/**
 * Creates the upload request that LogUploader starts for a batch file, passing through the
 * callback and the user-info flag.
 */
public interface TaskFactory {
    public BaseRequest createTask(ResultCallback callback, String filePath, boolean attachUserInfo);
}
