/*
 * Callback that reads every favoured game id from the manager's store and posts the set to the
 * wrapped listener with code 0x20004; the incoming event arguments are ignored.
 */
package unnamed;

import java.util.Set;

class AllGamesCallback
    implements CoreEventListener
{
	final GameManager manager;
	final CoreEventListener callback;

    AllGamesCallback(GameManager gamemanager, CoreEventListener coreeventlistener){
    	manager = gamemanager;
    	callback = coreeventlistener;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
        Set set = manager.gameStore.queryAllFavorGameIds();
        (new MessageSender(callback, 0x20004)).send(set);
    }
}
