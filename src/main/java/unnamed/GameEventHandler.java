/*
 * Network-event hook that logs each dispatch and, when the event id is 0x30001 and the network is
 * connected, resumes pending achievement uploads.
 */
package unnamed;

class GameEventHandler
    implements DispatchListener
{
	final GameManager manager;
    
    GameEventHandler(GameManager gamemanager){
    	manager = gamemanager;
    }

    @Override
    public void onDispatch(Object sender, int id, Object... args)
    {
        Logger2.logInfo("GameManager", "sender = " + sender + " eventId = " + id);
        if(id == 0x30001){
        	boolean connected = NetworkUtils.isNetworkConnected();
        	if(connected)
        		AchievementUploadRequest.resumePendingUploads();
        }
    }
}
