package unnamed;

class GameEventHandler
    implements DispatchListener
{
	final GameManager manager;
    
    GameEventHandler(GameManager gamemanager){
    	manager = gamemanager;
    }

    @Override
    public void onDispatch(Object obj, int i, Object... aobj)
    {
        Logger2.logInfo("GameManager", (new StringBuilder()).append("sender = ").append(obj).append(" eventId = ").append(i).toString());
        if(i == 0x30001){
        	boolean flag = NetworkUtils.isNetworkConnected();
        	if(flag)
        		AchievementUploadRequest.resumePendingUploads();
        }
    }
}
