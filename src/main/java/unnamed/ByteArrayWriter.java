package unnamed;

import java.io.ByteArrayOutputStream;

public class ByteArrayWriter extends ByteArrayOutputStream {

	/**
	 * Creates a new instance of this class with default size.
	 */
	public ByteArrayWriter() {
		super();
	}

	/**
	 * Creates a new instance of this class with specified size.
	 */
	public ByteArrayWriter(int size) {
		super(size);
	}

	/**
	 * Writes the low 16 bits big-endian and drops higher bits; 300 becomes 0x01, 0x2C, which
	 * ByteArrayReader.readShort reads back.
	 */
	public void writeShort(int value) {
		this.write((byte) ((value >> 8) & 0x00ff));
		this.write((byte) (value & 0x00ff));
	}
}
