/*
 * Checks what a start of GameLet finds when the special files were stored on the SD card and
 * passed once, and when a GPK sits in phone memory. Each card test first stores the files on a
 * mounted card and marks them passed, then changes the storage state and starts the activity
 * again, so the start-up check meets the new state. The GPK tests build the package with
 * StartApp.placeGpk before a second start; placeGpk also deletes the special files and creates a
 * dummy primary resource.
 */
package com.nordanix.android;

import static com.nordanix.android.ResFileDownloadView.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.heinbnah.sa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What a start finds: SD card trouble after the files were stored on the card, and a GPK to
 * unpack.
 */
public class StartupChecksTest extends AppHarness
{
  // the files stored on the card and passed once
  private void filesOnTheSdCard() throws Exception
  {
    // The card is mounted before the files are placed in GluUtil.getResourceSDDir() and marked as
    // passed.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StartApp.start(ST_INVALID);
    placeFiles(GluUtil.getResourceSDDir());
    GluDownloadResMgr.instance.setSecondaryFilesPassed(true);
  }

  private String sdPrompt(int id)
  {
    // The start-up SD prompts are format strings that take the app name as their argument.
    return String.format(GluUtil.getString(id), GluUtil.getString(R.string.app_name));
  }

  @Test
  public void sharedOrCheckingCardOffersRetryAndQuit() throws Exception
  {
    filesOnTheSdCard();
    // A shared card and a checking card both offer Retry, and Retry reads the state again. Setting
    // MEDIA_CHECKING before one tap switches the prompt, and MEDIA_MOUNTED before the next tap
    // lets the game start.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(sdPrompt(R.string.IDS_SD_STARTUP_COMPUTER_ACCESSING), text());
    assertEquals(Arrays.asList("Retry", "Quit"), buttons());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
    StartApp.tap("Retry");
    until("the checking prompt", () -> sdPrompt(R.string.IDS_SD_STARTUP_CHECKING).equals(text()));

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    StartApp.tap("Retry");
    until("the game", StartApp::gameStarted);
  }

  @Test
  public void removedCardOffersOverrideWhichStartsOver() throws Exception
  {
    filesOnTheSdCard();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(sdPrompt(R.string.IDS_SD_STARTUP_NO_SD_CARD), text());
    assertEquals(Arrays.asList("Override", "Quit"), buttons());

    // Override drops the card record: the start returns to the download prompt, the passed-once
    // flag is cleared, and the resource no longer counts as on the card.
    StartApp.tap("Override");
    untilState(ST_DOWNLOAD_PROMPT);
    assertFalse(GluDownloadResMgr.instance.m_secondaryFilesPassedOnce);
    assertFalse(view().resourceIsOnSDCard());
  }

  @Test
  public void unmountedOrWrongCardOffersOverrideAndQuit() throws Exception
  {
    filesOnTheSdCard();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(sdPrompt(R.string.IDS_SD_STARTUP_GENERIC_UNMOUNTED), text());

    // sd("other") mounts a new, empty temporary directory as the card, so the files stored earlier
    // are missing and the wrong-card prompt shows.
    StartApp.sd("other");
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(sdPrompt(R.string.IDS_SD_STARTUP_WRONG_SD_CARD), text());
    StartApp.tap("Quit");
    StartApp.frames(0);
    assertTrue(GameLet.instance.isFinishing());
  }

  @Test
  public void aGpkIsUnpackedAndTheGameStarts() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.placeGpk(m_served);
    File dir = GameLet.instance.getFilesDir();
    // A zero-filled file 0 of the listed size, such as an earlier unpack could leave. The unpack
    // must keep it byte for byte, write file 1 from the GPK, and delete the GPK.
    byte[] earlier = new byte[Settings.SPECIAL_FILE_SIZES[0]];
    Files.write(new File(dir, Settings.SPECIAL_FILES[0]).toPath(), earlier);

    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    assertEquals(GluUtil.getString(R.string.IDS_PREPARING), text());
    until("the game", StartApp::gameStarted);
    assertEquals(100, GluDownloadResMgr.instance.getCompletionPercent());
    assertArrayEquals("an earlier unpack's file stays", earlier, Files.readAllBytes(new File(dir, Settings.SPECIAL_FILES[0]).toPath()));
    assertTrue(sameAsServed(new File(dir, Settings.SPECIAL_FILES[1])));
    assertFalse(new File(dir, Settings.GPK_FILENAME).exists());
  }

  @Test
  public void doNotUnpackGpkStartsTheGameAsItIs() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.placeGpk(m_served);
    // With DO_NOT_UNPACK_GPK set, the game starts while the GPK remains and file 1 is never
    // written. The finally block resets the static flag, so other tests unpack again.
    Device.DO_NOT_UNPACK_GPK = true;
    try
    {
      StartApp.start(ST_INVALID);
      until("the game", StartApp::gameStarted);
      assertTrue(GluDownloadResMgr.instance.doesGPKFileExist());
      assertFalse(new File(GameLet.instance.getFilesDir(), Settings.SPECIAL_FILES[1]).exists());
    }
    finally
    {
      Device.DO_NOT_UNPACK_GPK = false;
    }
  }
}
