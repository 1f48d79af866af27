/*
 * Packet whose payload is its int turned into bytes by CoreUtil.intToBytes.
 */
package unnamed;

/**
 * A stored int, four bytes big-endian.
 */
public class BlobField implements Packet {
    private final byte type;
    private final int value;

    public BlobField(byte type, int value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public byte[] getPayload() {
        // The bytes are built on each call, not kept.
        return CoreUtil.intToBytes(value);
    }
}
