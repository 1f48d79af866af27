/*
 * Adapts the reader's per-packet callback to the owner's onDataReceived, logging and swallowing
 * exceptions so a failure on one packet does not propagate into CoreUtil.readEntries.
 */
package unnamed;

class LocalStorageCallback implements PacketListener {
  final LocalStorageBase owner;

  LocalStorageCallback(final LocalStorageBase pthis) {
    owner = pthis;
  }

  @Override
  public void onPacket(final byte dataType, final byte[] data) {
    try {
      owner.onDataReceived(dataType, data);
    } catch (Exception e) {
      Logger2.logDebug("LocalStorage", e.getMessage());
    }
  }
}
