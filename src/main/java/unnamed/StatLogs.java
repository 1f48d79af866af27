/*
 * Static entry point for two stat logs built by one PvLogUploadTask factory. Non-login records
 * upload without user info and app-list records with it, and flush tries to upload both.
 */
package unnamed;

public class StatLogs {

    private static TaskFactory taskFactory = new TaskFactoryImpl();

    private static LogUploader nonLoginLog = new LogUploader("non_login_stat.log", false, taskFactory);
    private static LogUploader appListLog = new LogUploader("applist.log", true, taskFactory);

    public static void flush() {
        nonLoginLog.upload();
        appListLog.upload();
    }

    public static void logAppList(StatRecord r) {
        appListLog.append(r);
    }

    public static void logNonLogin(StatRecord r) {
        nonLoginLog.append(r);
    }
}
