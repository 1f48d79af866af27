/*
 * Holds the app's configuration and signed-in user state in one process-wide instance. The
 * constructor stores itself in the static instance field and reads build-wide values from the
 * bundled c.json asset into static fields. It then calls load and builds the user-agent string.
 * Every static accessor goes through instance, so the constructor must run first. Login choice and
 * activation are kept in SharedPrefs. Enabled flag, config JSON, user id and account are the
 * entries exchanged through collectEntries and onDataReceived under ids 1 to 4.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import fentario.h5.CoreApp;
import fentario.h5.core.INeedMyConstructors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppConfigs extends LocalStorageBase implements INeedMyConstructors
{
  /**
   * Set by the latest constructor call; each static getter dereferences it, so calling one before
   * construction throws NullPointerException.
   */
  private static AppConfigs instance = null;
  private String appName = null;
  private boolean enabled = false;
  private String configJson;
  private UserInfo configObject;
  private int userId = 0;
  private String accountId = "";
  private static String sourceTag = "";
  private static String splashIcon = "";
  private static String splashLayout = "";
  private static String hockeyKey ="";
  private String userAgent;

  public AppConfigs(Context context)
  {
    instance = this;
    appName = context.getResources().getString(R.string.app_name);
    // The asset values are static, so normally only the first construction in a process reads
    // c.json; if source_tag comes back empty or missing, each later construction reads the asset
    // again.
    if (null == sourceTag || sourceTag.length() == 0)
    {
      AssetManager am = context.getAssets();
      InputStream input = null;
      try
      {
        input = am.open("c.json");
        byte[] buffer = new byte[0];
        int bytesRead;
        byte[] tmp = new byte[128];
        // The buffer grows by exactly bytesRead per chunk: 300 bytes arrive as 128, 128 and 44 and
        // end in a 300-byte array after three copies.
        while ((bytesRead = input.read(tmp, 0, tmp.length)) != -1)
        {
          buffer = Arrays.copyOf(buffer, buffer.length + bytesRead);
          System.arraycopy(tmp, 0, buffer, buffer.length - bytesRead, bytesRead);
        }
        String assetjs = CoreUtil.decodeBytes(buffer);
        
        JSONObject config = new JSONObject(assetjs);
        sourceTag = config.optString("source_tag", "");
        splashIcon = config.optString("splash_icon", "");
        splashLayout = config.optString("splash_layout", "");
        hockeyKey = config.optString("hockey_key", "");
      }
      catch (Exception e)
      {
        // A missing asset or bad JSON is only printed, so the four static values keep what they
        // held before, which is empty on first run.
        e.printStackTrace();
      }
      finally
      {
        if(input!=null)
        {
          try
          {
            input.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }
    // instance was assigned at the top, which buildUserAgent relies on when it writes
    // instance.userAgent.
    load(context);
    buildUserAgent();
  }

  public static String getUserAgent()
  {
    return instance.userAgent;
  }
  
  /**
   * Replaces the config in memory only and resets enabled, so isConfigValid stays false until
   * setEnabled(true), which also persists. A null config stores an empty string and a null object.
   */
  public static synchronized void updateConfig(int userId, String acc, JSONObject config)
  {
    instance.configJson = config == null ? "" : config.toString();
    instance.configObject = config == null ? null : new UserInfo(config);
    instance.userId = userId;
    instance.accountId = acc;
    instance.enabled = false;
  }
  
  /**
   * Account login and device login exclude each other: a non-null account clears the device flag,
   * and a true device flag stores a null account. The mutual calls stop after one step because
   * saveDeviceLogin(false) and saveAccountLogin(null) make no further call.
   */
  public static void saveAccountLogin(String acc)
  {
    SharedPrefs.putString(CoreApp.getInstance(), "_configs_account_login", acc);
    if (acc != null)
      saveDeviceLogin(false);
  }

  public static void setEnabled(boolean enabled)
  {
    instance.enabled = enabled;
    // Persists the whole state, including fields last changed by updateConfig.
    instance.save(CoreApp.getInstance());
  }

  public static void saveDeviceLogin(boolean flag)
  {
    SharedPrefs.put(CoreApp.getInstance(), "_configs_device_login", flag);
    if (flag)
      saveAccountLogin(null);
  }

  /**
   * Valid only when enabled, with a nonzero user id and a non-empty account.
   */
  public static boolean isConfigValid()
  {
    return instance.enabled && instance.userId != 0 && !CoreUtil.isNullOrEmpty(instance.accountId);
  }

  public static int getUserId()
  {
    return instance.userId;
  }

  public static UserInfo getConfig()
  {
    return instance.configObject;
  }

  public static String getAccountId()
  {
    return instance.accountId;
  }

  public static boolean isDeviceLogin()
  {
    return SharedPrefs.getBoolean(CoreApp.getInstance(), "_configs_device_login", false);
  }

  public static boolean hasAccountLogin()
  {
    // Any stored non-null string counts, including an empty one.
    return SharedPrefs.getString(CoreApp.getInstance(), "_configs_account_login", null) != null;
  }

  public static String getAccountLogin()
  {
    return SharedPrefs.getString(CoreApp.getInstance(), "_configs_account_login", null);
  }

  public static boolean isActivated()
  {
    return SharedPrefs.getBoolean(CoreApp.getInstance(), "_configs_c_activited", false);
  }

  public static void markActivated()
  {
    SharedPrefs.put(CoreApp.getInstance(), "_configs_c_activited", true);
  }

  public static final String getSourceTag()
  {
    return sourceTag;
  }

  public static final String getSplashIcon()
  {
    return splashIcon;
  }

  public static final String getSplashLayout()
  {
    return splashLayout;
  }
  
  public static final String getHockeyKey()
  {
    return hockeyKey;
  }
  // private
  private static void buildUserAgent()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Encoding/").append("UTF-8");
    buffer.append(' ').append("Lang/").append(Locale.getDefault().getLanguage());
    buffer.append(' ').append("Locale/").append(Locale.getDefault().toString());
    buffer.append(' ').append("Caps/").append(2);
    buffer.append(' ').append("PI/").append(CoreApp.getDeviceIdentifier());
    String brand = android.os.Build.MANUFACTURER.replaceAll(" ", "_");
    buffer.append(' ').append("DeviceBrand/").append(brand);
    String model = android.os.Build.MODEL.replaceAll(" ", "_");
    buffer.append(' ').append("DeviceModel/").append(model);
    buffer.append(' ').append("DeviceVersion/").append(Build.VERSION.SDK_INT);
    buffer.append(' ').append("ClientType/").append("CAndroid");
    buffer.append(' ').append("ClientBuild/").append(CoreApp.getVersionName());
    // append the source tag if set
    String source = getSourceTag();
    if (!CoreUtil.isNullOrEmpty(source))
    {
      buffer.append(' ').append("Source/").append(source);
    }
    instance.userAgent = buffer.toString();
  }

  @Override
  protected void onDataReceived(byte field, byte[] value)
  {
    switch (field)
    {
      case 1:
        enabled = value[0] != 0;
        break;
      case 2:
        configJson = CoreUtil.decodeBytes(value);
        try
        {
          configObject = new UserInfo(new JSONObject(configJson));
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        break;
      case 3:
        userId = CoreUtil.bytesToInt(value);
        break;
      case 4:
        accountId = CoreUtil.decodeBytes(value);
        break;
    }
  }

  @Override
  protected void collectEntries(ArrayList fields)
  {
    // Field ids must match the cases in onDataReceived: 1 enabled, 2 config JSON, 3 user id, 4
    // account.
    fields.add(new ByteField((byte) 1, enabled));
    // The user id is written as a blob and read back in onDataReceived with bytesToInt.
    fields.add(new BlobField((byte) 3, userId));
    fields.add(new StringField((byte) 4, accountId));
    fields.add(new StringField((byte) 2, configJson));
  }

  @Override
  protected final String getFileName()
  {
    return "FentarioPKConfigs.bin";
  }
  
}
