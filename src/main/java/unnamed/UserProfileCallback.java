/*
 * Refreshes the user profile screen on any core event, ignoring the code and its arguments.
 */
package unnamed;

import fentario.h5.ui.UserProfileActivity;

public class UserProfileCallback implements CoreEventListener {
    final UserProfileActivity activity;

    public UserProfileCallback(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int eventCode, int arg1, int arg2, Object obj) {
        UserProfileActivity.refresh(this.activity);
    }
}
