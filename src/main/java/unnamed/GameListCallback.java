/*
 * Callback that loads the favoured games of the stored type from the manager's store and sends the
 * list to the wrapped listener with code 0x20003 and zero for both arguments.
 */
package unnamed;

import java.util.List;

class GameListCallback
    implements CoreEventListener
{
	final GameManager manager;
	final int type;
	final CoreEventListener callback;

    GameListCallback(GameManager gamemanager, int i, CoreEventListener coreeventlistener){
    	manager = gamemanager;
    	type = i;
    	callback = coreeventlistener;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
        List list = manager.gameStore.getFavoredGames(type);
        (new MessageSender(callback, 0x20003)).send(list, 0, 0);
    }
}
