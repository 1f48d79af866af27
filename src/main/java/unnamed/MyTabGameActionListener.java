/*
 * Answers the favourites adapter's item menu. Delete asks for confirmation first, and only the red
 * delete button carries DeleteConfirmListener. Share opens a ShareDialog on the favourite channel
 * with the game and its description.
 */
package unnamed;

class MyTabGameActionListener implements FavorGameAdapter.FavorMenuListener {

    final MyTab tab;

    MyTabGameActionListener(MyTab tab) {
        this.tab = tab;
    }

    @Override
    public void onDeleteClick(GameInfo game) {
        new ConfirmDialog2.Builder(tab.activity)
            .setTitle(R.string.delete_comfirm)
            .setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
            .setRightStyle(ConfirmDialog2.ButtonStyle.RED)
            .setLeftText(R.string.cancel)
            .setRightText(R.string.delete)
            .setRightListener(new DeleteConfirmListener(this, game))
            .create().show();
    }

    @Override
    public void onShareClick(GameInfo game) {
        ShareDialog.ShareContent content = new ShareDialog.ShareContent(game, game.getDescription());
        new ShareDialog(tab.activity, content, ShareDialog.ShareChannel.FAVOURITE).show();
    }

}
