/*
 * Ends the tracker's session when a delayed 2001 message arrives naming the page that was last
 * paused.
 */
package unnamed;

class SessionTimeoutListener implements CoreEventListener {
    final SessionTracker tracker;

     SessionTimeoutListener(SessionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onEvent( int what, int arg1, int arg2, Object msgContent ) {
        switch ( what ) {
            case 2001:
                // The content must be a String; a name that no longer matches means a later pause
                // replaced it, so nothing happens.
                if (!TimeUtils.isNullOrEmpty((String)msgContent)  &&  msgContent.equals( tracker.currentActivityName )) {
                    tracker.endSession();
                }
                break;
        }
    }
}
