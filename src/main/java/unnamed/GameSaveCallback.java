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
    public void onEvent(int i, int j, int k, Object obj)
    {
    	manager.gameStore.insertOrUpdateGame(game);
    }
}
