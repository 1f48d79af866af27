/*
 * Posts the current user id to the clear-history endpoint and ignores the reply body.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONStringer;

public class ClearHistoryRequest extends BaseRequest
{

	public ClearHistoryRequest(ResultCallback callback)
	{
		super(callback, 11);
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		// Returns a fresh Object whatever the reply holds.
		return new Object();
	}

	@Override
	public String getPath()
	{
		return "userGame/clearHistory?sig=" + getSignedParams();
	}

	@Override
	public String buildParams()
	{
		String params = null;
		try
		{
			JSONStringer js = new JSONStringer();
			js.object().key("userId").value(AppConfigs.getUserId());
			js.endObject();
			params = js.toString();
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "getPostData", e);
		}
		
		// Null when JSONException is thrown.
		return params;
	}

}
