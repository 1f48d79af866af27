/*
 * Routes taps on the profile screen's about, login and exit views. About opens AboutActivity, and
 * login opens WelcomeActivity in a new task with extra "m" set to 2. Exit logs out through the app
 * first, then opens WelcomeActivity without that extra. Other ids are ignored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.PKApp;
import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.UserProfileActivity;
import fentario.h5.ui.WelcomeActivity;

public class UserProfileClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    public UserProfileClickListener(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about) {
            this.activity.startActivity(new Intent(this.activity, AboutActivity.class));
        } else if (id == R.id.login) {
            Intent login = new Intent(this.activity, WelcomeActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            login.putExtra("m", 2);
            this.activity.startActivity(login);
        } else if (id == R.id.exit) {
            // Logout runs before the welcome screen is started.
            PKApp.getCurrent().logout();
            Intent welcomeView = new Intent(this.activity, WelcomeActivity.class);
            welcomeView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(welcomeView);
        }
    }
}
