/*
 * Callback that writes one downloaded game into the manager's store, inserting it or updating its
 * existing row.
 */
package unnamed;

class GameSaveCallback
    implements CoreEventListener
{
	final GameInfo game;
	final GameManager manager;
    
    GameSaveCallback(GameManager gamemanager, GameInfo gameinfo){
    	manager = gamemanager;
    	game = gameinfo;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
    	manager.gameStore.insertOrUpdateGame(game);
    }
}
