/*
 * Immutable record of a failed request holding its id, url, error and tag; only id and error have
 * getters, so url and tag are never read back.
 */
package unnamed;

/**
 * Sent as message 151 when a request fails before it gets a response.
 */
public class CancelMessage {
    private final int id;
    private final String url;
    private final Exception error;
    private final Object tag;

    public CancelMessage(int id, String url, Exception error, Object tag) {
        this.id = id;
        this.url = url;
        this.error = error;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public Exception getError() {
        return error;
    }
}
