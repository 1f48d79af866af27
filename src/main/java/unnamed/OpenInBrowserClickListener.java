/*
 * Confirm button of the DownloadBrowserHandler dialog: it starts PlayActivity again in a new task
 * with the current game object, then finishes the current play screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

class OpenInBrowserClickListener implements View.OnClickListener {

    final DownloadBrowserHandler handler;

    OpenInBrowserClickListener(DownloadBrowserHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(handler.notifyListener.activity, PlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_GAME_OBJ", PlayActivity.getGame(handler.notifyListener.activity));
        handler.notifyListener.activity.startActivity(intent);
        handler.notifyListener.activity.finish();
    }
}
