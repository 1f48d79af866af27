/*
 * Reads big-endian values from an in-memory byte array and turns a short or exhausted array into
 * BlobParseException. readBlock reads a two-byte length and then exactly that many bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ByteArrayReader extends ByteArrayInputStream {
	public ByteArrayReader(byte[] buf) {
		super(buf);
	}

	public int readShort() throws BlobParseException {
		// Example: bytes 0x01 0x2C give (1 << 8) | 44 = 300; readByte returns 0 to 255, so the
		// result stays within 0 to 65535.
		int result = this.readByte() << 8;
		result |= this.readByte() & 0xff;
		return result;
	}

	public void readFully(byte[] buf, int offset, int len) throws BlobParseException {
		if (buf == null || offset > buf.length) {
			throw new BlobParseException();
		}

		int count = this.read(buf, offset, len);
		// read returns fewer bytes when the array runs out, so a partial read fails just as the
		// end of stream does.
		if (count == -1 || count != len) {
			throw new BlobParseException();
		}
	}

	public byte[] readBytes(int len) throws BlobParseException {
		byte[] buf = null;
		// A length of 0 or less returns null, not an empty array.
		if (len > 0) {
			buf = new byte[len];
			this.readFully(buf, 0, len);
		}
		return buf;
	}

	public int readByte() throws BlobParseException {
		int result = this.read();
		if (result == -1) {
			throw new BlobParseException("the end of the stream has been reached.");
		}

		return result;
	}

	public byte[] readBlock() throws BlobParseException {
		return this.readBytes(readShort());
	}

	public void closeQuietly() {
		try {
			this.close();
		} catch (IOException e) {
		}
	}
}
