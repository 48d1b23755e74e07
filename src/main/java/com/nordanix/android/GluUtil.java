package com.nordanix.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.heinbnah.sa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Helpers for the download screen: screen scaling, resources, file locations, checks.
 */
public class GluUtil
{
  // the screens the layout was made for: the G1 (320x480) and the Droid (480x854)
  public static final int G1_SCREEN_WIDTH = 320;
  public static final int DROID_SCREEN_WIDTH = 480;

  //-------------------------
  // scales a size made for the G1's screen to this one
  public static int scaleRelativeToG1(int value)
  {
    return (value * getScreenShortSide()) / G1_SCREEN_WIDTH;
  }

  //-------------------------
  // scales a size made for the Droid's screen to this one
  public static int scaleRelativeToDroid(int value)
  {
    return (value * getScreenShortSide()) / DROID_SCREEN_WIDTH;
  }

  private static int getScreenShortSide()
  {
    DisplayMetrics metrics = GameLet.instance.getResources().getDisplayMetrics();
    return Math.min(metrics.widthPixels, metrics.heightPixels);
  }

  //public
  public static int getScreenWidth()
  {
    return GameLet.instance.getResources().getDisplayMetrics().widthPixels;
  }

  //public
  public static boolean isPortraitMode()
  {
    DisplayMetrics metrics = GameLet.instance.getResources().getDisplayMetrics();
    return metrics.heightPixels > metrics.widthPixels;
  }

  //public
  public static boolean isAppPaused()
  {
    return GameLet.instance.m_paused;
  }

  //public
  public static String getString(int id)
  {
    return GameLet.instance.getString(id);
  }

  //public
  public static Drawable getDrawable(int id)
  {
    return GameLet.instance.getDrawable(id);
  }

  //-------------------------
  // the primary resource on internal storage, and the file it downloads into
  public static String getDiskFilename()
  {
    return new File(GameLet.instance.getFilesDir(), GameLet.RESOURCE_FILENAME).getPath();
  }

  public static String getTempDiskFilename()
  {
    return getDiskFilename() + ".tmp";
  }

  //-------------------------
  // the resource folder on the SD card, made if needed; null when no card is mounted
  public static String getResourceSDDir()
  {
    if (false == isSDCardMounted())
      return null;

    File dir = getSDCardFolder(Settings.SD_DIR);
    dir.mkdirs();
    return dir.getPath();
  }

  private static boolean isSDCardMounted()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  private static File getSDCardFolder(String name)
  {
    return new File(Environment.getExternalStorageDirectory(), name);
  }

  //-------------------------
  // the primary resource on the SD card, and the file it downloads into
  public static String getPrimaryResSDCardFilename()
  {
    return new File(getSDCardFolder(Settings.SD_DIR), GameLet.RESOURCE_FILENAME).getPath();
  }

  public static String getTempSDCardFilename()
  {
    return getPrimaryResSDCardFilename() + ".tmp";
  }

  //-------------------------
  // removes the resource folder that an earlier version left on the SD card; true if it did
  public static boolean cleanupOldSDDir()
  {
    if (false == isSDCardMounted())
      return false;

    File oldDir = getSDCardFolder(Settings.OLD_SD_DIR);
    if (false == oldDir.exists())
      return false;

    deleteTree(oldDir);
    Debug.log("removed "+oldDir);
    return true;
  }

  private static void deleteTree(File file)
  {
    File[] children = file.listFiles();
    if (null != children)
    {
      for (File child : children)
        deleteTree(child);
    }
    file.delete();
  }

  //-------------------------
  // checks the primary resource against its CRC-32: null when it checks out, else the error text
  public static String performChecksum(File file)
  {
    CRC32 crc = new CRC32();
    try (InputStream in = new FileInputStream(file))
    {
      byte[] buffer = new byte[4096];
      for (int n; -1 != (n = in.read(buffer)); )
        crc.update(buffer, 0, n);
    }
    catch (IOException e)
    {
      Debug.log("checksum: "+e);
      return getString(R.string.IDS_CHECKSUM_FAILED);
    }

    return (Settings.RESOURCE_CHECKSUM == crc.getValue()) ? null : getString(R.string.IDS_CHECKSUM_FAILED);
  }

  //-------------------------
  // e.g. "14 KB"
  public static String getKilobyteString(int bytes)
  {
    return ((bytes + 1023) / 1024) + " KB";
  }

  //public
  public static boolean isUserOnWiFi()
  {
    ConnectivityManager connectivity = (ConnectivityManager) GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    return (null != network) && (ConnectivityManager.TYPE_WIFI == network.getType());
  }

  //-------------------------
  // a dialog with a title, a text and one button that closes it
  public static void openModalDialog(String title, String text, String button)
  {
    new AlertDialog.Builder(GameLet.instance).setTitle(title).setMessage(text).setPositiveButton(button, null).show();
  }
}
