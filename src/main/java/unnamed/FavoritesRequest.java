/*
 * Pending favorites sync whose validity combines a stored flag with local state.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

import fentario.h5.CoreApp;

class FavoritesRequest implements Validatable {

    List favoriteList;
    List historyList;

    public static void setPending(boolean pending) {
        SharedPrefs.put(CoreApp.getInstance(), "SyncRequestFavorites","k_n_t_s", pending);
    }

    @Override
    public boolean isValid() {
        // Valid if the k_n_t_s flag is set (default true), no sync version is saved, or either
        // list has entries. All four checks must fail for the sync to be skipped.
        return SharedPrefs.getBoolean(CoreApp.getInstance(), "SyncRequestFavorites", "k_n_t_s", true) ||
                TextUtils.isEmpty(FavoriteSyncRequest.loadSyncVersion()) ||
                !CoreUtil.isEmptyList(favoriteList) || !CoreUtil.isEmptyList(historyList);
    }
}
