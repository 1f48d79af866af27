/*
 * Pairs a type byte with a string value and encodes the value through CoreUtil.utf8Bytes each time
 * getPayload is called.
 */
package unnamed;

/**
 * A stored string in UTF-8; null is stored as empty.
 */
public class StringField implements Packet {
    private final byte type;
    private final String value;

    public StringField(byte type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public byte[] getPayload() {
        // Null is swapped for an empty string, so utf8Bytes never receives null.
        return CoreUtil.utf8Bytes(value == null ? "" : value);
    }
}
