/*
 * Posts the user id and feedback text as a JSON body to a path carrying getSignedParams() as sig,
 * and turns any response into an empty Object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Sends the user's feedback text to feedback/submit.
 */
public class FeedbackRequest extends BaseRequest
{
	private String content;

	public FeedbackRequest(ResultCallback callback, String content)
	{
		super(callback, 24);
		this.content = content;
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] data)
	{
		// Whatever bytes come back, the result is a fresh Object, so success carries no data.
		return new Object();
	}

	@Override
	public String getPath()
	{
		return "feedback/submit?sig=" + getSignedParams();
	}

	@Override
	protected String buildParams()
	{
		try
		{
			// JSONStringer escapes the text, so quotes or newlines in the feedback still give
			// valid JSON.
			return new JSONStringer().object().key("userId").value(AppConfigs.getUserId())
					.key("content").value(content).endObject().toString();
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "getPostData", e);
			// Null when the JSON cannot be built.
			return null;
		}
	}
}
