/*
 * Saves the inverse of the checkbox under key k_s_d_n in the PlayActivity preferences, so checking
 * it stores false and unchecking it stores true.
 */
package unnamed;

import android.widget.CompoundButton;

import fentario.h5.ui.PlayActivity;

public class PlayScreenCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final PlayActivity activity;

    public PlayScreenCheckedListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        SharedPrefs.put(activity, "PlayActivity", "k_s_d_n", checked ? false : true);
    }
}
