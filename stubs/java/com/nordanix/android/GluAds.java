package com.nordanix.android;

/**
 * Stand-in for the ad service: the size of the download screen's ad area, a 320x50 banner on the
 * G1's screen.
 */
public class GluAds
{
  public static int getResDLAdViewHeight()
  {
    return GluUtil.scaleRelativeToG1(50);
  }
}
