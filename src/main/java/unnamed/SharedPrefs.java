/*
 * Static wrappers over Android SharedPreferences in MODE_PRIVATE. Overloads without a file name
 * use the _default_share_preference file, and the rest take the file name before the key. Each
 * write opens an editor and commits a single key, doing nothing when context is null. The get
 * methods return the given default when context is null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
  private static final String DEFAULT_PREFERENCE = "_default_share_preference";

  /**
   * Default-file shortcut; the named-file overloads hold the null check.
   */
  public static void put(Context context, String key, int value) {
    put(context, DEFAULT_PREFERENCE, key, value);
  }

  public static void put(Context context, String key, long value) {
    put(context, DEFAULT_PREFERENCE, key, value);
  }

  public static void put(Context context, String preferanceName, String key, int value) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      // commit writes before returning and its success flag is ignored, so a caller issuing many
      // puts, as ServerConfig does, pays one write per key.
      preferences.edit().putInt(key, value).commit();
    }
  }

  public static void put(Context context, String preferanceName, String key, long value) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      preferences.edit().putLong(key, value).commit();
    }
  }

  public static void put(Context context, String preferanceName, String key, String value) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      preferences.edit().putString(key, value).commit();
    }
  }

  public static void put(Context context, String preferanceName, String key, boolean value) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      preferences.edit().putBoolean(key, value).commit();
    }
  }

  public static void put(Context context, String key, boolean value) {
    put(context, DEFAULT_PREFERENCE, key, value);
  }

  public static final boolean contains(Context context, String name, String key) {
    // Unlike the getters, this has no null-context check, so it needs a real context.
    SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    return sp != null ? sp.contains(key) : false;
  }

  public static int getInt(Context context, String key, int defValue) {
    return getInt(context, DEFAULT_PREFERENCE, key, defValue);
  }

  public static int getInt(Context context, String preferanceName, String key, int defValue) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      if (preferences != null) {
        // A value stored under another type for this key makes Android's getter throw
        // ClassCastException rather than return defValue.
        return preferences.getInt(key, defValue);
      }
    }
    return defValue;
  }

  public static long getLong(Context context, String key, long defValue) {
    return getLong(context, DEFAULT_PREFERENCE, key, defValue);
  }

  /**
   * ServerConfig reads its save timestamp through this, with default 0.
   */
  public static long getLong(Context context, String preferanceName, String key, long defValue) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      if (preferences != null) {
        return preferences.getLong(key, defValue);
      }
    }
    return defValue;
  }

  /**
   * A missing key yields defValue; ServerConfig passes an empty string, so absent values read as
   * empty.
   */
  public static String getString(Context context, String preferanceName, String key, String defValue) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      if (preferences != null) {
        return preferences.getString(key, defValue);
      }
    }
    return defValue;
  }

  /**
   * Pairs with getString(context, key, defValue) below; both use the default file.
   */
  public static void putString(Context context, String key, String value) {
    put(context, DEFAULT_PREFERENCE, key, value);
  }

  public static boolean getBoolean(Context context, String preferanceName, String key, boolean defValue) {
    if (context != null) {
      SharedPreferences preferences = context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
      if (preferences != null) {
        return preferences.getBoolean(key, defValue);
      }
    }
    return defValue;
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    return getBoolean(context, DEFAULT_PREFERENCE, key, defValue);
  }

  public static String getString(Context context, String key, String defValue) {
    return getString(context, DEFAULT_PREFERENCE, key, defValue);
  }

}
