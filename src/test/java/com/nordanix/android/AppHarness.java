/*
 * Base of the Robolectric tests. Before each test it serves a fresh temporary copy of the
 * stubs/server files, and after each it ends the app and stops the server. In between, its helpers
 * advance frames until a condition holds and read the view's widgets and files.
 */
package com.nordanix.android;

import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the download server stand-in on a copy of its folder, and the start
 * command's steps to drive GameLet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness
{
  public static final File SERVED = new File("stubs/server");
  public File m_served;

  @Before
  public void serve() throws Exception
  {
    // A fresh copy per test keeps files that one test changes from reaching the next.
    m_served = Files.createTempDirectory("served").toFile();
    for (File file : SERVED.listFiles())
      Files.copy(file.toPath(), new File(m_served, file.getName()).toPath());
    // The controller is static, so it is cleared before each test.
    StartApp.s_controller = null;
    StartApp.serve(m_served, 5);
  }

  @After
  public void stop() throws Exception
  {
    StartApp.end();
    StartApp.s_server.stop();
  }

  public static ResFileDownloadView view()
  {
    return ResFileDownloadView.instance;
  }

  // draws frames until the condition holds
  public static void until(String what, BooleanSupplier condition) throws Exception
  {
    // The wait is twenty seconds; a timeout fails with the state and the screen for diagnosis.
    long end = System.currentTimeMillis() + 20000;
    while (false == condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what + "; state " + view().m_state + ", screen: " + StartApp.screen());
      StartApp.frames(0);
    }
  }

  public static void untilState(int state) throws Exception
  {
    until("state " + state, () -> state == view().m_state);
  }

  // the text of the screen's text area
  public static String text()
  {
    // Returns the first text area's text, or null when the screen has none.
    for (Object widget : view().m_widgets)
    {
      if (widget instanceof ResFileDownloadView$GluTextArea)
        return ((ResFileDownloadView$GluTextArea) widget).m_text;
    }
    return null;
  }

  public static Vector<String> buttons()
  {
    // Labels come in widget order, which the tests compare against ordered lists.
    Vector<String> labels = new Vector<String>();
    for (Object widget : view().m_widgets)
    {
      if (widget instanceof ResFileDownloadView$GluButton)
        labels.add(((ResFileDownloadView$GluButton) widget).m_label);
    }
    return labels;
  }

  // the files of a finished download in dir, the primary resource as the real one
  public void placeFiles(String dir) throws Exception
  {
    // Files.copy without a replace option fails when dir already holds one of these names.
    for (String name : new String[] { GameLet.RESOURCE_FILENAME, Settings.SPECIAL_FILES[0], Settings.SPECIAL_FILES[1] })
      Files.copy(new File(m_served, name).toPath(), new File(dir, name).toPath());
  }

  public boolean sameAsServed(File file) throws Exception
  {
    // False when file is missing; otherwise it is compared byte for byte with the served file of
    // the same name.
    return file.exists() && java.util.Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(m_served, file.getName()).toPath()));
  }
}
