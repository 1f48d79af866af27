/*
 * Describes a request; RequestManager treats type 1 as posted params, 2 as an uploaded file path
 * and 3 as a raw body.
 */
package unnamed;

public interface RequestData {
	public byte getType();
	public String getPath();
	public String getParams();
	public byte[] getBody();
}
