/*
 * Validatable for a pending download-history sync. The flag lives in the
 * SyncRequestDownloadHistories preferences under k_n_t_s. INSTANCE is valid while the flag is set,
 * and a never-written flag reads as true.
 */
package unnamed;

import fentario.h5.CoreApp;

class DownloadHistoryRequest implements Validatable {

    public static final DownloadHistoryRequest INSTANCE = new DownloadHistoryRequest();

    public static void setPending(boolean pending) {
        SharedPrefs.put(CoreApp.getInstance(), "SyncRequestDownloadHistories", "k_n_t_s", pending);
    }

    public static boolean isPending() {
        return SharedPrefs.getBoolean(CoreApp.getInstance(), "SyncRequestDownloadHistories", "k_n_t_s", true);
    }

    @Override
    public boolean isValid() {
        return SharedPrefs.getBoolean(CoreApp.getInstance(), "SyncRequestDownloadHistories", "k_n_t_s", true);
    }
}
