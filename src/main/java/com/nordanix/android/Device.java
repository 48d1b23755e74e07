package com.nordanix.android;

/**
 * What this device build does differently.
 */
public class Device
{
  // true: a GPK on the device is not unpacked and the game starts as it is
  public static boolean DO_NOT_UNPACK_GPK = false;
}
