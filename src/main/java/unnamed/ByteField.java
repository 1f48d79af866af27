/*
 * Packet whose payload is a single byte built from a boolean.
 */
package unnamed;

/**
 * A stored flag: one byte, 1 or 0.
 */
public class ByteField implements Packet {
    private final byte type;
    private final boolean value;

    public ByteField(byte type, boolean value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public byte[] getPayload() {
        // A new array is built on each call, so changing it cannot affect this field.
        return new byte[] {(byte) (value ? 1 : 0)};
    }
}
