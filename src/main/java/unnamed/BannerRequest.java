/*
 * Fetches the banner list and keeps the raw reply on disk so it can be shown before a fresh fetch.
 * parse and loadCachedBanners both go through parseBanners. The request's sign is sent to the
 * server and compared with the reply's sign to decide whether the cache file must be rewritten.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONStringer;

class BannerRequest extends BaseRequest
{
	/**
	 * Never assigned in this class, so pn and sz are left out of every request body.
	 */
	private int pageNo = 0;
	private int pageSize = 0;
	public CoreEventListener listener;
	private String sign;
	
	public BannerRequest(ResultCallback callback, String sign, 
			CoreEventListener listener)
	{
		super(callback, 20);
		this.sign = sign;
		this.listener = listener;
	}
	
	private static BannerList parseBanners(byte[] data, String sign, boolean shouldCache)
	{
		String content = CoreUtil.decodeBytes(data);
		Logger2.logInfo("RequestGetBanners", content);
		BannerList bannerList = new BannerList(content);
		// Writes only when caching is asked for and the reply's sign differs from the one sent, or
		// none was sent; an unchanged sign leaves the file as it is.
		if (shouldCache && (sign == null || !sign.equals(bannerList.sign)))
		{
			Logger2.logInfo("RequestGetBanners", "writeBinFile = " + content);
			CacheFiles.saveBin("banner/getBanners?", data);
		}
		return bannerList;
	}
	
	public static BannerList loadCachedBanners()
	{
		byte[] data = CacheFiles.loadBin("banner/getBanners?");
		// Null sign and shouldCache false, so reading the cache never writes it back.
		return parseBanners(data, null, false);
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		return parseBanners(content, sign, true);
	}

	@Override
	public String getPath()
	{
		// Signed with RequestManager.hashWithToken over getParams instead of getSignedParams.
		return "banner/getBanners?sig=" + RequestManager.hashWithToken(getParams());
	}

	@Override
	public String buildParams()
	{
		String params = null;
		try
		{
			JSONStringer js = new JSONStringer();
			js.object();
			js.key("userId").value(AppConfigs.getUserId());
			if (pageNo != 0)
			{
				js.key("pn").value(pageNo);
			}
			if (pageSize != 0)
			{
				js.key("sz").value(pageSize);
			}
			js.key("sign").value(sign);
			js.endObject();
			Logger2.logInfo("RequestGetBanners", "getPostData " + js.toString());
			params = js.toString();
		}
		catch (JSONException e)
		{
			Logger2.logError("RequestGetBanners", "getPostData", e);
		}
		return params;
	}

}
