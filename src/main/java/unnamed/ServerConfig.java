/*
 * Singleton holding server-provided configuration: domain URLs, a browser path and version info.
 * start or requestConfigs sends a ConfigFetcher when the saved configs are older than twelve
 * hours. The reply reaches onResult, and parseConfigs dispatches each returned setting to
 * GeneralConfigHandler, which writes preferences and re-resolves domains, or to
 * VersionInfoHandler. It then saves the merged reqSettings list and a timestamp, and that list
 * becomes the body of the next fetch. The static domain getters resolve lazily through
 * refreshDomains and read the instance field, so getInstance must run first.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import fentario.h5.CoreApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Acts as the ResultCallback of its own ConfigFetcher requests; both onResult overloads end in
 * parseConfigs.
 */
public class ServerConfig implements ResultCallback {
  /**
   * Called at most once per instance, guarded by notified, either from start when saved configs
   * already exist or after the first parse finishes.
   */
  public static interface DoneCallback {
    void onDone();
  }

  /**
   * Receives versionInfo, which stays null until a checkversion setting has been parsed.
   */
  public static interface VersionInfoCallback {
    void onResult(final VersionInfo info);
  }

  public static class VersionInfo implements Serializable {
    private int status;
    private String version;
    private String url;
    private String description;

    /**
     * Missing fields fall back to defaults: status 0, version the installed app's version name,
     * url and description empty.
     */
    public VersionInfo(final JSONObject data) {
      status = data.optInt("status", 0);
      version = data.optString("version", CoreApp.getVersionName());
      url = data.optString("url", "");
      description = data.optString("description", "");
    }

    public int getStatus() {
      return status;
    }

    public String getVersion() {
      return version;
    }

    public String getUrl() {
      return url;
    }

    public String getDescription() {
      return description;
    }
  }

  static class GeneralConfigHandler {
    /**
     * Copies the general setting's fields into the _server_configs preferences, one commit per
     * key; absent fields are stored as 0 or an empty string, overwriting earlier values.
     */
    public static void handle(final JSONObject config) {

      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE,
          SettingEntry.PRE_HTTP_TIMEOUT_SECONDS, config.optInt("httpTimeoutInterval"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_API_MULTI_DOMAIN,
          config.optString("apiDomainNameMultiple"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_PHOTO_MULTI_DOMAIN,
          config.optString("photoDomainNameMultiple"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_GAMEPLAY_MULTI_DOMAIN,
          config.optString("gamePlayDomainNameMultiple"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_GAMEDOWNLOAD_MULTI_DOMAIN,
          config.optString("gameDownloadDomainNameMultiple"));

      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_API_MULTI_DOMAIN_SSL,
          config.optString("apiDomainNameMultiple_SSL"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_PHOTO_MULTI_DOMAIN_SSL,
          config.optString("photoDomainNameMultiple_SSL"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_GAMEPLAY_MULTI_DOMAIN_SSL,
          config.optString("gamePlayDomainNameMultiple_SSL"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_GAMEDOWNLOAD_MULTI_DOMAIN_SSL,
          config.optString("gameDownloadDomainNameMultiple_SSL"));

      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_WRITE_API_INTERVAL_SECONDS,
          config.optInt("writeReadApiInterval"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_ARCHIVE_UPPER_LIMIT_LINES,
          config.optInt("archiveUpperLimit"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_VERSION,
          config.optString("version"));
      SharedPrefs.put(CoreApp.getInstance(), SettingEntry.SETTING_FILE, SettingEntry.PRE_BROWSER_PATH,
          config.optString("browserCoreAndroid"));

      // Clearing the caches is needed because refreshDomains keeps any non-empty cached value that
      // differs from the resource default, so without this the new domains would not take effect.
      instance.apiDomainUrl = null;
      instance.gamePlayUrl = null;
      instance.photoDomainUrl = null;
      instance.gameDownloadUrl = null;
      instance.browserCorePath = null;
      instance.refreshDomains();
    }
  }

  static class VersionInfoHandler {
    public static void handle(final JSONObject config) {
      // Replaces the instance's version info; this relies on instance already having been created
      // by getInstance.
      instance.versionInfo = new VersionInfo(config);
    }
  }

  /**
   * Inner rather than static so getPath reads the serverConfigsUrl that start sets on the outer
   * instance.
   */
  class ConfigFetcher extends BaseRequest {

    public ConfigFetcher(ResultCallback listener) {
      super(listener, 3);
    }

    @Override
    public byte getType() {
      return 7;
    }

    @Override
    public Object parse(byte[] data) {
      // Returns the decoded text unparsed; onResult(Object) casts it to String and parseConfigs
      // turns it into JSON.
      String jsonString = CoreUtil.decodeBytes(data);
      Logger2.logInfo(className, "result ");
      return jsonString;
    }

    @Override
    public String getPath() {
      return serverConfigsUrl;
    }

    @Override
    public String buildParams() {
      // The request body is the reqSettings list saved by the last parse, so the server sees each
      // known settingId with its stored version.
      String savedSettings = getSavedConfigs();

      // With nothing saved, as on a first run, an empty list {"reqSettings":[]} is sent instead.
      if (CoreUtil.isNullOrEmpty(savedSettings)) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
          jsonStringer.object();

          jsonStringer.key("reqSettings").array();
          jsonStringer.endArray();

          jsonStringer.endObject();
        } catch (JSONException e) {
          e.printStackTrace();
        }

        savedSettings = jsonStringer.toString();
      }
      Logger2.logInfo(className, "get ServerConfigs ");
      return savedSettings;
    }
  }

  /**
   * Serves two roles: a holder for the preference key names, and one element of the reqSettings
   * list. equals and hashCode use settingId only, so List.remove drops the entry with the same id
   * whatever its version.
   */
  class SettingEntry {
    static final String SETTING_FILE = "_server_configs";
    static final String PRE_HTTP_TIMEOUT_SECONDS = "generalhttpTimeoutInterval";
    static final String PRE_API_MULTI_DOMAIN = "generalapiDomainNameMultiple";
    static final String PRE_PHOTO_MULTI_DOMAIN = "generalphotoDomainNameMultiple";
    static final String PRE_GAMEPLAY_MULTI_DOMAIN = "generalgamePlayDomainNameMultiple";
    static final String PRE_GAMEDOWNLOAD_MULTI_DOMAIN = "generalgameDownloadDomainNameMultiple";
    static final String PRE_API_MULTI_DOMAIN_SSL = "generalapiDomainNameMultiple_SSL";
    static final String PRE_PHOTO_MULTI_DOMAIN_SSL = "generalphotoDomainNameMultiple_SSL";
    static final String PRE_GAMEPLAY_MULTI_DOMAIN_SSL = "generalgamePlayDomainNameMultiple_SSL";
    static final String PRE_GAMEDOWNLOAD_MULTI_DOMAIN_SSL = "generalgameDownloadDomainNameMultiple_SSL";
    static final String PRE_WRITE_API_INTERVAL_SECONDS = "generalwriteReadApiInterval";
    static final String PRE_ARCHIVE_UPPER_LIMIT_LINES = "generalarchiveUpperLimit";
    static final String PRE_VERSION = "generalversion";
    static final String PRE_BROWSER_PATH = "generalbrowserCoreAndroid";

    /**
     * Stays 0 in this class; written out as isForce with each saved entry.
     */
    int isForce = 0;

    String settingId;

    String version;

    public SettingEntry(String id, String verise) {
      this.settingId = id;
      this.version = verise;
    }

    @Override
    public boolean equals(Object object) {
      return object instanceof SettingEntry ? settingId.equals(((SettingEntry) object).settingId) : false;
    }

    @Override
    public int hashCode() {
      return this.settingId.hashCode();
    }
  }

  /**
   * Created lazily by getInstance; the handlers and static getters dereference it directly.
   */
  private static ServerConfig instance = null;

  private VersionInfo versionInfo;

  private DoneCallback doneCallback = null;

  private VersionInfoCallback requestListener = null;

  /**
   * Set after the first onDone so later parses do not call the callback again.
   */
  private boolean notified = false;

  /**
   * Resource defaults loaded by the constructor; refreshDomains falls back to them and compares
   * cached values against them.
   */
  private static String apiDomain, photoDomain, gameDownloadDomain, gamePlayDomain;

  private static String browserCoreAndroid;

  /**
   * Twelve hours in milliseconds: 1000 × 60 × 60 × 24 / 2 = 43,200,000.
   */
  private static final long UPDATE_TIME_INTERVAL = 1000 * 60 * 60 * 24 / 2;

  private static final String CONFIGS_SAVE_TIME = "KEY_SERVER_CONFIGS_SAVE_TIME";

  /**
   * Same name as SettingEntry.SETTING_FILE, so general values, the saved list and its timestamp
   * share one preferences file.
   */
  private static final String SETTING_FILE = "_server_configs";

  /**
   * Key of the saved reqSettings JSON inside that file.
   */
  private static final String CONFIGS_VALUE = "_server_configs";

  /**
   * Cached resolved URLs: null until refreshDomains runs, then the first ;-separated entry ending
   * in /.
   */
  private String apiDomainUrl, photoDomainUrl, gamePlayUrl, gameDownloadUrl;

  private String browserCorePath;

  private String serverConfigsUrl;

  private ServerConfig() {
    apiDomain = CoreApp.getInstance().getString(R.string.apiDomainName);
    photoDomain = CoreApp.getInstance().getString(R.string.photoDomainName);
    gameDownloadDomain = CoreApp.getInstance().getString(R.string.gameDownloadDomainName);
    gamePlayDomain = CoreApp.getInstance().getString(R.string.gamePlayDomainName);
    browserCoreAndroid = CoreApp.getInstance().getString(R.string.browserCoreAndroid);

    apiDomainUrl = null;
    photoDomainUrl = null;
    gameDownloadUrl = null;
    gamePlayUrl = null;
    browserCorePath = null;
  }

  public static ServerConfig getInstance() {
    if (instance == null) {
      instance = new ServerConfig();
    }
    return instance;
  }

  /**
   * Merges the saved request list with the settings in a server reply, applies each setting, then
   * saves the merged list and the current time.
   */
  private void parseConfigs(String data) {

    try {
      // Null or empty data, as sent by the error callback, skips parsing, but the finally block
      // still calls notifyDone.
      if (CoreUtil.isNullOrEmpty(data)) {
        Logger2.logInfo("ServerConfigs", "set null data");
      } else {
        JSONObject serverSettings = new JSONObject(data);

        List<SettingEntry> serverSupportedSettings = new ArrayList<ServerConfig.SettingEntry>();

        // Starts from the previously saved entries, so settings the server omits this time are
        // kept and sent again with the next fetch.
        String savedSetting = getSavedConfigs();
        if (!CoreUtil.isNullOrEmpty(savedSetting)) {
          JSONObject obj = new JSONObject(savedSetting);
          JSONArray array = obj.optJSONArray("reqSettings");
          // A saved object without reqSettings leaves array null; the resulting
          // NullPointerException is caught below and nothing is saved.
          for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            serverSupportedSettings.add(new SettingEntry(o.optString("settingId"), o.optString("version")));
          }
        }

        JSONArray settings = serverSettings.optJSONArray("settings");

        // Likewise a reply without settings ends in the caught NullPointerException, leaving the
        // old list and timestamp in place.
        for (int i = 0; i < settings.length(); i++) {
          JSONObject setting = settings.optJSONObject(i);

          String settingId = setting.optString("settingId");
          String version = setting.optString("version");
          SettingEntry newEntry = new SettingEntry(settingId, version);
          // Remove then add replaces by settingId and moves the entry to the end: saved [general
          // v1, checkversion v2] plus reply general v3 gives [checkversion v2, general v3].
          serverSupportedSettings.remove(newEntry);
          serverSupportedSettings.add(newEntry);

          if (settingId.equals("general")) {
            GeneralConfigHandler.handle(setting);
          } else if (settingId.equals("checkversion")) {
            VersionInfoHandler.handle(setting);
            // The checkversion entry is saved with the installed version name instead of the
            // reply's version; newEntry is already in the list, so this change is what gets
            // written.
            newEntry.version = CoreApp.getVersionName();
          }
        }

        JSONStringer jsonStringer = new JSONStringer();
        jsonStringer.object();

        jsonStringer.key("reqSettings").array();
        for (SettingEntry entry : serverSupportedSettings) {
          jsonStringer.object();

          jsonStringer.key("settingId").value(entry.settingId);
          jsonStringer.key("isForce").value(entry.isForce);
          jsonStringer.key("version").value(entry.version);

          jsonStringer.endObject();
        }
        jsonStringer.endArray();

        jsonStringer.endObject();

        String result = jsonStringer.toString();
        // Saving the timestamp resets isStale, so no further fetch is sent for twelve hours.
        SharedPrefs.put(CoreApp.getInstance(), SETTING_FILE, CONFIGS_VALUE, result);
        SharedPrefs.put(CoreApp.getInstance(), SETTING_FILE, CONFIGS_SAVE_TIME, System.currentTimeMillis());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } finally {
      // Runs in finally so the start callback fires even when data is empty or the JSON is
      // malformed.
      notifyDone();
    }
  }

  public static String getApiDomain() {
    // Reads the static instance without creating it, so getInstance must have run before any of
    // these getters.
    if (CoreUtil.isNullOrEmpty(instance.apiDomainUrl)) {
      instance.refreshDomains();
    }
    return instance.apiDomainUrl;
  }

  public static String getPhotoDomain() {
    if (CoreUtil.isNullOrEmpty(instance.photoDomainUrl)) {
      instance.refreshDomains();
    }
    return instance.photoDomainUrl;
  }

  public static String getGamePlayDomain() {
    if (CoreUtil.isNullOrEmpty(instance.gamePlayUrl)) {
      instance.refreshDomains();
    }
    return instance.gamePlayUrl;
  }

  public static String getGameDownloadDomain() {
    if (CoreUtil.isNullOrEmpty(instance.gameDownloadUrl)) {
      instance.refreshDomains();
    }
    return instance.gameDownloadUrl;
  }

  public static String getApiBrowserUrl() {
    if (CoreUtil.isNullOrEmpty(instance.apiDomainUrl)) {
      instance.refreshDomains();
    }
    // The API base ends in / and browserCorePath has no leading /, so base "x/" with stored path
    // "/p" gives "x/p"; an empty path yields the base alone.
    return instance.apiDomainUrl + instance.browserCorePath;
  }

  private void notifyDone() {
    // Does nothing before start sets a callback, and nothing after the first completed call.
    if (!notified && doneCallback != null) {
      doneCallback.onDone();
      notified = true;
    }
  }

  /**
   * For each URL, recomputes only when the cache is empty or equals the raw default. It tries the
   * SSL preference, then the plain one, then the resource default, keeps the first ;-separated
   * entry and ensures a trailing /, so "a;b" becomes "a/".
   */
  private synchronized void refreshDomains() {
    CoreApp app = CoreApp.getInstance();

    // The cached value always ends in /, so it equals the raw default here only when the default
    // already does.
    if (apiDomain.equals(instance.apiDomainUrl) || CoreUtil.isNullOrEmpty(instance.apiDomainUrl)) {
      instance.apiDomainUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_API_MULTI_DOMAIN_SSL, "");
      if (CoreUtil.isNullOrEmpty(instance.apiDomainUrl)) {
        instance.apiDomainUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_API_MULTI_DOMAIN, "");
      }
      if (CoreUtil.isNullOrEmpty(instance.apiDomainUrl)) {
        instance.apiDomainUrl = apiDomain;
      }
      instance.apiDomainUrl = instance.apiDomainUrl.split(";")[0];
      instance.apiDomainUrl = instance.apiDomainUrl.endsWith("/") ? instance.apiDomainUrl : instance.apiDomainUrl + "/";
    }

    if (photoDomain.equals(instance.photoDomainUrl) || CoreUtil.isNullOrEmpty(instance.photoDomainUrl)) {
      instance.photoDomainUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_PHOTO_MULTI_DOMAIN_SSL, "");
      if (CoreUtil.isNullOrEmpty(instance.photoDomainUrl)) {
        instance.photoDomainUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_PHOTO_MULTI_DOMAIN, "");
      }
      if (CoreUtil.isNullOrEmpty(instance.photoDomainUrl)) {
        instance.photoDomainUrl = photoDomain;
      }
      instance.photoDomainUrl = instance.photoDomainUrl.split(";")[0];
      instance.photoDomainUrl = instance.photoDomainUrl.endsWith("/") ? instance.photoDomainUrl
          : instance.photoDomainUrl + "/";
    }

    if (gamePlayDomain.equals(instance.gamePlayUrl) || CoreUtil.isNullOrEmpty(instance.gamePlayUrl)) {
      instance.gamePlayUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_GAMEPLAY_MULTI_DOMAIN_SSL, "");
      if (CoreUtil.isNullOrEmpty(instance.gamePlayUrl)) {
        instance.gamePlayUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_GAMEPLAY_MULTI_DOMAIN, "");
      }
      if (CoreUtil.isNullOrEmpty(instance.gamePlayUrl)) {
        instance.gamePlayUrl = gamePlayDomain;
      }
      instance.gamePlayUrl = instance.gamePlayUrl.split(";")[0];
      instance.gamePlayUrl = instance.gamePlayUrl.endsWith("/") ? instance.gamePlayUrl
          : instance.gamePlayUrl + "/";
    }

    if (gameDownloadDomain.equals(instance.gameDownloadUrl) || CoreUtil.isNullOrEmpty(instance.gameDownloadUrl)) {
      instance.gameDownloadUrl = SharedPrefs.getString(app, SETTING_FILE,
          SettingEntry.PRE_GAMEDOWNLOAD_MULTI_DOMAIN_SSL, "");
      if (CoreUtil.isNullOrEmpty(instance.gameDownloadUrl)) {
        instance.gameDownloadUrl = SharedPrefs.getString(app, SETTING_FILE, SettingEntry.PRE_GAMEDOWNLOAD_MULTI_DOMAIN,
            "");
      }
      if (CoreUtil.isNullOrEmpty(instance.gameDownloadUrl)) {
        instance.gameDownloadUrl = gameDownloadDomain;
      }
      instance.gameDownloadUrl = instance.gameDownloadUrl.split(";")[0];
      instance.gameDownloadUrl = instance.gameDownloadUrl.endsWith("/") ? instance.gameDownloadUrl
          : instance.gameDownloadUrl + "/";
    }

    // The browser path has no resource fallback: an empty preference stays empty, and one leading
    // / is stripped so the path can follow a base ending in /.
    if (browserCoreAndroid.equals(instance.browserCorePath) || CoreUtil.isNullOrEmpty(instance.browserCorePath)) {
      instance.browserCorePath = SharedPrefs.getString(CoreApp.getInstance(), SETTING_FILE, SettingEntry.PRE_BROWSER_PATH, "");
      if (!CoreUtil.isNullOrEmpty(instance.browserCorePath)) {
        instance.browserCorePath = instance.browserCorePath.startsWith("/") ? instance.browserCorePath.substring(1)
            : instance.browserCorePath;
      }
    }
  }

  private boolean isStale() {
    // abs makes a clock moved backwards by more than twelve hours count as stale too; with no
    // saved time the default 0 makes the configs stale.
    return Math.abs(
        System.currentTimeMillis() - SharedPrefs.getLong(CoreApp.getInstance(), SETTING_FILE, CONFIGS_SAVE_TIME, 0L))
        > UPDATE_TIME_INTERVAL;
  }

  private String getSavedConfigs() {
    return SharedPrefs.getString(CoreApp.getInstance(), SETTING_FILE, CONFIGS_VALUE, "");
  }

  @Override
  public void onResult(int requestId, int errorCode, int data, BaseRequest request) {
    // Error path: parseConfigs with null only triggers notifyDone. The pending listener gets
    // whatever versionInfo is current, possibly null, and is cleared so it fires once.
    parseConfigs((String) null);
    if (requestListener != null) {
      requestListener.onResult(instance.versionInfo);
      requestListener = null;
    }

  }

  @Override
  public void onResult(int requestId, int errorCode, Object data, BaseRequest request) {
    // Success path: data is the String returned by ConfigFetcher.parse.
    parseConfigs((String) data);
    if (requestListener != null) {
      requestListener.onResult(instance.versionInfo);
      requestListener = null;
    }
  }

  public void start(DoneCallback callback) {
    doneCallback = callback;
    // Must be set before any fetch, because ConfigFetcher.getPath returns it.
    serverConfigsUrl = CoreApp.getInstance().getResources().getString(R.string.serverConfigsUrl);

    // On first call this resolves every cached URL through refreshDomains; the assignment stores
    // the value refreshDomains already set.
    apiDomainUrl = getApiDomain();

    // Configs saved by an earlier run let the caller proceed at once without waiting for the
    // network; notified then prevents a second onDone after the fetch.
    if (SharedPrefs.contains(CoreApp.getInstance(), SETTING_FILE, CONFIGS_VALUE)) {
      notifyDone();
    }

    if (isStale()) {
      // Stale configs are fetched again after a 20-second delay; the caller is notified when
      // parsing ends, unless it already was.
      new ConfigFetcher(this).scheduleAfter(20000L);
    }
  }

  /**
   * Fetches only when stale. Otherwise versionCallback gets the version info of this run's
   * fetch, if any, and is not stored. A second call before the reply replaces the stored callback.
   */
  public void requestConfigs(VersionInfoCallback versionCallback) {
    if (isStale()) {
      requestListener = versionCallback;
      new ConfigFetcher(this).startNow();
    } else if (versionInfo != null) {
      // Runs synchronously on the caller's thread.
      versionCallback.onResult(versionInfo);
    }
  }
}
