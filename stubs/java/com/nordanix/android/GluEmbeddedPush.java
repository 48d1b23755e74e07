package com.nordanix.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push service: keeps the player's push setting in the app's preferences.
 */
public class GluEmbeddedPush
{
  public static final String PREFERENCES = "push";
  public static final String KEY_PUSH_ON = "push_on";

  private static SharedPreferences getPreferences()
  {
    return GameLet.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }

  public static boolean hasPushBeenSet()
  {
    return getPreferences().contains(KEY_PUSH_ON);
  }

  // 1 turns push on, 0 off
  public static void togglePushSetting(int on)
  {
    getPreferences().edit().putBoolean(KEY_PUSH_ON, 1 == on).commit();
    Debug.log("push: "+(1 == on));
  }
}
