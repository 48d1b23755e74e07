package com.nordanix.android;

/**
 * Stand-in for the analytics service: the events go to the log.
 */
public class GluFlurry
{
  public static void logEvent(String event, long value, String parameter)
  {
    Debug.log("analytics: "+event+" "+value+" "+parameter);
  }

  public static void onSeparateResourcesLaunch()
  {
    Debug.log("analytics: launch with separate resources");
  }
}
