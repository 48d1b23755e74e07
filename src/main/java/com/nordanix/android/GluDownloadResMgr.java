package com.nordanix.android;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.heinbnah.sa.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gets the game's files onto the device for ResFileDownloadView: downloads the primary resource
 * and the special files from the game's download server, going on from what is already there,
 * checks, deletes and unpacks them. The files lie beside the primary resource, on internal storage
 * or on the SD card, as the view chose. The download flags are kept in a small file.
 */
public class GluDownloadResMgr
{
  // constants
  private static final String SAVE_FILENAME = "resmgr.sav";
  private static final int BUFFER_SIZE = 1024;

  // general class data
  public static GluDownloadResMgr instance = null;
  public boolean m_mainResFileInterrupted = false; // a download was under way and did not complete
  public boolean m_secondaryFilesPassedOnce = false; // the special files were found whole once
  public volatile String m_specialCurrentFilename = null;
  public volatile Thread m_downloadThread = null;
  private volatile boolean m_googleStatusKnown = false;
  private boolean m_googleCheckStarted = false;
  private volatile Thread m_gpkUnpackThread = null;
  private volatile long m_unpackedBytes = 0;
  private volatile long m_unpackBytesTotal = 0;

  //-------------------------
  // create the manager and load its saved flags
  public GluDownloadResMgr()
  {
    instance = this;
    try (DataInputStream in = new DataInputStream(new FileInputStream(getSaveFile())))
    {
      m_mainResFileInterrupted = in.readBoolean();
      m_secondaryFilesPassedOnce = in.readBoolean();
    }
    catch (IOException e)
    {
      Debug.log("no saved download state: "+e);
    }
  }
  //--- end creation ---

  private File getSaveFile()
  {
    return new File(GameLet.instance.getFilesDir(), SAVE_FILENAME);
  }

  //-------------------------
  // keeps the flags across starts
  public void saveFile()
  {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getSaveFile())))
    {
      out.writeBoolean(m_mainResFileInterrupted);
      out.writeBoolean(m_secondaryFilesPassedOnce);
    }
    catch (IOException e)
    {
      Debug.log("could not save the download state: "+e);
    }
  }
  //--- end saveFile ---

  //public
  public void setSecondaryFilesPassed(boolean passed)
  {
    m_secondaryFilesPassedOnce = passed;
    saveFile();
  }

  //-------------------------
  // readies a first download; what is already on the device stays for the resume prompt
  public void initialize()
  {
    m_specialCurrentFilename = null;
  }
  //--- end initialize ---

  //-------------------------
  // the folder of the game's files: internal storage or the SD card, as the view chose; null when
  // the card is not mounted
  private File getResourceDir()
  {
    if (true == ResFileDownloadView.instance.m_downloadToDisk)
      return GameLet.instance.getFilesDir();

    String sdDir = GluUtil.getResourceSDDir();
    return (null != sdDir) ? new File(sdDir) : null;
  }

  //public
  public boolean areThereSpecialFiles()
  {
    return Settings.SPECIAL_FILES.length > 0;
  }

  //-------------------------
  // the total size of the special files
  public int getSpecialFileSize()
  {
    int total = 0;
    for (int size : Settings.SPECIAL_FILE_SIZES)
      total += size;
    return total;
  }
  //--- end getSpecialFileSize ---

  //-------------------------
  // how far the special files got: [0] the bytes on the device, [1] the file to go on with (the
  // count of files when all are whole), [2] the byte to go on from in it
  public void getSpecialStartPosition(int[] fileInfo)
  {
    fileInfo[0] = 0;
    fileInfo[1] = Settings.SPECIAL_FILES.length;
    fileInfo[2] = 0;

    File dir = getResourceDir();
    if (null == dir)
      return;

    for (int i = 0; i < Settings.SPECIAL_FILES.length; ++i)
    {
      int length = (int) Math.min(new File(dir, Settings.SPECIAL_FILES[i]).length(), Settings.SPECIAL_FILE_SIZES[i]);
      fileInfo[0] += length;
      if ((length < Settings.SPECIAL_FILE_SIZES[i]) && (i < fileInfo[1]))
      {
        fileInfo[1] = i;
        fileInfo[2] = length;
      }
    }
  }
  //--- end getSpecialStartPosition ---

  //-------------------------
  // true when every special file is there whole
  public boolean verifySpecialFileIntegrity()
  {
    File dir = getResourceDir();
    if (null == dir)
      return false;

    for (int i = 0; i < Settings.SPECIAL_FILES.length; ++i)
    {
      if (new File(dir, Settings.SPECIAL_FILES[i]).length() != Settings.SPECIAL_FILE_SIZES[i])
        return false;
    }
    return true;
  }
  //--- end verifySpecialFileIntegrity ---

  //-------------------------
  // deletes the special files on internal storage and on the SD card
  public void deleteSpecialFiles()
  {
    String sdDir = GluUtil.getResourceSDDir();
    for (String name : Settings.SPECIAL_FILES)
    {
      new File(GameLet.instance.getFilesDir(), name).delete();
      if (null != sdDir)
        new File(sdDir, name).delete();
    }
  }
  //--- end deleteSpecialFiles ---

  //-------------------------
  // makes the primary resource file where it is missing, so that it marks where the files are
  public void createDummyPrimaryResource(String path)
  {
    try
    {
      new File(path).createNewFile();
    }
    catch (IOException e)
    {
      Debug.log("could not create "+path+": "+e);
    }
  }
  //--- end createDummyPrimaryResource ---

  //-------------------------
  // asks the licence service, once, whether the files may come from Google
  public void checkDownloadFromGoogle()
  {
    if (true == m_googleCheckStarted)
      return;
    m_googleCheckStarted = true;

    new Thread(new Runnable()
    {
      public void run()
      {
        new LicenseChecker(GameLet.instance).checkAccess(new LicenseCheckerCallback()
        {
          public void allow(int reason)
          {
            Debug.log("licence: allowed");
            m_googleStatusKnown = true;
          }

          public void dontAllow(int reason)
          {
            // the files come from the game's own download server
            Debug.log("licence: refused ("+reason+")");
            m_googleStatusKnown = true;
          }
        });
      }
    }).start();
  }
  //--- end checkDownloadFromGoogle ---

  //public
  public boolean canDownloadFromGoogleStatusKnown()
  {
    return m_googleStatusKnown;
  }

  //-------------------------
  // no licence answer in time: the files come from the game's own download server
  public void onLicenseCheckTimeout()
  {
    Debug.log("licence: no answer");
    m_googleStatusKnown = true;
  }
  //--- end onLicenseCheckTimeout ---

  //-------------------------
  // downloads the primary resource into the view's temp file, then to its download file, and
  // hands on to the special files
  public void downloadResFile()
  {
    final ResFileDownloadView view = ResFileDownloadView.instance;
    startDownload(new Runnable()
    {
      public void run()
      {
        File tempFile = new File(view.m_tempFilename);
        if (false == fetch(GameLet.RESOURCE_FILENAME, tempFile, (int) tempFile.length()))
          return;

        File file = new File(view.m_downloadFilename);
        file.delete();
        if (false == tempFile.renameTo(file))
        {
          fail(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
        }
        else if (true == areThereSpecialFiles())
        {
          view.post(new Runnable()
          {
            public void run()
            {
              view.newState(ResFileDownloadView.ST_PREPARING_DOWNLOAD_SPECIAL);
            }
          });
        }
        else
        {
          finishDownload();
        }
      }
    });
  }
  //--- end downloadResFile ---

  //-------------------------
  // downloads the special files, going on from what is on the device
  public void downloadSpecialResFile()
  {
    final ResFileDownloadView view = ResFileDownloadView.instance;
    startDownload(new Runnable()
    {
      public void run()
      {
        int[] position = new int[3];
        getSpecialStartPosition(position);
        view.m_bytesDownloaded = position[0];

        File dir = getResourceDir();
        for (int i = position[1]; i < Settings.SPECIAL_FILES.length; ++i)
        {
          m_specialCurrentFilename = Settings.SPECIAL_FILES[i];
          if (false == fetch(Settings.SPECIAL_FILES[i], new File(dir, Settings.SPECIAL_FILES[i]), (i == position[1]) ? position[2] : 0))
            return;
        }
        finishDownload();
      }
    });
  }
  //--- end downloadSpecialResFile ---

  private void startDownload(final Runnable download)
  {
    m_mainResFileInterrupted = true;
    saveFile();
    m_downloadThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          download.run();
        }
        finally
        {
          m_downloadThread = null;
        }
      }
    });
    m_downloadThread.start();
  }

  private void finishDownload()
  {
    m_mainResFileInterrupted = false;
    saveFile();
    ResFileDownloadView.instance.m_downloadDone = true;
  }

  private void fail(int errorID)
  {
    ResFileDownloadView.instance.m_downloadError = GluUtil.getString(errorID);
    ResFileDownloadView.instance.m_downloadFailed = true;
  }

  //-------------------------
  // gets a file from the server into file, from byte 'from' on; false when it failed or was
  // cancelled, with the view told why
  private boolean fetch(String name, File file, int from)
  {
    ResFileDownloadView view = ResFileDownloadView.instance;
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection) new URL(Settings.RES_SERVER_URL + name).openConnection();
      if (from > 0)
        connection.setRequestProperty("Range", "bytes="+from+"-");
      int status = connection.getResponseCode();
      if ((HttpURLConnection.HTTP_OK != status) && (HttpURLConnection.HTTP_PARTIAL != status))
        throw new IOException(name+": HTTP "+status);

      // a server that ignores the range sends the whole file
      boolean append = (HttpURLConnection.HTTP_PARTIAL == status);
      if (false == append)
        view.m_bytesDownloaded -= from;

      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append))
      {
        if (false == copy(in, out, true))
        {
          fail(R.string.IDS_DOWNLOAD_CANCELLED);
          return false;
        }
      }
      return true;
    }
    catch (IOException e)
    {
      Debug.log("download failed: "+e);
      fail(R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK);
      return false;
    }
    finally
    {
      if (null != connection)
        connection.disconnect();
    }
  }
  //--- end fetch ---

  //-------------------------
  // copies in to out, counting the bytes for the download or the unpack; false when the view
  // cancelled the download
  private boolean copy(InputStream in, OutputStream out, boolean download) throws IOException
  {
    ResFileDownloadView view = ResFileDownloadView.instance;
    byte[] buffer = new byte[BUFFER_SIZE];
    for (int n; -1 != (n = in.read(buffer)); )
    {
      if ((true == download) && (true == view.m_downloadCancelled))
        return false;

      out.write(buffer, 0, n);
      if (true == download)
        view.m_bytesDownloaded += n;
      else
        m_unpackedBytes += n;
    }
    return true;
  }
  //--- end copy ---

  //-------------------------
  // a GPK, a zip of the special files, in the resource folder
  public boolean doesGPKFileExist()
  {
    File dir = getResourceDir();
    return (null != dir) && new File(dir, Settings.GPK_FILENAME).exists();
  }

  //-------------------------
  // the finished download brought a GPK to unpack
  public boolean isReversedGPKDownload()
  {
    return doesGPKFileExist();
  }

  //-------------------------
  // unpacks the GPK into the special files beside it, keeping those an earlier unpack finished,
  // and removes it when done
  public void launchGPKUnpackThread()
  {
    final File dir = getResourceDir();
    final File gpk = new File(dir, Settings.GPK_FILENAME);
    m_unpackedBytes = 0;
    m_unpackBytesTotal = 0;
    m_gpkUnpackThread = new Thread(new Runnable()
    {
      public void run()
      {
        try (ZipFile zip = new ZipFile(gpk))
        {
          for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); )
            m_unpackBytesTotal += entries.nextElement().getSize();

          for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); )
          {
            ZipEntry entry = entries.nextElement();
            File file = new File(dir, new File(entry.getName()).getName());
            if (file.length() == entry.getSize())
            {
              m_unpackedBytes += entry.getSize();
              continue;
            }
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file))
            {
              copy(in, out, false);
            }
          }
          gpk.delete();
        }
        catch (IOException e)
        {
          Debug.log("unpacking "+gpk+" failed: "+e);
        }
        m_gpkUnpackThread = null;
      }
    });
    m_gpkUnpackThread.start();
  }
  //--- end launchGPKUnpackThread ---

  //public
  public boolean isGPKUnpackFinished()
  {
    return null == m_gpkUnpackThread;
  }

  //public
  public int getCompletionPercent()
  {
    return (0 == m_unpackBytesTotal) ? 0 : (int) ((m_unpackedBytes * 100) / m_unpackBytesTotal);
  }
}
