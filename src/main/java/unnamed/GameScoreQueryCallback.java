/*
 * Callback that reads one page of play history from the manager's store and sends it to the
 * wrapped listener with code 0x20002, passing the page and size back as its arguments.
 */
package unnamed;

import java.util.List;

class GameScoreQueryCallback
    implements CoreEventListener
{
	final GameManager manager;
	final int page;
	final int size;
	final CoreEventListener callback;

    GameScoreQueryCallback(GameManager gamemanager, int page, int size, CoreEventListener listener){
    	manager = gamemanager;
    	this.page = page;
    	this.size = size;
    	callback = listener;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
        List list = manager.gameStore.queryHistories(page, size);
        (new MessageSender(callback, 0x20002)).send(list, page, size);
    }
}
