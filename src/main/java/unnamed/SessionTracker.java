package unnamed;

import android.app.Activity;

import fentario.h5.PKApp;

/**
 * Tracks user sessions from activity resume and pause events.
 */
public class SessionTracker extends AbstractCoreManager implements PageEventHandler, DispatchListener {

    private static final String TAG = SessionTracker.class.getSimpleName();

    private boolean sessionStarted = false;
    /**
     * Set at construction, so a pause before any resume measures from creation.
     */
    private long resumeTime = System.currentTimeMillis();
    /**
     * Package-visible for SessionTimeoutListener and never null. It holds the last paused
     * activity's name.
     */
    String currentActivityName = "";
    private String pageName = "";
    private CoreEventListener timeoutListener = new SessionTimeoutListener( this );

    @Override
    public void onRestart() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause( boolean killOpLimitHit ) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getModuleId() {
        return 50331648;
    }

    public void onActivityResumed( Activity activity) {
        resumeTime = System.currentTimeMillis();
        pageName = activity.getLocalClassName();

        // A resume cancels the session end that the last pause scheduled.
        MessageSender.cancel( timeoutListener, 2001 );
        // The first resume after start, or after endSession, starts a new session.
        if(!sessionStarted){
            startSession();
        }
    }

    public void onActivityPaused( Activity activity ) {
        currentActivityName = activity.getLocalClassName();
        // The duration in ms, boxed as a Long, is dispatched only when the paused activity is the
        // one last resumed.
        if ( currentActivityName.equals( pageName ) ) {
            long actualTime = System.currentTimeMillis();
            Object[] params = {(actualTime - resumeTime)};
            fireEvent( 50331649, params );
        }
        // Each pause schedules message 2001 carrying the page name after 5000 ms. A resume cancels
        // it.
        MessageSender msg = new MessageSender( timeoutListener, 2001);
        msg.sendDelayed( currentActivityName, 5000L );
    }

    public void onActivityStopped( int activityCount ) {
    }

    @Override
    public void onDispatch( Object originator, int eventId, Object... params ) {
    }

    private void startSession(){
        fireEvent( 50331650 );
        sessionStarted = true;
        if(AppConfigs.getUserId() == 0 && AppConfigs.isDeviceLogin()) {
            PKApp.getCurrent().reloadCurrentPage();
        }
    }

    /**
     * Called by SessionTimeoutListener. Stats are flushed after the end event is dispatched.
     */
    final void endSession() {
        fireEvent( 50331651 );
        sessionStarted = false;
        StatLogs.flush();
    }
}
