/*
 * Drives the launcher through StartApp and the harness helpers. Each test then checks the download
 * view's state, its text area and button labels, the files on internal storage and whether the
 * activity ends. Every test starts from the served copy that AppHarness makes.
 */
package com.nordanix.android;

import static com.nordanix.android.ResFileDownloadView.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.heinbnah.sa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The launcher's screens through GameLet: start, first download, a start with the files in place,
 * play or delete, the tooltip and the back key.
 */
public class GameLetTest extends AppHarness
{
  @Test
  public void startOpensTheDownloadScreen() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);

    assertEquals(ST_DOWNLOAD_PROMPT, view().m_state);
    assertEquals("Heinbnah SA", ((ResFileDownloadView$GluTitlebar) view().m_widgets.firstElement()).m_label);
    assertFalse(view().m_mutedLogoImg.getBounds().isEmpty());
    // The special files total 8192 + 6144 = 14336 bytes, and getKilobyteString rounds up: (14336 +
    // 1023) / 1024 = 14.
    assertTrue(text(), text().contains("14 KB"));
    assertEquals(Arrays.asList("Phone Memory", "SD Card"), buttons());
  }

  @Test
  public void firstDownloadToPhoneMemoryStartsTheGameWithPushOn() throws Exception
  {
    // Serves again for this download, with 20 in place of the harness's 5.
    StartApp.serve(m_served, 20);
    // The property is set only around the start and the first tap, so the state is checked while
    // the licence answer is still pending.
    System.setProperty("licence.delay", "3000");
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    StartApp.tap("Phone Memory");
    StartApp.frames(0);
    System.clearProperty("licence.delay");
    assertEquals("licence answer pending", ST_PREPARING_DOWNLOAD_SPECIAL, view().m_state);
    assertEquals(GluUtil.getString(R.string.IDS_PREPARING), text());

    untilState(ST_DOWNLOADING_SPECIAL);
    AlertDialog wifi = (AlertDialog) StartApp.openDialog();
    assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_WIFI_WARNING), org.robolectric.Shadows.shadowOf(wifi).getMessage());
    StartApp.tap("OK");
    HashSet<String> progress = new HashSet<String>();
    // Adds every text seen along the way. The && false keeps the add from ending the wait, so only
    // ST_PREPARING ends it, and more than three distinct texts show that the progress moved.
    until("the download to end", () -> progress.add(text()) && false || (ST_PREPARING == view().m_state));
    assertTrue(progress.toString(), progress.size() > 3);
    assertEquals(View.VISIBLE, ResDownloadViewGroup.instance.m_adView.getVisibility());

    until("the game", StartApp::gameStarted);
    File dir = GameLet.instance.getFilesDir();
    assertTrue(sameAsServed(new File(dir, Settings.SPECIAL_FILES[0])) && sameAsServed(new File(dir, Settings.SPECIAL_FILES[1])));
    assertFalse(GluDownloadResMgr.instance.m_mainResFileInterrupted);
    // The Wi-Fi warning is the only dialog shown in the whole run.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    assertTrue(GameLet.instance.getSharedPreferences(GluEmbeddedPush.PREFERENCES, Context.MODE_PRIVATE).getBoolean(GluEmbeddedPush.KEY_PUSH_ON, false));
  }

  @Test
  public void withoutSpecialFilesTheDownloadCountsThePrimaryResource() throws Exception
  {
    String[] files = Settings.SPECIAL_FILES;
    int[] sizes = Settings.SPECIAL_FILE_SIZES;
    // Settings holds these arrays in static fields, so they are swapped for empty ones here and
    // restored in the finally block for the tests that follow.
    Settings.SPECIAL_FILES = new String[0];
    Settings.SPECIAL_FILE_SIZES = new int[0];
    try
    {
      StartApp.start(ST_DOWNLOAD_PROMPT);
      // With no special files, the primary resource's 2048 bytes are shown: (2048 + 1023) / 1024 =
      // 2.
      assertTrue(text(), text().contains("2 KB"));
      StartApp.tap("Phone Memory");
      untilState(ST_PREPARING);
      assertTrue(sameAsServed(new File(GluUtil.getDiskFilename())));
    }
    finally
    {
      Settings.SPECIAL_FILES = files;
      Settings.SPECIAL_FILE_SIZES = sizes;
    }
  }

  @Test
  public void filesInPlaceStartTheGameOnceTheWindowHasFocus() throws Exception
  {
    placeFiles(RuntimeEnvironment.getApplication().getFilesDir().getPath());
    // Builds the activity straight through Robolectric, so the test chooses when the window gets
    // focus; until then the view waits in ST_PLAY.
    StartApp.s_controller = Robolectric.buildActivity(GameLet.class).setup();
    StartApp.frames(100);
    assertEquals(ST_PLAY, view().m_state);
    assertFalse(StartApp.gameStarted());

    StartApp.s_controller.windowFocusChanged(true);
    StartApp.frames(0);
    assertTrue(StartApp.gameStarted());
  }

  @Test
  public void playOrDeletePrompt() throws Exception
  {
    placeFiles(RuntimeEnvironment.getApplication().getFilesDir().getPath());
    StartApp.start(ST_PLAY_DELETE_PROMPT);
    StartApp.frames(0);
    assertEquals(Arrays.asList("Play", "Delete"), buttons());
    StartApp.tap("Play");
    until("the game", StartApp::gameStarted);

    // Starts again at the prompt, this time for the delete path.
    StartApp.start(ST_PLAY_DELETE_PROMPT);
    StartApp.tap("Delete");
    StartApp.frames(0);
    assertEquals(ST_DELETE_CONFIRM, view().m_state);
    // Back from the confirmation returns to the prompt rather than ending the app.
    StartApp.back();
    StartApp.frames(0);
    assertEquals("back steps back", ST_PLAY_DELETE_PROMPT, view().m_state);
    StartApp.tap("Delete");
    StartApp.frames(0);
    StartApp.tap("Yes");
    StartApp.frames(0);
    assertEquals(GluUtil.getString(R.string.IDS_DELETE_SUCCESS), text());
    assertFalse(new File(GluUtil.getDiskFilename()).exists());
    assertFalse(new File(GameLet.instance.getFilesDir(), Settings.SPECIAL_FILES[0]).exists());
    // After the delete message, tap is given an empty label, and the activity must then be
    // finishing.
    StartApp.tap("");
    StartApp.frames(0);
    assertTrue(GameLet.instance.isFinishing());
  }

  @Test
  public void tooltipPulsesAndOpensItsText() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(200);
    // The tooltip is the last widget; after 200 frames its scale is off 1.0, which shows the
    // pulse.
    ResFileDownloadView$GluTooltip tooltip = (ResFileDownloadView$GluTooltip) view().m_widgets.lastElement();
    assertNotEquals(1.0f, tooltip.m_scaleFactor, 0.001f);

    StartApp.tap("tooltip");
    StartApp.frames(0);
    AlertDialog dialog = (AlertDialog) StartApp.openDialog();
    assertEquals(GluUtil.getString(R.string.IDS_TOOLTIP_TITLE), org.robolectric.Shadows.shadowOf(dialog).getTitle());
    assertEquals(GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP), org.robolectric.Shadows.shadowOf(dialog).getMessage());
  }

  @Test
  public void backExitsAtThePromptAndWhilePreparing() throws Exception
  {
    StartApp.start(ST_INVALID);
    StartApp.frames(0);
    StartApp.back();
    StartApp.frames(0);
    assertTrue(GameLet.instance.isFinishing());

    // ST_PREPARING is a second state where back ends the app.
    StartApp.start(ST_PREPARING);
    StartApp.frames(0);
    StartApp.back();
    StartApp.frames(0);
    assertTrue(GameLet.instance.isFinishing());
  }
}
