package unnamed;

import java.util.List;

class GameScoreQueryCallback
    implements CoreEventListener
{
	final GameManager manager;
	final int offset;
	final int limit;
	final CoreEventListener callback;

    GameScoreQueryCallback(GameManager gamemanager, int i, int j, CoreEventListener listener){
    	manager = gamemanager;
    	offset = i;
    	limit = j;
    	callback = listener;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
        List list = manager.gameStore.queryHistories(offset, limit);
        (new MessageSender(callback, 0x20002)).send(list, offset, limit);
    }
}
