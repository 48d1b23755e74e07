package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence service, which can't be had here: it always refuses, after
 * licence.delay milliseconds (a system property, 1000 when not set) as the answer would take.
 * No key, setting or call makes it allow.
 */
public class LicenseChecker
{
  public static final int NOT_LICENSED = 1;

  public LicenseChecker(Context context)
  {
  }

  public void checkAccess(LicenseCheckerCallback callback)
  {
    try
    {
      Thread.sleep(Long.getLong("licence.delay", 1000));
    }
    catch (InterruptedException e)
    {
      return;
    }
    callback.dontAllow(NOT_LICENSED);
  }
}
