/*
 * Static network queries: APN and proxy details, whether a connection is up, and whether it is
 * Wi-Fi or mobile.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import fentario.h5.CoreApp;

public class NetworkUtils
{
  private final static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
  public static class ApnInfo
  {
    public String name;
    public String apn;
    public String proxyHost;
    public int proxyPort;

    ApnInfo()
    {
    }
  }
  public static ApnInfo getApnInfo(Context context)
  {
    // Fallback chain for the APN: preferred APN row, then the active network's extra info, then
    // the operator name, then "N/A".
    ApnInfo result = new ApnInfo();
    Cursor c = null;
    try
    {
      c = context.getContentResolver().query(
          preferApnUri,
          new String[] { "name", "apn", "proxy", "port" }, null, null, null);
    }
    catch (Exception ex)
    {
      // ignored, fall back to the checks below
    }
    if (c != null)
    {
      c.moveToFirst();

      if (!c.isAfterLast())
      {
        // Only the first row is read; null columns become empty strings.
        result.name = c.getString(0) == null ? "" : c.getString(0).trim();
        result.apn = c.getString(1) == null ? "" : c.getString(1).trim();
      }
      c.close();
    }
    
    if (TextUtils.isEmpty(result.apn))
    {
      NetworkInfo nw = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (nw != null) result.apn = nw.getExtraInfo();
    }
    if (TextUtils.isEmpty(result.apn))
    {
      result.apn = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
    
    // in case not set
    if (TextUtils.isEmpty(result.apn))
    {
      // The name is overwritten too, even if the APN row supplied one.
      result.name = "N/A";
      result.apn = "N/A";
    }
    
    // get default proxy
    result.proxyHost = android.net.Proxy.getDefaultHost();
    result.proxyHost = TextUtils.isEmpty(result.proxyHost) ? "" : result.proxyHost;
    result.proxyPort = android.net.Proxy.getDefaultPort();
    // A non-positive port, as returned when no proxy is set, becomes 80.
    result.proxyPort = result.proxyPort > 0 ? result.proxyPort : 80;
    
    return result;
  }

  public static boolean isNetworkConnected()
  {
    ConnectivityManager connectivityManager = (ConnectivityManager) CoreApp.getInstance().getSystemService(
        Context.CONNECTIVITY_SERVICE);
    // Uses the application context, so no caller context is needed.
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public enum NetworkType
  {
    NOTHING, MOBILE, WIFI
  };

  public static NetworkType getNetworkType(Context context)
  {
    NetworkInfo nw = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    NetworkType type = NetworkType.NOTHING;
    // Types other than Wi-Fi and mobile map to NOTHING, the same as having no network.
    if (nw != null && nw.getType() == ConnectivityManager.TYPE_WIFI)
    {
      type = NetworkType.WIFI;
    }
    else if (nw != null && nw.getType() == ConnectivityManager.TYPE_MOBILE)
    {
      type = NetworkType.MOBILE;
    }
    return type;
  }
}
