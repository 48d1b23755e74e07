/*
 * Writes debug messages to the Android log under one shared tag.
 */
package com.nordanix.android;

import android.util.Log;

/**
 * Debug output.
 */
public class Debug
{
  public static final String TAG = "ResDownload";

  public static void log(String message)
  {
    Log.d(TAG, message);
  }
}
