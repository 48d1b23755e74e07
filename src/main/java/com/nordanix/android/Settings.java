package com.nordanix.android;

/**
 * The game's build settings.
 */
public class Settings
{
  public static final boolean ADS_ENABLED = true;
  public static final boolean PUSH_ENABLED = true;

  // the game's download server: the files are fetched from this base URL
  public static String RES_SERVER_URL = "http://localhost:8080/";

  // the resource folder on the SD card, and the one an earlier version used
  public static final String SD_DIR = "heinbnah/sa";
  public static final String OLD_SD_DIR = "heinbnah_sa";

  // CRC-32 and size of the primary resource
  public static final long RESOURCE_CHECKSUM = 0x9717B95CL;
  public static final int RESOURCE_FILE_SIZE = 2048;

  // the special files the game needs beside the primary resource, and their sizes
  public static String[] SPECIAL_FILES = { "sa_special1.dat", "sa_special2.dat" };
  public static int[] SPECIAL_FILE_SIZES = { 8192, 6144 };

  // a package of the special files that is unpacked where it lies
  public static final String GPK_FILENAME = "sa_special.gpk";
}
