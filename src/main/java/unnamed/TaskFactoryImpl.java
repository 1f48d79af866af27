package unnamed;

/**
 * Factory that builds a PvLogUploadTask for each batch, so both stat logs go to the PV log upload
 * path.
 */
final class TaskFactoryImpl implements TaskFactory {
    @Override
    public BaseRequest createTask(ResultCallback callback, String filePath, boolean attachUserInfo) {
        return new PvLogUploadTask(callback, filePath, attachUserInfo);
    }
}
