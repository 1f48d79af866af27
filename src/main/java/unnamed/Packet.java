/*
 * Defines a message as a one-byte type plus a byte payload.
 */
package unnamed;

public interface Packet {
	public byte getType();
	public byte[] getPayload();
}
