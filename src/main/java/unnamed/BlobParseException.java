/*
 * Checked exception carrying nothing beyond an optional message.
 */
package unnamed;

public class BlobParseException extends Exception {
    public BlobParseException() {
        super();
    }

    public BlobParseException(String message) {
        super(message);
    }
}
