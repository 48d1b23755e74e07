package com.nordanix.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * The activity Android starts. It shows the resource download screen, which gets the game's files
 * onto the device, and takes that screen down when the game starts.
 */
public class GameLet extends Activity
{
  // constants
  public static final String RESOURCE_FILENAME = "sa_res.dat"; // the primary resource file

  // general class data
  public static GameLet instance = null;
  public int m_platformVersionI;
  public boolean m_paused = false;

  //-------------------------
  // create the activity
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    instance = this;
    m_platformVersionI = Build.VERSION.SDK_INT;

    new GluDownloadResMgr();
    ResFileDownloadView view = new ResFileDownloadView(this);
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    view.init(metrics.widthPixels, metrics.heightPixels);
    setContentView(new ResDownloadViewGroup(this, view));
    view.requestFocus();
  }
  //--- end onCreate ---

  @Override
  protected void onPause()
  {
    super.onPause();
    m_paused = true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    m_paused = false;
  }

  //-------------------------
  // the files are in place: the download screen makes way for the game
  public void startGame()
  {
    Debug.log("starting the game");
    ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
  }
  //--- end startGame ---

  //-------------------------
  // ends the app
  public void finishApp()
  {
    finish();
  }
  //--- end finishApp ---
}
