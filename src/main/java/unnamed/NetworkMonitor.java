/*
 * Registers a connectivity broadcast receiver in init and, on every broadcast, fires event 196609
 * through AbstractCoreManager's fireEvent with the type NetworkUtils reports for the receiving
 * context; addListener subscribes to that event. getNetworkType instead reads the active network
 * from the context stored by init. Calls go init, then release with the same context to
 * unregister, then shutdown, after which getNetworkType always returns NONE.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Watches the device's connectivity. Each change fires 196609 with the NetworkUtils.NetworkType
 * now in use.
 */
public class NetworkMonitor extends AbstractCoreManager
{
    public enum NetworkType
    {
        NONE, WIFI, _2G, _3G, _4G
    }

    private Context context;
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            fireEvent(196609, NetworkUtils.getNetworkType(ctx));
        }
    };

    @Override
    public int getModuleId()
    {
        return 0x30000;
    }

    public void init(Context context)
    {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void release(Context context)
    {
        // Unregistering a receiver that isn't registered throws, so release must follow init and
        // be called once.
        context.unregisterReceiver(receiver);
    }

    public void shutdown()
    {
        context = null;
    }

    /** Listens to the connectivity changes. */
    public void addListener(DispatchListener listener)
    {
        addListener(196609, listener);
    }

    public NetworkType getNetworkType()
    {
        NetworkInfo info = context == null ? null
            : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as NONE.
        if (info == null || !info.isConnected())
        {
            return NetworkType.NONE;
        }
        // Every non-mobile type, Ethernet included, reports as WIFI.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE)
        {
            return NetworkType.WIFI;
        }
        switch (info.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType._4G;
            // Subtypes not listed, UNKNOWN included, fall to _3G, e.g. HSPA; only LTE gives _4G.
            default:
                return NetworkType._3G;
        }
    }
}
