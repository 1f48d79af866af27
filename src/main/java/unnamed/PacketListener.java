/*
 * Callback that receives a packet's type byte and its data bytes.
 */
package unnamed;

public interface PacketListener {
	public void onPacket(byte type, byte[] data);
}
