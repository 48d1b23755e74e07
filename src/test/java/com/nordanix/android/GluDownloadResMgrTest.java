/*
 * Drives GameLet through StartApp's taps, back presses and frames against the DownloadServer, then
 * checks the ResFileDownloadView state, the screen text and buttons, and the files left in phone
 * memory or on the SD card. Each test begins with StartApp.start(ST_INVALID) and frames(0), so the
 * view draws once before anything is tapped. StartApp.start first ends any running activity, sets
 * m_downloadCancelled and joins the download thread, which is how a test makes the app end
 * mid-download. The server's delay per 1 KB chunk sets the pace: 100 ms keeps a download slow
 * enough to interrupt, and 5 ms lets it finish.
 */
package com.nordanix.android;

import static com.nordanix.android.ResFileDownloadView.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.heinbnah.sa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Downloads through GameLet against the download server stand-in: to the SD card, failures,
 * stopping and resuming, the licence check, and the resource file check.
 */
public class GluDownloadResMgrTest extends AppHarness
{
  /**
   * Leaves a download of the special files running. The storage choice leads to
   * ST_DOWNLOADING_SPECIAL, and the Wi-Fi popup is answered after that state is reached, because
   * StartApp.tap presses the positive button of whatever AlertDialog is open, whatever name it is
   * given.
   */
  private void startDownload(String where) throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    StartApp.tap(where);
    untilState(ST_DOWNLOADING_SPECIAL);
    StartApp.tap("OK"); // the Wi-Fi popup
  }

  /**
   * The file named by index i of Settings.SPECIAL_FILES inside dir; the tests use only indexes 0
   * and 1.
   */
  private static File special(String dir, int i)
  {
    return new File(dir, Settings.SPECIAL_FILES[i]);
  }

  @Test
  public void downloadToTheSdCardOrErrorWithoutOne() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    // The storage state has not yet been set to mounted in this test, so choosing the SD card must
    // end in the no-card error, with Retry leading back to the prompt.
    StartApp.tap("SD Card");
    StartApp.frames(0);
    assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD), text());
    assertEquals(Arrays.asList("Retry", "Exit"), buttons());
    StartApp.tap("Retry");
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_PROMPT, view().m_state);

    // Once the card is mounted, the same tap downloads both special files into
    // GluUtil.getResourceSDDir(), and the view then reports the resource as on the card rather
    // than on disk.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StartApp.tap("SD Card");
    untilState(ST_PREPARING);
    String sdDir = GluUtil.getResourceSDDir();
    assertTrue(sameAsServed(special(sdDir, 0)) && sameAsServed(special(sdDir, 1)));
    assertTrue(view().resourceIsOnSDCard());
    assertFalse(view().resourceIsOnDisk());
  }

  @Test
  public void serverDownOrFileMissingShowsTheErrorAndRetryOffersResume() throws Exception
  {
    // With the server stopped, the first request fails, and Retry on the error goes to
    // ST_DOWNLOAD_RESUME rather than back to the prompt.
    StartApp.s_server.stop();
    startDownload("Phone Memory");
    untilState(ST_DOWNLOAD_ERROR);
    assertEquals(GluUtil.getString(R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK), text());
    StartApp.tap("Retry");
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_RESUME, view().m_state);

    // A new server on a new port, and serve also repoints Settings.RES_SERVER_URL. Special file 1
    // is deleted from the served folder, so DownloadServer answers 404 for it: file 0 arrives in
    // full, file 1 never exists, and the download ends in the error state.
    StartApp.serve(m_served, 5);
    new File(m_served, Settings.SPECIAL_FILES[1]).delete();
    StartApp.tap("Resume");
    untilState(ST_DOWNLOAD_ERROR);
    String dir = GameLet.instance.getFilesDir().getPath();
    assertTrue(sameAsServed(special(dir, 0)));
    assertFalse(special(dir, 1).exists());
    // Exit on the error screen finishes the activity.
    StartApp.tap("Exit");
    StartApp.frames(0);
    assertTrue(GameLet.instance.isFinishing());
  }

  @Test
  public void backStopsTheDownloadAndResumeGoesOnFromTheBytesThere() throws Exception
  {
    StartApp.serve(m_served, 100);
    startDownload("Phone Memory");
    until("some bytes", () -> view().m_bytesDownloaded >= 2048);
    // Back while bytes are still arriving first shows the please-wait text, then the error state
    // with m_mainResFileInterrupted set.
    StartApp.back();
    until("please wait", () -> GluUtil.getString(R.string.IDS_PLEASE_WAIT).equals(text()));
    untilState(ST_DOWNLOAD_ERROR);
    assertTrue(GluDownloadResMgr.instance.m_mainResFileInterrupted);
    StartApp.tap("Retry");
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_RESUME, view().m_state);

    // Bytes of file 0 kept from the stopped download. Resume must go on from them with a Range
    // request, so that m_bytesDownloaded ends equal to getSpecialFileSize() and not larger by
    // kept.
    long kept = special(GameLet.instance.getFilesDir().getPath(), 0).length();
    assertTrue(kept > 0);
    StartApp.serve(m_served, 5);
    StartApp.tap("Resume");
    untilState(ST_PREPARING);
    String dir = GameLet.instance.getFilesDir().getPath();
    assertTrue(sameAsServed(special(dir, 0)) && sameAsServed(special(dir, 1)));
    assertEquals("each byte counted once", GluDownloadResMgr.instance.getSpecialFileSize(), view().m_bytesDownloaded);
    assertFalse(GluDownloadResMgr.instance.m_mainResFileInterrupted);
  }

  @Test
  public void aStartAfterTheAppEndedMidDownloadOffersResume() throws Exception
  {
    StartApp.serve(m_served, 100);
    startDownload("Phone Memory");
    until("some bytes", () -> view().m_bytesDownloaded >= 2048);
    StartApp.serve(m_served, 5);
    // A second start while the download is partway through sees the partial files as if the
    // process had ended, and offers resume naming the storage that was used.
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_RESUME, view().m_state);
    assertTrue(text(), text().contains("Phone Memory"));
    // Restart asks for confirmation; No keeps the partial files, so Resume can still complete both
    // of them.
    StartApp.tap("Restart");
    StartApp.frames(0);
    StartApp.tap("No");
    StartApp.frames(0);
    StartApp.tap("Resume");
    untilState(ST_PREPARING);
    String dir = GameLet.instance.getFilesDir().getPath();
    assertTrue(sameAsServed(special(dir, 0)) && sameAsServed(special(dir, 1)));
    // The assertion message reads a null from performChecksum on getDiskFilename() as the primary
    // resource having been fetched after the special files.
    assertNull("the primary resource was fetched", GluUtil.performChecksum(new File(GluUtil.getDiskFilename())));
  }

  @Test
  public void restartDeletesWhatWasDownloaded() throws Exception
  {
    StartApp.serve(m_served, 100);
    startDownload("Phone Memory");
    until("some bytes", () -> view().m_bytesDownloaded >= 2048);
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    StartApp.tap("Restart");
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_RESTART_CONFIRM, view().m_state);
    // Yes deletes the partial special file and the primary resource file, clears the interrupted
    // flag and returns to the storage prompt.
    StartApp.tap("Yes");
    StartApp.frames(0);
    assertEquals(ST_DOWNLOAD_PROMPT, view().m_state);
    assertFalse(special(GameLet.instance.getFilesDir().getPath(), 0).exists());
    assertFalse(new File(GluUtil.getDiskFilename()).exists());
    assertFalse(GluDownloadResMgr.instance.m_mainResFileInterrupted);
  }

  @Test
  public void noLicenceAnswerIn15SecondsStartsTheDownload() throws Exception
  {
    System.setProperty("licence.delay", "60000");
    try
    {
      StartApp.start(ST_INVALID);
      StartApp.frames(0);
      StartApp.tap("Phone Memory");
      StartApp.frames(0);
      assertEquals(ST_PREPARING_DOWNLOAD_SPECIAL, view().m_state);
      // After 14000 ms of ticks the view is still waiting; one more second makes 15 s, after which
      // the licence status counts as known and the download starts without an answer.
      view().onTick(14000);
      assertEquals(ST_PREPARING_DOWNLOAD_SPECIAL, view().m_state);
      view().onTick(1000);
      assertTrue(GluDownloadResMgr.instance.canDownloadFromGoogleStatusKnown());
      untilState(ST_PREPARING);
    }
    finally
    {
      System.clearProperty("licence.delay");
    }
  }

  @Test
  public void checkResourceFileDeletesACorruptFileUnlessADownloadWasInterrupted() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    File disk = new File(GluUtil.getDiskFilename());
    // With no file at getDiskFilename(), the check fails without setting an error message.
    view().checkResourceFile();
    assertFalse("missing", view().m_checksumPassed);
    assertNull(view().m_checksumError);

    Files.copy(new File(m_served, GameLet.RESOURCE_FILENAME).toPath(), disk.toPath());
    view().checkResourceFile();
    assertTrue(view().m_checksumPassed);

    try (RandomAccessFile file = new RandomAccessFile(disk, "rw"))
    {
      file.write(~file.read());
    }
    // While an interrupted download is recorded, a failing checksum sets the IDS_CHECKSUM_FAILED
    // message but keeps the file. Once the flag is cleared, the same check deletes it.
    GluDownloadResMgr.instance.m_mainResFileInterrupted = true;
    view().checkResourceFile();
    assertFalse(view().m_checksumPassed);
    assertEquals(GluUtil.getString(R.string.IDS_CHECKSUM_FAILED), view().m_checksumError);
    assertTrue(disk.exists());

    GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
    view().checkResourceFile();
    assertFalse(disk.exists());
  }

  @Test
  public void checkResourceFileTriesTheSdCardWhenInternalStorageHasNone() throws Exception
  {
    // Only the SD-card directory holds the files, so the check passes by way of the card and sets
    // m_usesAltSDCardPath.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    placeFiles(GluUtil.getResourceSDDir());
    view().checkResourceFile();
    assertTrue(view().m_checksumPassed && view().m_usesAltSDCardPath);
  }

  @Test
  public void startPositionAndIntegrityOfTheSpecialFiles() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    String dir = GameLet.instance.getFilesDir().getPath();
    view().m_downloadToDisk = true;
    placeFiles(dir);
    try (RandomAccessFile file = new RandomAccessFile(special(dir, 1), "rw"))
    {
      file.setLength(100);
    }
    // Three ints are filled in. With file 0 complete and file 1 cut to 100 bytes, they are
    // expected to be the bytes present in all (SPECIAL_FILE_SIZES[0] + 100), the index 1 of the
    // incomplete file, and its 100 bytes.
    int[] position = new int[3];
    GluDownloadResMgr.instance.getSpecialStartPosition(position);
    assertArrayEquals(new int[] { Settings.SPECIAL_FILE_SIZES[0] + 100, 1, 100 }, position);
    assertFalse(GluDownloadResMgr.instance.verifySpecialFileIntegrity());

    try (RandomAccessFile file = new RandomAccessFile(special(dir, 1), "rw"))
    {
      // A file one byte longer than its listed size fails the integrity check just as a short one
      // does.
      file.setLength(Settings.SPECIAL_FILE_SIZES[1] + 1);
    }
    assertFalse("too long", GluDownloadResMgr.instance.verifySpecialFileIntegrity());
  }
}
