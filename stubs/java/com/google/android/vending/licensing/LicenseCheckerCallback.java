package com.google.android.vending.licensing;

/**
 * Stand-in: what the licence service answers to.
 */
public interface LicenseCheckerCallback
{
  void allow(int reason);

  void dontAllow(int reason);
}
