/*
 * Forwards the server's version info to the upgrade presenter as message 8192, which stores it as
 * the pending upgrade.
 */
package unnamed;

class UpgradeCheckCallback implements ServerConfig.VersionInfoCallback {
    final UpgradePresenter presenter;

    UpgradeCheckCallback( UpgradePresenter presenter ) {
        this.presenter = presenter;
    }

    @Override
    public void onResult( ServerConfig.VersionInfo info ) {
        MessageSender sender = new MessageSender( this.presenter, 8192 );
        sender.send( info );
    }
}
