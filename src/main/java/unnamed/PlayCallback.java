/*
 * Forwards download progress, completion and the final outcome to the play screen's event
 * dispatcher as events 2003, 2004 and 2005. The activity then handles them through its dispatcher
 * rather than in these callbacks.
 */
package unnamed;

import java.io.File;

import fentario.h5.ui.PlayActivity;

public class PlayCallback implements DownloadListener {
    final PlayActivity activity;

    public PlayCallback(PlayActivity ref) {
        this.activity = ref;
    }

    @Override
    public void onProgress(int percent, int total) {
        // Percent and total go in the two int slots, with no object.
        MessageSender msg = new MessageSender(PlayActivity.getEventDispatcher(this.activity), 2003);
        msg.send(null, percent, total);
    }

    @Override
    public void onComplete(File file) {
        MessageSender msg = new MessageSender(PlayActivity.getEventDispatcher(this.activity), 2004);
        msg.send(file);
        // The speed checker starts only after the completed file has been sent.
        PlayActivity.getSpeedChecker(this.activity).start();
    }

    @Override
    public void onFinished(boolean downloaded) {
        // Logs the outcome together with the activity's retry count.
        Logger2.logDebug("PlayActivity", "FTL : " + downloaded + ", Cnt=" + (int) PlayActivity.getDownloadRetries(this.activity));
        MessageSender msg = new MessageSender(PlayActivity.getEventDispatcher(this.activity), 2005);
        int i = downloaded ? 1 : 0;
        // The outcome travels as 1 or 0 in the first int slot of event 2005.
        msg.send(null, i, 0);
    }
}
