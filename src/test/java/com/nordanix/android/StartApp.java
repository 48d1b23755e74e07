package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.server.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The README's start command: starts GameLet under Robolectric as a device would, draws it every
 * frame (which drives its state machine) and takes lines from standard input. After each line it
 * prints what the screen shows and writes the screen to target/screen.png. Not a test: surefire
 * leaves it out, and the tests use its steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  public static final int FRAME_MS = 30;
  public static final int CHUNK_DELAY_MS = 100;

  public static ActivityController<GameLet> s_controller;
  public static DownloadServer s_server;
  public static Bitmap s_screen;

  @Test
  public void run() throws Exception
  {
    File folder = new File(System.getProperty("serve.dir"));
    serve(folder, CHUNK_DELAY_MS);
    start(ResFileDownloadView.ST_INVALID);
    frames(500);
    System.out.println(screen());

    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; null != (line = in.readLine()); )
    {
      String[] words = line.trim().split("\\s+", 2);
      String argument = (words.length > 1) ? words[1] : "";
      System.out.println("> " + line.trim());
      switch (words[0])
      {
        case "tap": tap(argument); break;
        case "back": back(); break;
        case "wait": frames((long) (Double.parseDouble(argument) * 1000)); break;
        case "sd": sd(argument); break;
        case "restart": start(argument.isEmpty() ? ResFileDownloadView.ST_INVALID : Integer.parseInt(argument)); break;
        case "server":
          s_server.stop();
          if ("on".equals(argument))
            serve(folder, CHUNK_DELAY_MS);
          break;
        case "gpk": placeGpk(folder); break;
        case "check":
          ResFileDownloadView.instance.checkResourceFile();
          System.out.println("resource file passed: " + ResFileDownloadView.instance.m_checksumPassed + ", error: " + ResFileDownloadView.instance.m_checksumError);
          break;
        default: System.out.println("lines: tap <button>|tooltip, tap, back, wait <s>, sd <state>|other, restart [state], server on|off, gpk, check");
      }
      frames(300);
      System.out.println(screen());
    }
    s_server.stop();
  }

  // the download server stand-in on a free loopback port, and the setting pointed at it
  public static void serve(File folder, int chunkDelayMs) throws Exception
  {
    s_server = new DownloadServer(folder, chunkDelayMs);
    Settings.RES_SERVER_URL = s_server.getUrl();
  }

  // ends the running activity, if any, and starts GameLet with window focus; a state other than
  // ST_INVALID is handed to the view's newState before its first frame
  public static GameLet start(int state) throws Exception
  {
    end();
    s_controller = Robolectric.buildActivity(GameLet.class).setup().windowFocusChanged(true);
    ResFileDownloadView.instance.newState(state);
    return s_controller.get();
  }

  // ends the running activity, if any, as when the process ends: a download stops where it is
  public static void end() throws Exception
  {
    if (null == s_controller)
      return;
    ResFileDownloadView.instance.m_downloadCancelled = true;
    Thread download = GluDownloadResMgr.instance.m_downloadThread;
    if (null != download)
      download.join();
    s_controller.pause().stop().destroy();
    for (Dialog dialog : ShadowDialog.getShownDialogs())
      dialog.dismiss();
  }

  // "other": a different, empty card is mounted
  public static void sd(String state) throws Exception
  {
    if ("other".equals(state))
    {
      ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("sdcard"));
      state = "mounted";
    }
    ShadowEnvironment.setExternalStorageState(state);
  }

  // what a device with the special files packed in a GPK has in phone memory
  public static void placeGpk(File folder) throws Exception
  {
    GluDownloadResMgr.instance.deleteSpecialFiles();
    GluDownloadResMgr.instance.createDummyPrimaryResource(GluUtil.getDiskFilename());
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(GameLet.instance.getFilesDir(), Settings.GPK_FILENAME))))
    {
      for (String name : Settings.SPECIAL_FILES)
      {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Files.readAllBytes(new File(folder, name).toPath()));
      }
    }
  }

  // draws the screen every frame for about ms milliseconds
  public static void frames(long ms) throws Exception
  {
    long end = System.currentTimeMillis() + ms;
    do
    {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
      View window = s_controller.get().getWindow().getDecorView();
      if (window.getWidth() > 0)
      {
        s_screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(s_screen));
      }
      Thread.sleep(FRAME_MS);
    } while (System.currentTimeMillis() < end);
  }

  public static Dialog openDialog()
  {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return ((null != dialog) && dialog.isShowing()) ? dialog : null;
  }

  // taps the open dialog's button, else the view's button or tooltip; with no name, the middle
  public static void tap(String name)
  {
    Dialog dialog = openDialog();
    if (dialog instanceof AlertDialog)
    {
      ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      return;
    }

    ResFileDownloadView view = ResFileDownloadView.instance;
    int x = view.m_screenWidth / 2, y = view.m_screenHeight / 2;
    for (Object widget : view.m_widgets)
    {
      if (((widget instanceof ResFileDownloadView$GluButton) && ((ResFileDownloadView$GluButton) widget).m_label.equalsIgnoreCase(name))
          || ((widget instanceof ResFileDownloadView$GluTooltip) && "tooltip".equals(name)))
      {
        x = (((ResFileDownloadView$GluWidget) widget).m_x + ((ResFileDownloadView$GluWidget) widget).m_dx) / 2;
        y = (((ResFileDownloadView$GluWidget) widget).m_y + ((ResFileDownloadView$GluWidget) widget).m_dy) / 2;
      }
    }
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
  }

  public static void back()
  {
    for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
    {
      KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
      if (null != openDialog())
        openDialog().dispatchKeyEvent(key);
      else
        s_controller.get().dispatchKeyEvent(key);
    }
  }

  // GameLet took the download screen down
  public static boolean gameStarted()
  {
    return 0 == ((ViewGroup) s_controller.get().findViewById(android.R.id.content)).getChildCount();
  }

  // what the screen shows, a line a thing; the screen itself goes to target/screen.png
  public static String screen() throws Exception
  {
    GameLet activity = s_controller.get();
    if (activity.isFinishing())
      return "(the app has ended)";
    if (true == gameStarted())
      return "(the game has started; push opt-in set: " + GluEmbeddedPush.hasPushBeenSet() + ")";

    StringBuilder text = new StringBuilder();
    for (Object widget : ResFileDownloadView.instance.m_widgets)
    {
      if (widget instanceof ResFileDownloadView$GluTitlebar)
        text.append("[titlebar] ").append(((ResFileDownloadView$GluTitlebar) widget).m_label).append('\n');
      else if (widget instanceof ResFileDownloadView$GluTextArea)
        text.append(((ResFileDownloadView$GluTextArea) widget).m_text).append('\n');
      else if (widget instanceof ResFileDownloadView$GluButton)
        text.append("[").append(((ResFileDownloadView$GluButton) widget).m_label).append("] ");
      else if (widget instanceof ResFileDownloadView$GluTooltip)
        text.append("(i) ");
    }
    if (View.VISIBLE == ResDownloadViewGroup.instance.m_adView.getVisibility())
      text.append("[ad area]");
    Dialog dialog = openDialog();
    if (dialog instanceof AlertDialog)
    {
      text.append("\n  dialog: ").append(shadowOf((AlertDialog) dialog).getTitle()).append(": ").append(shadowOf((AlertDialog) dialog).getMessage())
          .append(" [").append(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()).append("]");
    }
    if (null != s_screen)
    {
      new File("target").mkdirs();
      try (FileOutputStream out = new FileOutputStream("target/screen.png"))
      {
        s_screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    return text.toString().trim();
  }
}
