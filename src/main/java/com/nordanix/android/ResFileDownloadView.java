/*
 * Runs a full-screen, state-driven flow that checks for the app's resource file, offers to
 * download it to phone memory or the SD card, shows progress, optionally unpacks a GPK file and
 * finally starts the game. onDraw is the heartbeat: each frame it calls onTick with the elapsed
 * milliseconds, draws a centred logo and every widget in m_widgets, then schedules the next
 * redraw. onTick consumes the input latched since the last frame by onTouchEvent, onKeyUp and
 * onWidgetClicked, and picks a next state from m_state plus flags owned by GluDownloadResMgr and
 * checkResourceFile. It then clears that input and hands the result to newState, which rebuilds
 * the widget list for the new state, may recurse into another state, and only then records
 * m_prevState and m_state. init must run before the first draw, because it sets the static
 * instance, the screen size, the images and the paints.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.heinbnah.sa.R;

import java.io.File;
import java.util.Vector;

/**
 * One instance is published through the static instance field by init. Most fields are public so
 * code outside the view can read or write the download and checksum flags that onTick polls.
 */
public class ResFileDownloadView extends View
{
  // constants
  public static final int WIDGET_ID_INVALID = -2;
  /**
   * WIDGET_ID_INVALID is what onTick uses when no button or tooltip was clicked since the last
   * tick. The other IDs are passed to GluButton constructors, and onTick compares them with the
   * clicked widget's getID() inside the case for the current state.
   */
  public static final int WIDGET_ID_GENERIC = -1;
  public static final int WIDGET_ID_DOWNLOAD_TO_DISK = 0;
  public static final int WIDGET_ID_DOWNLOAD_TO_SDCARD = 1;
  public static final int WIDGET_ID_PLAY = 2;
  public static final int WIDGET_ID_DELETE = 3;
  public static final int WIDGET_ID_DELETE_YES = 4;
  public static final int WIDGET_ID_DELETE_NO = 5;
  public static final int WIDGET_ID_RETRY_YES = 6;
  public static final int WIDGET_ID_RETRY_NO = 7;
  public static final int WIDGET_ID_START_OVER_YES = 8;
  public static final int WIDGET_ID_START_OVER_NO = 9;
  public static final int WIDGET_ID_RESUME = 10;
  public static final int WIDGET_ID_RESTART = 11;
  public static final int WIDGET_ID_TOOLTIP = 12;
  public static final int WIDGET_ID_READY_TO_PLAY_CUSTOM_POSITIVE = 13;
  public static final int WIDGET_ID_READY_TO_PLAY_CUSTOM_NEGATIVE = 14;
  public static final int WIDGET_ID_AIRMAIL_YES = 15;
  public static final int WIDGET_ID_AIRMAIL_NO = 16;
  /**
   * These three IDs are stored in m_sdButtonPositive and m_sdButtonNegative during the startup SD
   * check, and getSDButtonText maps each one to its label.
   */
  public static final int WIDGET_ID_SD_PROMPT_OVERRIDE = 17;
  public static final int WIDGET_ID_SD_PROMPT_RETRY = 18;
  public static final int WIDGET_ID_SD_PROMPT_QUIT = 19;
  // droid layout constants; the live values are scaled from these in calculateLayoutConstants()
  public static final int droid_FONT_SIZE = 24;
  public static final int droid_MARGIN = 6;
  public static final int droid_TOOLTIP_PADDING = 39;
  /**
   * These three are mutable statics, overwritten by calculateLayoutConstants when init runs. Until
   * then TOOLTIP_PADDING holds 20 rather than the droid value of 39.
   */
  public static       int FONT_SIZE = droid_FONT_SIZE;
  public static       int MARGIN = droid_MARGIN;
  public static       int TOOLTIP_PADDING = 20;
  /**
   * The numeric values do not follow the flow order, and ST_SD_CARD_ERROR is 100. Passing
   * ST_INVALID to newState does nothing, so onTick uses it to mean "stay in the current state".
   */
  public static final int ST_INVALID = -1;
  public static final int ST_INIT = 0;
  public static final int ST_EXIT = 18;
  public static final int ST_PLAY = 17;
  public static final int ST_SD_CARD_ERROR = 100;
  public static final int ST_AIRMAIL = 16;
  public static final int ST_READY_TO_PLAY = 15;
  public static final int ST_DELETE_MESSAGE = 14;
  public static final int ST_DELETE_CONFIRM = 13;
  public static final int ST_PLAY_DELETE_PROMPT = 12;
  public static final int ST_DOWNLOAD_RESTART_CONFIRM = 11;
  public static final int ST_DOWNLOAD_RESUME = 10;
  public static final int ST_DOWNLOAD_ERROR = 9;
  public static final int ST_PREPARING = 8;
  public static final int ST_DOWNLOADING_SPECIAL = 7;
  public static final int ST_PREPARING_DOWNLOAD_SPECIAL = 6;
  public static final int ST_DOWNLOADING = 5;
  public static final int ST_DOWNLOAD_PROMPT = 4;
  public static final int ST_CHECKSUM = 3;
  public static final int ST_SPECIAL_CHECKSUM = 2;
  public static final int ST_UNPACK_RESOURCES = 1;
  /**
   * Measured in milliseconds. ST_PREPARING subtracts each tick's elapsed time from it, so 10000
   * gives about ten seconds of unpaused time.
   */
  public static final int PREPARING_TIMER = 10000;

  // general class data
  public static ResFileDownloadView instance = null;
  /**
   * Holds GluWidget objects in draw order. Index 0 is the titlebar after newState, unless
   * adjustTextLayoutForAd has removed it. getUsableY reads element 0, and the text area sits at
   * index 1 or, once the titlebar is gone, at index 0.
   */
  public Vector m_widgets = new Vector();
  /**
   * Set by onWidgetClicked between ticks and read once at the start of onTick, which clears it at
   * the end.
   */
  public ResFileDownloadView$GluWidget m_activeWidget = null;
  /**
   * Only newState assigns these two, after the layout is built. m_prevState equal to ST_INVALID
   * tells the checksum logic that the app has just launched.
   */
  public int m_state = ST_INVALID;
  public int m_prevState = ST_INVALID;
  public int m_screenWidth, m_screenHeight;

  // input data
  public boolean m_backPressed = false;
  /**
   * onTick clears it at the end of every tick, so one tap counts for exactly one tick.
   */
  public boolean m_pointerLatched = false; // only set to true when the mouse goes down

  // download data
  public boolean m_downloadDone = false; // download is complete
  public boolean m_downloadFailed = false; // download has failed
  public boolean m_downloadToDisk = false; // if true download main resource to disk, otherwise SD card
  public boolean m_downloadCancelled = false; // set by UI when cancel requests come in
  /**
   * ST_DOWNLOADING sets this to 0 for a fresh download, or to the size of the partial file when
   * resuming. The progress text divides it by getAllFilesBytesTotal.
   */
  public int m_bytesDownloaded = 0;
  public String m_downloadFilename = null;
  public String m_tempFilename = null;
  /**
   * These four flags carry the checksum result to the ST_CHECKSUM case of onTick. The results are
   * read only after m_checksumDone is true, and m_checksumInProgress stops a second
   * checkResourceFile from starting while one is running.
   */
  public boolean m_checksumInProgress = false;
  public boolean m_checksumPassed = false;
  public boolean m_specialCheckPassed = false;
  public boolean m_checksumDone = false;
  public boolean m_usesAltSDCardPath = false; // true if the valid resource file was found on the SD card
  public Drawable m_mutedLogoImg = null;
  public Paint m_titlebarPaint = null;
  public Paint m_buttonPaint = null;
  public Paint m_textAreaPaint = null;
  public Paint m_marqueePaint = null;
  public String m_checksumError = null;
  public String m_downloadError = null;
  public String m_deleteMessage = null;
  public Drawable m_tooltipImg = null;
  public LightingColorFilter m_tooltipColorFilter = null;
  /**
   * Counts down in milliseconds during ST_PREPARING, starting from PREPARING_TIMER.
   */
  public int m_preparingTimer = 0;
  public boolean m_heightNeedsCorrection = true;
  public int m_annunciatorBarHeight = 0;
  /**
   * Makes sure GameLet.instance.startGame is called only once, even though the ST_PLAY case runs
   * on every tick.
   */
  private boolean gameStarted = false;
  /**
   * Milliseconds spent in ST_PREPARING_DOWNLOAD_SPECIAL waiting for
   * canDownloadFromGoogleStatusKnown. When it reaches 15000 the license check is treated as timed
   * out.
   */
  private int m_specialTimeout = 0;
  /**
   * Filled in by the startup SD check in onTick. A non-null text sends the flow to
   * ST_SD_CARD_ERROR, where newState builds a two-button prompt from these three fields.
   */
  private String m_sdErrorText = null;
  private int m_sdButtonPositive = WIDGET_ID_INVALID;
  private int m_sdButtonNegative = WIDGET_ID_INVALID;
  /**
   * Set on the first call to showWiFiPopup so the warning and the network event happen once for
   * each view object.
   */
  private boolean m_showedWiFiPopup = false;
  /**
   * Set when the object is created, so the first onDraw passes onTick the whole time elapsed since
   * construction.
   */
  public long m_lastTickTime = System.currentTimeMillis();

  //-------------------------
  // create the view
  public ResFileDownloadView(Context context)
  {
      // Construction does no layout. init(width, height) must follow before the view is drawn.
      super(context);
  }
  //--- end creation ---

  //-------------------------
  // scales the layout constants for the current screen
  private void calculateLayoutConstants()
  {
      // Each live size is scaled from its droid base by GluUtil.scaleRelativeToDroid. init calls
      // this before creating the paints, because they read FONT_SIZE.
      FONT_SIZE       = GluUtil.scaleRelativeToDroid(droid_FONT_SIZE);
      MARGIN          = GluUtil.scaleRelativeToDroid(droid_MARGIN);
      TOOLTIP_PADDING = GluUtil.scaleRelativeToDroid(droid_TOOLTIP_PADDING);
  }
  //--- end calculateLayoutConstants ---


  //-------------------------
  // gets the downloaded bytes for all files (main resource + special)
  private int getAllFilesBytesDownloaded(int state)
  {
    // download progress for the 'main' resources
    int bytesDownloaded = m_bytesDownloaded;

    if ((true == GluDownloadResMgr.instance.areThereSpecialFiles()) &&
        (ST_DOWNLOADING_SPECIAL == state))
    {
    }

    // Returns m_bytesDownloaded for every state, so both progress formulas in onTick work from the
    // same count.
    return bytesDownloaded;
  }
  //--- end getAllFilesBytesDownloaded ---


  //-------------------------
  // gets the total bytes of the special files, or of the primary resource when there are none
  private int getAllFilesBytesTotal()
  {
    // When special files exist, the total is their size alone, not their size plus
    // RESOURCE_FILE_SIZE. For example, special files of 40,000,000 bytes give a total of
    // 40,000,000 regardless of the primary size.
    int bytesTotal = 0;

    if (true == GluDownloadResMgr.instance.areThereSpecialFiles())
    {
      bytesTotal += GluDownloadResMgr.instance.getSpecialFileSize();
    }
    else
    {
      bytesTotal += Settings.RESOURCE_FILE_SIZE;
    }

    return bytesTotal;
  }
  //--- end getAllFilesBytesTotal ---


  //-------------------------
  // gets the name of the file currently being downloaded
  private String getCurrentFilename(int state)
  {
    String currentFilename = null;

    if (ST_DOWNLOADING == state)
    {
      currentFilename = GameLet.RESOURCE_FILENAME;
    }
    else if (null == GluDownloadResMgr.instance.m_specialCurrentFilename)
    {
      // Any state other than ST_DOWNLOADING reports the special file name. Until GluDownloadResMgr
      // sets a name, a filler string is shown; ST_DOWNLOADING_SPECIAL clears the name on entry, so
      // the filler appears first.
      currentFilename = GluUtil.getString(R.string.IDS_SPECIAL_FILLER_FILENAME);
    }
    else
    {
      currentFilename = GluDownloadResMgr.instance.m_specialCurrentFilename;
    }

    return currentFilename;
  }
  //--- end getCurrentFilename ---


  //-------------------------
  // gets the text associated with the specified button ID
  private String getSDButtonText(int buttonID)
  {
    // Each SD prompt ID maps to its localized label.
    if (WIDGET_ID_SD_PROMPT_OVERRIDE == buttonID)
    {
      return GluUtil.getString(R.string.IDS_SD_STARTUP_OVERRIDE);
    }
    else if (WIDGET_ID_SD_PROMPT_RETRY == buttonID)
    {
      return GluUtil.getString(R.string.IDS_SD_STARTUP_RETRY);
    }
    else if (WIDGET_ID_SD_PROMPT_QUIT == buttonID)
    {
      return GluUtil.getString(R.string.IDS_SD_STARTUP_QUIT);
    }

    // Any other ID, for example WIDGET_ID_INVALID while the SD fields are unset, gets the literal
    // four-character text "null" as its label.
    return "null";
  }
  //--- end getSDButtonText ---


  //-------------------------
  // checks whether the specified UI state will display a large ad
  private boolean isLargeAdState(int state)
  {
    // For these three states newState shows the ad through ResDownloadViewGroup and calls
    // adjustTextLayoutForAd, and the tooltip is placed as if there were no titlebar.
    return (ST_DOWNLOADING == state) || (ST_PREPARING == state) || (ST_DOWNLOADING_SPECIAL == state);
  }
  //--- end isLargeAdState ---


  //-------------------------
  // shows a 3G warning popup (if the user is not on WiFi) and logs a Flurry event - we only do this once
  private void showWiFiPopup()
  {
      // The flag is set before the network check, so the dialog and the GluFlurry event each
      // happen at most once, even when ST_DOWNLOADING and ST_DOWNLOADING_SPECIAL both call this
      // method.
      if (false == m_showedWiFiPopup)
      {
          m_showedWiFiPopup = true;
          // Off WiFi, the user sees a one-button modal warning and the event is tagged "3G". On
          // WiFi, no dialog is shown and the event is tagged "Wifi".
          if (false == GluUtil.isUserOnWiFi())
          {
              GluUtil.openModalDialog(GluUtil.getString(R.string.IDS_DOWNLOAD_WIFI_POPUP_TITLE), GluUtil.getString(R.string.IDS_DOWNLOAD_WIFI_WARNING), GluUtil.getString(R.string.IDS_OK));
              GluFlurry.logEvent("EVENT_DOWNLOAD_NETWORK", -1L, "3G");
          }
          else
          {
              GluFlurry.logEvent("EVENT_DOWNLOAD_NETWORK", -1L, "Wifi");
          }
      }
  }
  //--- end showWiFiPopup ---


  //--------------------------------------------------------------------------------
  // adjusts the text layout with respect to the ad size
  public void adjustTextLayoutForAd()
  {
      if (Settings.ADS_ENABLED)
      {
          // Requires the layout that createTextOnlyLayout produces after newState: the titlebar at
          // index 0 and the text area at index 1. Any other layout is left untouched.
          if ((m_widgets.size() >= 2) && (m_widgets.elementAt(1) instanceof ResFileDownloadView$GluTextArea))
          {
              ResFileDownloadView$GluTextArea textArea = (ResFileDownloadView$GluTextArea) m_widgets.elementAt(1);
              // In portrait the text area covers the whole screen minus the ad height; for
              // example, an 800-pixel-high screen with a 250-pixel ad leaves 550 pixels. In
              // landscape it is cut to a single FONT_SIZE-high strip at the top.
              if (true == GluUtil.isPortraitMode())
              {
                  textArea.setBounds(0, 0, m_screenWidth, m_screenHeight - GluAds.getResDLAdViewHeight());
              }
              else
              {
                  textArea.setBounds(0, 0, m_screenWidth, ResFileDownloadView.FONT_SIZE);
              }

              GluAds.getResDLAdViewHeight();

              // Once the titlebar is removed, the text area moves to index 0. getUsableY then
              // reads the text area, and onTick's progress code finds it by checking element 0
              // first.
              m_widgets.removeElementAt(0); // remove the title bar
          }
      }
  }
  //--- end adjustTextLayoutForAd ---


  //-------------------------
  // checksum the resource file
  public void checkResourceFile()
  {
    // Runs synchronously on the calling thread. It looks at the disk path first and checks the SD
    // card copy only when no disk file exists.
    m_checksumError = null;
    m_checksumInProgress = true;

    File resourceFile;
    String diskFilename = GluUtil.getDiskFilename();

    // assume failure
    boolean passed = false;

    // GluUtil.performChecksum returns null on success and an error message otherwise. The message
    // is kept in m_checksumError, which the ST_DOWNLOAD_PROMPT prompt and the download error path
    // read.
    resourceFile = new File(diskFilename);
    Debug.log("testing: "+diskFilename+"   exists="+resourceFile.exists());
    if (true == resourceFile.exists())
    {
      m_checksumError = GluUtil.performChecksum(resourceFile);
      if (null == m_checksumError)
      {
        passed = true;
      }
    }
    else
    {
      // try SD card
      diskFilename = GluUtil.getPrimaryResSDCardFilename();
      resourceFile = new File(diskFilename);
      Debug.log("testing: "+diskFilename+"   exists="+resourceFile.exists());
      if (true == resourceFile.exists())
      {
        m_checksumError = GluUtil.performChecksum(resourceFile);
        if (null == m_checksumError)
        {
          passed = true;
          // This method only ever sets this flag to true; it does not reset it when the disk copy
          // passes.
          m_usesAltSDCardPath = true;
        }
      }
    }

    // if we determined that the resource file is present but corrupt, delete it (except in a download interrupt situation)
    if ( (null != m_checksumError) && (false == GluDownloadResMgr.instance.m_mainResFileInterrupted) )
    {
      // A corrupt file is deleted only when the main download was not interrupted. An interrupted
      // partial file fails the checksum but is kept, because ST_DOWNLOADING resumes from its size
      // through getResFileSize. Deleting it clears the special files and their passed flag first,
      // then the resource file on disk or the SD card.
      GluDownloadResMgr.instance.deleteSpecialFiles();
      GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
      deleteResFile();
    }

    // If neither location has a file, passed stays false with no error text, which makes the
    // ST_CHECKSUM tick fall back to its generic messages.
    m_checksumPassed = passed;

    // determine the health of the 'special' download files
    m_specialCheckPassed = GluDownloadResMgr.instance.verifySpecialFileIntegrity();

    // m_checksumDone is set only after every result above, so a tick that sees it true reads a
    // complete set of results.
    m_checksumDone = true;
    m_checksumInProgress = false;
  }
  //--- end checkResourceFile ---


  //-------------------------
  // the download prompt layout is not supported; this always throws
  public void createDownloadPrompt(String checksumError)
  {
    String prompt = (null != checksumError) ? ((checksumError+"\n") + GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT)) : (GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT));

    throw new RuntimeException();
  }
  //--- end createDownloadPrompt ---


  //-------------------------
  // creates a prompt layout with two specific buttons
  public void createPromptLayout(String prompt, int widgetID1, String label1, int widgetID2, String label2)
  {
    // Takes the area below getUsableY, so the titlebar must already be in m_widgets. With a
    // 480x800 screen, a titlebar m_dy of 60 and a MARGIN of 6: promptY is 60, promptHeight is
    // (740*2)/3 = 493 and textAreaHeight is 553. That gives a text area from y=60 that is 493
    // high, and buttons whose top is y=553.
    int promptY = getUsableY();
    int promptHeight = ((m_screenHeight - promptY) * 2) / 3;
    int textAreaHeight = promptHeight + promptY;

    ResFileDownloadView$GluTextArea textArea = new ResFileDownloadView$GluTextArea(prompt);
    textArea.setBounds(MARGIN, promptY, (m_screenWidth - (MARGIN<<1)), (textAreaHeight-promptY));
    m_widgets.addElement(textArea);

    // Each button gets half the width, inset by MARGIN on both sides. With the same numbers,
    // button one sits at x=6 and button two at x=246, both 228 wide. A height of 0 is passed to
    // setBounds for both.
    int buttonWidth = m_screenWidth>>1;
    ResFileDownloadView$GluButton button1 = new ResFileDownloadView$GluButton(label1, widgetID1);
    button1.setBounds(MARGIN, textAreaHeight, buttonWidth-(MARGIN<<1), 0);
    m_widgets.addElement(button1);

    ResFileDownloadView$GluButton button2 = new ResFileDownloadView$GluButton(label2, widgetID2);
    button2.setBounds(MARGIN+buttonWidth, textAreaHeight, buttonWidth-(MARGIN<<1), 0);
    m_widgets.addElement(button2);
  }
  //--- end createPromptLayout ---


  //-------------------------
  // creates a prompt layout with three specific buttons
  public void createPromptLayout(String prompt, int widgetID1, String label1, int widgetID2, String label2, int widgetID3, String label3)
  {
    int promptY = getUsableY();
    int promptHeight = ((m_screenHeight - promptY) * 2) / 3;
    int textAreaHeight = promptHeight + promptY;

    ResFileDownloadView$GluTextArea textArea = new ResFileDownloadView$GluTextArea(prompt);
    textArea.setBounds(MARGIN, promptY, (m_screenWidth - (MARGIN<<1)), (textAreaHeight-promptY));
    m_widgets.addElement(textArea);

    // Same layout with thirds. A 480 width gives a buttonWidth of 160, so the buttons sit at x=6,
    // 166 and 326, each 148 wide.
    int buttonWidth = m_screenWidth/3;
    ResFileDownloadView$GluButton button1 = new ResFileDownloadView$GluButton(label1, widgetID1);
    button1.setBounds(MARGIN, textAreaHeight, buttonWidth-(MARGIN<<1), 0);
    m_widgets.addElement(button1);

    ResFileDownloadView$GluButton button2 = new ResFileDownloadView$GluButton(label2, widgetID2);
    button2.setBounds(MARGIN+buttonWidth, textAreaHeight, buttonWidth-(MARGIN<<1), 0);
    m_widgets.addElement(button2);

    ResFileDownloadView$GluButton button3 = new ResFileDownloadView$GluButton(label3, widgetID3);
    button3.setBounds(MARGIN+(buttonWidth<<1), textAreaHeight, buttonWidth-(MARGIN<<1), 0);
    m_widgets.addElement(button3);
  }
  //--- end createPromptLayout ---


  //-------------------------
  // creates a text only layout
  public void createTextOnlyLayout(String prompt)
  {
    // The text area fills everything from the usable Y down to the bottom edge, inset by MARGIN on
    // the left and right.
    int usableY = getUsableY();
    ResFileDownloadView$GluTextArea textArea = new ResFileDownloadView$GluTextArea(prompt);
    textArea.setBounds(MARGIN, usableY, (m_screenWidth - (MARGIN<<1)), (m_screenHeight - usableY));
    m_widgets.addElement(textArea);
  }
  //--- end createTextOnlyLayout ---


  //-------------------------
  // deletes the resource file
  public void deleteResFile()
  {
    // Deletes the disk copy when it exists and otherwise the SD card copy, never both in one call.
    // The boolean returned by File.delete is not checked.
    String diskFilename = GluUtil.getDiskFilename();
    File file = new File(diskFilename);
    if (true == file.exists())
    {
      file.delete();
    }
    else
    {
      // try SD card
      String sdCardFilename = GluUtil.getPrimaryResSDCardFilename();
      file = new File(sdCardFilename);
      if (true == file.exists())
        file.delete();
    }
  }
  //--- end deleteResFile ---


  //-------------------------
  // GetResFileSize
  public int getResFileSize()
  {
    // Reads the disk copy's length when it exists, otherwise the SD copy's, and returns 0 when
    // neither exists. ST_DOWNLOADING uses this value as the resume point for the progress count.
    int fileSize = 0;
    File file;
    String diskFilename = GluUtil.getDiskFilename();

    file = new File(diskFilename);
    if (true == file.exists())
    {
      fileSize = (int)file.length();
    }
    else
    {
      // try SD card
      diskFilename = GluUtil.getPrimaryResSDCardFilename();
      file = new File(diskFilename);
      if (true == file.exists())
      {
        fileSize = (int)file.length();
      }
    }

    return fileSize;
  }
  //--- end GetResFileSize ---


  //-------------------------
  // gets the usable screen Y, offset by the title bar height
  public int getUsableY()
  {
    // Returns 0 for an empty list. Otherwise it returns m_dy of whatever widget is at index 0,
    // which is the titlebar right after newState and the text area after adjustTextLayoutForAd.
    return (0 != m_widgets.size()) ? (((ResFileDownloadView$GluWidget) m_widgets.elementAt(0)).m_dy) : (0);
  }
  //--- end getUsableY ---


  //-------------------------
  // init
  public void init(int screenWidth, int screenHeight)
  {
    // Must run before the first onDraw. Drawing reads m_mutedLogoImg and the screen size, and the
    // widgets use the paints created here.
    Debug.log("~~ init("+screenWidth+", "+screenHeight+")");

    // initialize class data
    calculateLayoutConstants();
    // Published before the storage checks, so other code can reach this view through instance as
    // soon as init starts.
    instance = this;
    m_screenWidth = screenWidth;
    m_screenHeight = screenHeight;

    if( false == GluDownloadResMgr.instance.m_mainResFileInterrupted )
    {
    }

    // auto-select if we can
    if ( true == resourceIsOnDisk())
        m_downloadToDisk = true;
    else if( true == resourceIsOnSDCard())
        m_downloadToDisk = false;
    else
        GluDownloadResMgr.instance.m_mainResFileInterrupted = false;

    // load resources
    m_mutedLogoImg = GluUtil.getDrawable(R.drawable.glu_logo_muted);
    // The tooltip image's intrinsic size sets the tooltip widget's bounds in newState, so this
    // must be loaded before any state with a tooltip is entered.
    m_tooltipImg = GluUtil.getDrawable(R.drawable.gns_about);
    m_tooltipColorFilter = new LightingColorFilter(0xFF000000, 0xFFFFF716);

    // paints
    m_titlebarPaint = new Paint();
    // All four paints use FONT_SIZE, which is why they are created after calculateLayoutConstants.
    // The titlebar and marquee text is left-aligned, while button and text-area text is centred.
    m_titlebarPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    m_titlebarPaint.setColor(0xFFFFFFFF);
    m_titlebarPaint.setTextSize(FONT_SIZE);
    m_titlebarPaint.setTextAlign(Paint.Align.LEFT);
    m_titlebarPaint.setFilterBitmap(true);
    m_titlebarPaint.setAntiAlias(true);

    m_buttonPaint = new Paint();
    m_buttonPaint.setColor(0xFF000000);
    m_buttonPaint.setTextSize(FONT_SIZE);
    m_buttonPaint.setTextAlign(Paint.Align.CENTER);
    m_buttonPaint.setFilterBitmap(true);
    m_buttonPaint.setAntiAlias(true);

    m_textAreaPaint = new Paint();
    m_textAreaPaint.setColor(0xFFFFFFFF);
    m_textAreaPaint.setTextSize(FONT_SIZE);
    m_textAreaPaint.setTextAlign(Paint.Align.CENTER);
    m_textAreaPaint.setFilterBitmap(true);
    m_textAreaPaint.setAntiAlias(true);

    m_marqueePaint = new Paint();
    m_marqueePaint.setColor(0xFFFFFFFF);
    m_marqueePaint.setTextSize(FONT_SIZE);
    m_marqueePaint.setTextAlign(Paint.Align.LEFT);
    m_marqueePaint.setFilterBitmap(true);
    m_marqueePaint.setAntiAlias(true);

    // Making the view focusable, including in touch mode, lets key events reach onKeyDown and
    // onKeyUp, which record the back key.
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
  }
  //--- end init ---


  //-------------------------
  // new state
  public void newState(int newState)
  {
    // Builds the layout for newState and commits it. Recursive calls into other states must return
    // right away, because the inner call has already built its layout and recorded m_state and
    // m_prevState; falling through would overwrite them.
    int titlebarHeight;

    // filter
    if (ST_INVALID == newState)
      return;

    // google download is only initialized once, not every time we render the prompt screen
    if((newState == ST_DOWNLOAD_PROMPT) || (newState == ST_DOWNLOAD_RESUME))
    {
        // Runs on every entry to the prompt or resume state, including entries reached through
        // recursion from ST_UNPACK_RESOURCES or ST_CHECKSUM.
        Debug.log("checking download from google...");
        GluDownloadResMgr.instance.checkDownloadFromGoogle();
    }

    // set new state
    Debug.log("newState="+newState);

    // clear the layout
    if ((m_widgets.size() > 0) && (false == (m_widgets.elementAt(0) instanceof ResFileDownloadView$GluTitlebar)))
    {
      // A list whose first element is not a titlebar, such as one changed by
      // adjustTextLayoutForAd, is wiped completely so a fresh titlebar can be added at index 0.
      m_widgets.removeAllElements(); // wipe all elements
    }
    // Either a new titlebar is added, or an existing one is kept and everything after it is
    // dropped. Either way, each state starts with just the titlebar at index 0.
    if (0 == m_widgets.size())
    {
      // add titlebar
      ResFileDownloadView$GluTitlebar title = new ResFileDownloadView$GluTitlebar(GluUtil.getString(R.string.app_name));
      title.setBounds(0, 0, m_screenWidth, 0); // height is replaced by the titlebar's desired height

      m_widgets.addElement(title);
    }
    else
    {
      // we have a titlebar; kill everything after it
      while (m_widgets.size() > 1)
        m_widgets.removeElementAt(1);
    }

    // new state stuff
    switch (newState)
    {
      case ST_UNPACK_RESOURCES:
      {
        // if the resources it depends on are already there, jump right to ST_PLAY
        if (true == GluDownloadResMgr.instance.verifySpecialFileIntegrity())
        {
          // Verified special files mean there is nothing to unpack or download, so the flow goes
          // straight to play.
          newState(ST_PLAY);
          return;
        }
        else
        {
          if (GluDownloadResMgr.instance.doesGPKFileExist())
          {
            // With DO_NOT_UNPACK_GPK set, the GPK is used as it is. Otherwise the unpack thread
            // starts, and the ST_UNPACK_RESOURCES tick polls isGPKUnpackFinished and updates the
            // percentage text.
            if (true == Device.DO_NOT_UNPACK_GPK)
            {
              newState(ST_PLAY);
              return;
            }
            else
            {
              // unpack GPK now (or resume in-progress unpacking) and launch thread
              createTextOnlyLayout(GluUtil.getString(R.string.IDS_PREPARING));
              GluDownloadResMgr.instance.launchGPKUnpackThread();
            }
          }
          else
          {
            if (true == GluDownloadResMgr.instance.m_mainResFileInterrupted)
            {
              // DO_NOT_UNPACK_GPK is cleared on both no-GPK paths, so a GPK that arrives by
              // download is unpacked the next time this state is entered.
              Device.DO_NOT_UNPACK_GPK = false;
              Debug.log("Resuming. GPK file doesn't exist on device.");
              newState(ST_DOWNLOAD_RESUME);
              return;
            }
            else
            {
              Device.DO_NOT_UNPACK_GPK = false;
              // GPK needs to be downloaded
              Debug.log("Checksumming. GPK file doesn't exist on device.");
              newState(ST_CHECKSUM);
              return;
            }
          }
        }
        break;
      }

      // The main checksum is marked as passed and done here without reading any file, and the
      // special check is forced false. The onTick checksum case then decides from
      // m_specialCheckPassed and the special download position.
      case ST_CHECKSUM:
      {
        m_checksumPassed = true;
        m_checksumDone = true;
        m_specialCheckPassed = false;

        if (false == m_specialCheckPassed)
        {
          // getSpecialStartPosition fills a three-slot array, but only slot 0 is read. A value of
          // 0 or less sends the flow to the download prompt.
          int []currentFileInfo = new int[3];
          GluDownloadResMgr.instance.getSpecialStartPosition(currentFileInfo);

          // if we don't have a fully downloaded final file, prompt with download prompt
          if (currentFileInfo[0] <= 0)
          {
            // This recursive call records m_prevState from the unchanged m_state, so leaving
            // ST_CHECKSUM this way keeps the state the outer call was leaving.
            newState(ST_DOWNLOAD_PROMPT);
            return;
          }
          else
          {
            // special files are still in process of being downloaded
            m_specialCheckPassed = GluDownloadResMgr.instance.verifySpecialFileIntegrity();
            // A pass is saved through setSecondaryFilesPassed. A failure deletes the special files
            // only when they had passed once before.
            if (true == m_specialCheckPassed)
            {
              GluDownloadResMgr.instance.setSecondaryFilesPassed(m_specialCheckPassed);
            }
            else if ((false == m_specialCheckPassed) && (true == GluDownloadResMgr.instance.m_secondaryFilesPassedOnce))
            {
              // the special files passed once before but no longer verify, so clear them
              GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
              GluDownloadResMgr.instance.deleteSpecialFiles();
            }
          }
        }
        else // unreachable, m_specialCheckPassed was just cleared
        {
          int []currentFileInfo = new int[3];
          GluDownloadResMgr.instance.getSpecialStartPosition(currentFileInfo);

          // if we don't have a fully downloaded final file, clear the special files
          if (currentFileInfo[0] <= 0)
          {
            m_specialCheckPassed = false;

            if (true == GluDownloadResMgr.instance.m_secondaryFilesPassedOnce)
            {
              GluDownloadResMgr.instance.deleteSpecialFiles();
            }

            GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
          }
        }
        break;
      }

      case ST_DOWNLOAD_PROMPT:
      {
          // The error prefix is added only when coming straight from ST_CHECKSUM with an error.
          // For example, m_checksumError "Checksum mismatch" gives "Checksum mismatch" plus a
          // newline in front of the prompt.
          String checksumError = "";
          // m_state and m_prevState are only updated at the end of newState(). Here m_state is
          // still the state being left.
          if ((m_state == ST_CHECKSUM) && (null != m_checksumError))
              checksumError = m_checksumError + "\n";

          // A passed main checksum means only the special files are missing, so the special-files
          // wording is used. Otherwise the wording depends on areThereSpecialFiles. Every variant
          // formats getAllFilesBytesTotal as kilobytes.
          if (true == m_checksumPassed)
          {
              String specialPrompt;
              // need to download special files only
              specialPrompt = String.format(GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
              // Both branches offer the same two choices, phone memory and SD card. The
              // ST_DOWNLOAD_PROMPT tick turns them into m_downloadToDisk and the next state.
              createPromptLayout(checksumError+specialPrompt, WIDGET_ID_DOWNLOAD_TO_DISK, GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY), WIDGET_ID_DOWNLOAD_TO_SDCARD, GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_SD_CARD));
          }
          else
          {
              // full download
            String downloadPrompt;
            // pick the prompt with translated strings
            if (true == GluDownloadResMgr.instance.areThereSpecialFiles())
            {
                downloadPrompt = String.format(GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
            }
            else
            {
                downloadPrompt = String.format(GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT), GluUtil.getKilobyteString(getAllFilesBytesTotal()));
            }


            createPromptLayout(checksumError+downloadPrompt, WIDGET_ID_DOWNLOAD_TO_DISK, GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY), WIDGET_ID_DOWNLOAD_TO_SDCARD, GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_SD_CARD));
          }
        break;
      }

      case ST_PREPARING_DOWNLOAD_SPECIAL:
      {
        // When the status is already known the waiting screen is skipped. Otherwise a preparing
        // message is shown and m_specialTimeout restarts from 0 for the tick's 15000 ms limit.
        if (true == GluDownloadResMgr.instance.canDownloadFromGoogleStatusKnown())
        {
            newState(ST_DOWNLOADING_SPECIAL);
            return;
        }
        else
        {
          // google status not known yet, show a waiting screen
            createTextOnlyLayout(GluUtil.getString(R.string.IDS_PREPARING));
            m_specialTimeout = 0;
        }
        break;
      }
      case ST_READY_TO_PLAY:
      {
        if(Settings.PUSH_ENABLED)
        {
          // Push is switched on only when no push setting exists yet, so a user's earlier choice
          // is kept.
          if(!GluEmbeddedPush.hasPushBeenSet())
          {
            // Default to opt-in if we're at this point, but only for the first time
              GluEmbeddedPush.togglePushSetting(1);
          }
        }

          // go directly to ST_PLAY
          newState(ST_PLAY);
          return;
      }
      case ST_DELETE_CONFIRM:
      {
        // The size shown in the confirmation comes from getAllFilesBytesTotal, not from the file
        // actually on disk.
        createPromptLayout(String.format(GluUtil.getString(R.string.IDS_DELETE_CONFIRM), GluUtil.getKilobyteString(getAllFilesBytesTotal())), WIDGET_ID_DELETE_YES, GluUtil.getString(R.string.IDS_YES), WIDGET_ID_DELETE_NO, GluUtil.getString(R.string.IDS_NO));
        break;
      }
      case ST_DELETE_MESSAGE:
      {
        // delete the special files, then the resource file on disk
        GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
        // Special files and their passed flag are cleared before the resource file. The resource
        // file is deleted only at the disk path.
        GluDownloadResMgr.instance.deleteSpecialFiles();
        File file = new File(GluUtil.getDiskFilename());
        Debug.log("Deleting "+ file.getAbsolutePath());
        // File.delete returns false when no file exists at the disk path, for example when the
        // resource is on the SD card, and then the failure message is shown. Any tap or back press
        // then exits, through the ST_DELETE_MESSAGE tick.
        if( file.delete() )
        {
            m_deleteMessage = GluUtil.getString(R.string.IDS_DELETE_SUCCESS);
        }
        else
        {
            m_deleteMessage = GluUtil.getString(R.string.IDS_DELETE_FAILED);
        }

        createTextOnlyLayout(m_deleteMessage);
        break;
      }
      case ST_PLAY_DELETE_PROMPT:
      {
            createPromptLayout(GluUtil.getString(R.string.IDS_PLAY_OR_DELETE_PROMPT), WIDGET_ID_PLAY, GluUtil.getString(R.string.IDS_PLAY), WIDGET_ID_DELETE, GluUtil.getString(R.string.IDS_DELETE));
        break;
      }

      case ST_DOWNLOAD_RESUME:
      {
        // The location named in the resume prompt comes from m_downloadToDisk, which init chose
        // from where a resource file already exists.
        String storageName = m_downloadToDisk ? GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY) : GluUtil.getString(R.string.IDS_DOWNLOAD_OPTION_SD_CARD);
        createPromptLayout(String.format(GluUtil.getString(R.string.IDS_DOWNLOAD_RESUME_PROMPT), storageName), WIDGET_ID_RESUME, GluUtil.getString(R.string.IDS_RESUME), WIDGET_ID_RESTART, GluUtil.getString(R.string.IDS_RESTART));
        break;
      }

      case ST_DOWNLOAD_RESTART_CONFIRM:
      {
        // Confirming here deletes the partial files in the ST_DOWNLOAD_RESTART_CONFIRM tick.
        // Declining, or pressing back, returns to the resume prompt.
        createPromptLayout(GluUtil.getString(R.string.IDS_RESTART_CONFIRM), WIDGET_ID_START_OVER_YES, GluUtil.getString(R.string.IDS_YES), WIDGET_ID_START_OVER_NO, GluUtil.getString(R.string.IDS_NO));
        break;
      }

      case ST_DOWNLOADING:
      {
        // The WiFi warning comes before the download starts, so a user on mobile data sees it
        // straight away.
        showWiFiPopup();
        
        // When resuming, the size of the partial file becomes the starting byte count; otherwise
        // the count starts at 0.
        if (true == GluDownloadResMgr.instance.m_mainResFileInterrupted)
        {
          // since we are resuming, determine what the current bytes downloaded is
          m_bytesDownloaded = getResFileSize();
        }
        else
        {
          m_bytesDownloaded = 0;
        }
        // Percentage is downloaded * 100 / total. For example, 512000 of 2048000 bytes shows 25.
        createTextOnlyLayout(String.format(GluUtil.getString(R.string.IDS_DOWNLOADING_PERCENT), (getAllFilesBytesDownloaded(m_state) * 100)/getAllFilesBytesTotal() ));

        // determine filenames
        if (true == m_downloadToDisk)
        {
          // The final and temporary filenames follow the storage choice, so a download to disk
          // never writes to the SD paths, and the reverse.
          m_downloadFilename = GluUtil.getDiskFilename();
          m_tempFilename = GluUtil.getTempDiskFilename();
        }
        else
        {
          m_downloadFilename = GluUtil.getPrimaryResSDCardFilename();
          m_tempFilename = GluUtil.getTempSDCardFilename();
        }

        // download now
        m_downloadError = null;
        // The completion flags are reset before the download starts, so the tick does not act on a
        // finished or failed result left from an earlier attempt.
        m_downloadDone = false;
        m_downloadFailed = false;
        m_downloadCancelled = false;

        // onTick then reads m_downloadDone, m_downloadFailed and m_bytesDownloaded to drive the
        // progress text and the next state.
        GluDownloadResMgr.instance.downloadResFile();
        break;
      }

      case ST_DOWNLOADING_SPECIAL:
      {
        showWiFiPopup();

        // Clearing the name makes getCurrentFilename report the filler string until
        // GluDownloadResMgr sets the name of the file in progress.
        GluDownloadResMgr.instance.m_specialCurrentFilename = null;
        createTextOnlyLayout(String.format(GluUtil.getString(R.string.IDS_DOWNLOADING_PERCENT), (getAllFilesBytesDownloaded(m_state) * 100)/getAllFilesBytesTotal() ));
        // determine filenames
          String deleteFilename = null;
        if (true == m_downloadToDisk)
        {
          m_downloadFilename = GluUtil.getDiskFilename();
          m_tempFilename = GluUtil.getTempDiskFilename();
          // The path that is not the target is deleted, so only one copy of the primary resource
          // remains: choosing disk removes the SD copy, and choosing SD removes the disk copy.
          deleteFilename = GluUtil.getPrimaryResSDCardFilename();
        }
        else
        {
          m_downloadFilename = GluUtil.getPrimaryResSDCardFilename();
          m_tempFilename = GluUtil.getTempSDCardFilename();
          deleteFilename = GluUtil.getDiskFilename();
        }
          Debug.log("Download filename is: " + m_downloadFilename);

          // remove the resource file from the other location
          File deleteme = new File(deleteFilename);

          if (deleteme.exists()) {
              deleteme.delete();
          }

        // A placeholder primary resource is created at the target path before the special download
        // begins.
        GluDownloadResMgr.instance.createDummyPrimaryResource(m_downloadFilename);

        // download now
        m_downloadError = null;
        m_downloadDone = false;
        m_downloadFailed = false;
        m_downloadCancelled = false;

        GluDownloadResMgr.instance.downloadSpecialResFile();

        break;
      }

      case ST_PREPARING:
      {
        // Entering this state always restarts the countdown at PREPARING_TIMER.
        m_preparingTimer = PREPARING_TIMER;
        createTextOnlyLayout(GluUtil.getString(R.string.IDS_PREPARING));
        break;
      }

      case ST_DOWNLOAD_ERROR:
      {
        // m_downloadError is set by whichever tick case chose this state. Retry and Exit are
        // handled in the ST_DOWNLOAD_ERROR tick.
        createPromptLayout(m_downloadError, WIDGET_ID_RETRY_YES, GluUtil.getString(R.string.IDS_RETRY), WIDGET_ID_RETRY_NO, GluUtil.getString(R.string.IDS_EXIT));
        break;
      }
      
      case ST_SD_CARD_ERROR:
      {
        // Both buttons and the text come from the startup SD check in onTick. A button ID that was
        // never set would get the label "null".
        createPromptLayout(m_sdErrorText, m_sdButtonPositive, getSDButtonText(m_sdButtonPositive), m_sdButtonNegative, getSDButtonText(m_sdButtonNegative));
        break;
      }

      case ST_PLAY:
      {
        // nothing; the game is started from onTick
        break;
      }
      case ST_EXIT:
      {
        // The finishApp call happens while the state is being entered, so m_state still becomes
        // ST_EXIT afterwards and its tick reaches the default case.
        GameLet.instance.finishApp();
        break;
      }

      default:
      {
        // States with no layout of their own keep just the titlebar.
        Debug.log("newState() unhandled state: "+newState);
        break;
      }
    }

    // add a tooltip
    String tooltip = null;
    // A platform version below 5 gets the _16 tooltip text. Otherwise the download screens append
    // the downloading addendum to the prompt tooltip, separated by a space.
    if (ST_DOWNLOAD_PROMPT == newState)
    {
        if (GameLet.instance.m_platformVersionI < 5)
        {
            tooltip = GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16);
        }
        else
        {
            tooltip = GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP);
        }
    }
    else if ((ST_DOWNLOADING == newState) || (ST_DOWNLOADING_SPECIAL == newState))
    {
        if (GameLet.instance.m_platformVersionI < 5)
        {
            tooltip = GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16);
        }
        else
        {
            tooltip = GluUtil.getString(R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP) + " " + GluUtil.getString(R.string.IDS_DOWNLOADING_TOOLTIP_ADDENDUM);
        }
    }

    if (null != tooltip)
    {
      // the tooltip should be pushed down if we have a titlebar
      if (true == isLargeAdState(newState) && true == Settings.ADS_ENABLED)
      {
          // In large-ad states adjustTextLayoutForAd removes the titlebar, so the tooltip is
          // placed as if no titlebar existed.
          titlebarHeight = 0;
      }
      else
      {
          titlebarHeight = ResFileDownloadView$GluTitlebar.getDesiredHeight();
      }

      // Without a titlebar the gap above is half the padding. For example, a TOOLTIP_PADDING of 39
      // gives y=19 with no titlebar and y=39+60=99 under a 60-pixel titlebar.
      int offsetY = (0 == titlebarHeight) ? (TOOLTIP_PADDING>>1) : (TOOLTIP_PADDING);

      // add tooltip
      int offsetX = TOOLTIP_PADDING;
      ResFileDownloadView$GluTooltip popup = new ResFileDownloadView$GluTooltip(tooltip);
      // The tooltip is right-aligned, with TOOLTIP_PADDING between its right edge and the screen
      // edge, and sized to the image's intrinsic size.
      popup.setBounds(GluUtil.getScreenWidth() - m_tooltipImg.getIntrinsicWidth() - offsetX, offsetY+titlebarHeight, m_tooltipImg.getIntrinsicWidth(), m_tooltipImg.getIntrinsicHeight() );
      m_widgets.addElement(popup);
    }

    // accept the new state
    m_prevState = m_state;
    // The state is committed only after the layout is built, so cases above still see the previous
    // state in m_state.
    m_state = newState;

    if (true == isLargeAdState(m_state))
    {
      // The ad is shown before the text layout is changed. The layout change removes the titlebar,
      // so the state's widgets must already be in place.
      ResDownloadViewGroup.instance.showAd();

      // adjust the text layout to accomodate the ad
      adjustTextLayoutForAd();
    }
    else
    {
      // Every other state hides the ad, so leaving a download screen removes it.
      ResDownloadViewGroup.instance.hideAd();
    }
  }
  //--- end newState ---


  //-------------------------
  // onDraw
  @Override
  public void onDraw(Canvas canvas)
  {
    // The tick runs before drawing, so a state change decided this frame is drawn in the same
    // frame. Elapsed time is cast to int milliseconds for onTick.
    long now = System.currentTimeMillis();
    long timePassed = now-m_lastTickTime;
    onTick( (int)timePassed );
    m_lastTickTime = now;

    // In portrait the logo is stretched to the full width with its aspect ratio kept and centred
    // vertically. A 512x256 logo on a 480x800 screen becomes 240 high with its top at y=280.
    if(m_screenHeight > m_screenWidth)
    {
        int logoHeight = (m_screenWidth * m_mutedLogoImg.getIntrinsicHeight()) / m_mutedLogoImg.getIntrinsicWidth();
        int logoTopY = (m_screenHeight - logoHeight)>>1;
        m_mutedLogoImg.setBounds(0, logoTopY, m_screenWidth, logoTopY+logoHeight);
    }
    else
    {
        // In landscape the logo is 60 pixels shorter than the screen, with the width following the
        // aspect ratio, and centred. A 400x300 logo on 800x480 becomes 560x420 at x=120, y=30.
        int logoHeight = (m_screenHeight - 60);
        int logoWidth = (m_mutedLogoImg.getIntrinsicWidth() * logoHeight) / m_mutedLogoImg.getIntrinsicHeight();
        int logoLeftX = (m_screenWidth - logoWidth)>>1;
        int logoTopY = (m_screenHeight - logoHeight)>>1;
        m_mutedLogoImg.setBounds(logoLeftX,logoTopY, logoLeftX+logoWidth, logoTopY+logoHeight);
    }

    m_mutedLogoImg.draw(canvas);


    // draw widgets
    for (int i=0; m_widgets.size()>i; ++i)
    {
      // Widgets are drawn in list order, so the tooltip, added last, is drawn on top of the text
      // area.
      ResFileDownloadView$GluWidget widget = (ResFileDownloadView$GluWidget) m_widgets.elementAt(i);
      widget.draw(canvas);
    }

    // pump
    if(null != GluDownloadResMgr.instance.m_downloadThread)
    {
        // This delayed invalidate is what keeps onDraw, and therefore onTick, running. Frames come
        // every 100 ms while a download thread exists and every 10 ms otherwise.
        this.postInvalidateDelayed(100);
    }
    else
    {
        this.postInvalidateDelayed(10);
    }
  }
  //--- end OnDraw ---


  //-------------------------
  // key down
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    Debug.log("ResFileDownloadView.onKeyDown("+keyCode+")");
    // Returning true marks every key press as handled by this view, including the back key.
    return true;
  }
  //--- end onKeyDown ---


  //-------------------------
  // onKeyUp
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg)
  {
    Debug.log("ResFileDownloadView.onKeyUp("+keyCode+")");

    // The back key acts on release. It only sets a flag, which the current state's tick reads and
    // onTick clears.
    if (KeyEvent.KEYCODE_BACK == keyCode)
    {
      // this is like the 'cancel' button
      m_backPressed = true;
    }

    return true;
  }
  //--- end onKeyUp ---


  //-------------------------
  // OnTick
  public void onTick(int timePassed)
  {
    // The click is taken from m_activeWidget once, at the start of the tick, so every branch below
    // sees the same widgetID.
    int widgetID = WIDGET_ID_INVALID;
    int newState = ST_INVALID;

    // process widget activation
    if (null != m_activeWidget)
    {
      widgetID = m_activeWidget.getID();
    }

    // process widgets
    if (null != m_widgets)
    {
      // Every widget is ticked before the state logic runs.
      for (int i=0; i<m_widgets.size(); ++i)
      {
        ResFileDownloadView$GluWidget widget = (ResFileDownloadView$GluWidget)m_widgets.elementAt(i);
        if (null != widget)
          widget.tick(timePassed);
      }
    }

    // process global
    switch (m_state)
    {
      // m_state starts as ST_INVALID, so the first tick runs this startup check.
      case ST_INVALID:
      case ST_INIT:
      {
        boolean cleanedOldSDDir = GluUtil.cleanupOldSDDir();

        m_sdErrorText = null;

        // check SD card, if it should exist
        File file = new File(GluUtil.getDiskFilename());
        // The SD card is inspected only when the old SD folder was not just cleaned up, the
        // special files have passed before, and there is no resource file on disk, which means the
        // resource is expected on the SD card.
        if ((!cleanedOldSDDir) && (true == GluDownloadResMgr.instance.m_secondaryFilesPassedOnce) && (false == file.exists()))
        {
          String storageState = Environment.getExternalStorageState();
          Debug.log("SD storage state: "+storageState);
          // Shared or still-checking storage offers Retry; a missing, removed, unmountable or
          // unmounted card offers Override. Quit is offered in every case.
          if (storageState.equals(Environment.MEDIA_SHARED))
          {
            m_sdErrorText = String.format(GluUtil.getString(R.string.IDS_SD_STARTUP_COMPUTER_ACCESSING), GluUtil.getString(R.string.app_name));
            m_sdButtonPositive = WIDGET_ID_SD_PROMPT_RETRY;
            m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
          }
          else if (storageState.equals(Environment.MEDIA_CHECKING))
          {
            m_sdErrorText = String.format(GluUtil.getString(R.string.IDS_SD_STARTUP_CHECKING), GluUtil.getString(R.string.app_name));
            m_sdButtonPositive = WIDGET_ID_SD_PROMPT_RETRY;
            m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
          }
          else if (storageState.equals(Environment.MEDIA_REMOVED) || storageState.equals(Environment.MEDIA_BAD_REMOVAL))
          {
            // no SD card present
            m_sdErrorText = String.format(GluUtil.getString(R.string.IDS_SD_STARTUP_NO_SD_CARD), GluUtil.getString(R.string.app_name));
            m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
            m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
          }
          else if (storageState.equals(Environment.MEDIA_NOFS) || storageState.equals(Environment.MEDIA_UNMOUNTABLE) || storageState.equals(Environment.MEDIA_UNMOUNTED))
          {
            m_sdErrorText = String.format(GluUtil.getString(R.string.IDS_SD_STARTUP_GENERIC_UNMOUNTED), GluUtil.getString(R.string.app_name));
            m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
            m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
          }
          else
          {
            // there is an SD card, but the resource file isn't on it
            File resourceFile = new File(GluUtil.getPrimaryResSDCardFilename());
            // Any other storage state means a card is present. Only a missing resource file on it
            // is an error; a present file leaves m_sdErrorText null.
            if (!resourceFile.exists())
            {
              m_sdErrorText = String.format(GluUtil.getString(R.string.IDS_SD_STARTUP_WRONG_SD_CARD), GluUtil.getString(R.string.app_name));
              m_sdButtonPositive = WIDGET_ID_SD_PROMPT_OVERRIDE;
              m_sdButtonNegative = WIDGET_ID_SD_PROMPT_QUIT;
            }
          }
        }

        // With no SD problem the flow moves to unpacking; ST_UNPACK_RESOURCES may go straight on
        // to play, resume or checksum.
        newState = (null != m_sdErrorText) ? ST_SD_CARD_ERROR : ST_UNPACK_RESOURCES;
        break;
      }

      case ST_UNPACK_RESOURCES:
      {
        // Once unpacking finishes the flow moves to the checksum state; until then the state is
        // kept and only the percentage text changes.
        if (true == GluDownloadResMgr.instance.isGPKUnpackFinished())
        {
          newState = ST_CHECKSUM;
        }
        else
        {
          newState = ST_INVALID;

          // The text area is at index 0 or 1 depending on whether a titlebar precedes it. A list
          // without a text area is left unchanged.
          if (m_widgets.size() > 0)
          {
              // the text area follows the titlebar, if there is one
              ResFileDownloadView$GluWidget widget = (ResFileDownloadView$GluWidget) m_widgets.elementAt(0);

              if( !(widget instanceof ResFileDownloadView$GluTextArea) && ( m_widgets.size() > 1 ) )
                  widget = (ResFileDownloadView$GluWidget) m_widgets.elementAt(1);

              if( widget instanceof ResFileDownloadView$GluTextArea )
              {

              ResFileDownloadView$GluTextArea textArea = ((ResFileDownloadView$GluTextArea) widget);

              textArea.setText(String.format(GluUtil.getString(R.string.IDS_PREPARING_PRELOADED_GPK), GluDownloadResMgr.instance.getCompletionPercent()));
              }
          }
        }
        break;
      }

      case ST_CHECKSUM:
      {
        // The else branch starts checkResourceFile only when m_checksumDone is false and no check
        // is already running.
        if (true == m_checksumDone)
        {
          // Both checks passed: with m_prevState still ST_INVALID, the app arrived here through
          // the startup recursion, so a resource file on disk offers play or delete. Otherwise it
          // goes to ready-to-play.
          if ((true == m_checksumPassed) && (true == m_specialCheckPassed))
          {
            // all files are downloaded and can be run
            if (ST_INVALID == m_prevState)
            {
              // app just launched
              newState = (true == resourceIsOnDisk()) ? (ST_PLAY_DELETE_PROMPT) : (ST_READY_TO_PLAY);
            }
            else
            {
              // otherwise just head on into play
              newState = ST_READY_TO_PLAY;
            }
          }
          else if ((true == m_checksumPassed) && (true == GluDownloadResMgr.instance.areThereSpecialFiles()))
          {
            // main resource is good but special files havent finished downloading
            newState = ST_DOWNLOAD_RESUME;
          }
          else if (ST_INVALID == m_prevState)
          {
              // first run after launch: either start the download or resume it

              int []currentFileInfo = new int[3];
              // On the first pass after launch, slot 0 of the special start position decides
              // between a fresh download prompt and a resume. GluDownloadResMgr.initialize is then
              // called.
              GluDownloadResMgr.instance.getSpecialStartPosition(currentFileInfo);

              // if we don't have a fully downloaded final file, prompt with download prompt
              if (currentFileInfo[0] <= 0)
              {
                  newState = ST_DOWNLOAD_PROMPT;
              }
              else
              {
                  // special files are still in process of being downloaded
                    newState = ST_DOWNLOAD_RESUME;
              }

              GluDownloadResMgr.instance.initialize();

          }
          else if ((ST_DOWNLOADING == m_prevState) || (ST_DOWNLOADING_SPECIAL == m_prevState) || (ST_PREPARING == m_prevState))
          {
            // Reached after a download or preparing state. With the main checksum passed, the
            // error is about the special files. Otherwise the checksum error, or a generic
            // could-not-save message, becomes the download error.
            if (true == m_checksumPassed)
            {
              if (null == m_downloadError)
              {
                m_downloadError = GluUtil.getString(R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK);
              }
            }
            else
            {
              if (null == m_checksumError)
              {
                m_checksumError = GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
              }
              m_downloadError = m_checksumError;
            }
            newState = ST_DOWNLOAD_ERROR;
          }
        }
        else
        {
          // if we havent checked the resource file yet, do it now
          if (false == m_checksumInProgress)
          {
            // kick off a checksum operation
            checkResourceFile();
          }
        }
        break;
      }

      case ST_DOWNLOAD_PROMPT:
      {
        // Back exits the app from the prompt.
        if (true == m_backPressed)
        {
            newState = ST_EXIT;
            break;
        }

        if (WIDGET_ID_DOWNLOAD_TO_DISK == widgetID)
        {
          m_downloadToDisk = true;
          // A passed main checksum sends the flow through the special download path; otherwise the
          // full primary download starts.
          newState = (true == m_checksumPassed) ? (ST_PREPARING_DOWNLOAD_SPECIAL) : (ST_DOWNLOADING);
        }
        else if (WIDGET_ID_DOWNLOAD_TO_SDCARD == widgetID)
        {
          // make sure there's somewhere to download to
          if (GluUtil.getResourceSDDir() != null)
          {
            // The SD card option needs getResourceSDDir to return a directory. Without one the
            // no-SD-card error is shown instead of a download.
            newState = (true == m_checksumPassed) ? (ST_PREPARING_DOWNLOAD_SPECIAL) : (ST_DOWNLOADING);
            m_downloadToDisk = false;
          }
          else
          {
            m_downloadError = GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
            newState = ST_DOWNLOAD_ERROR;
          }
        }
        break;
      }

      case ST_DOWNLOAD_ERROR:
      {
        if (true == m_backPressed)
        {
            newState = ST_EXIT;
            break;
        }

        if (WIDGET_ID_RETRY_YES == widgetID)
        {
          // Retry resumes an interrupted main download. Otherwise it rechecks after a failed
          // special download, or returns to the download prompt.
          newState = (true == GluDownloadResMgr.instance.m_mainResFileInterrupted) ? (ST_DOWNLOAD_RESUME) : ((ST_DOWNLOADING_SPECIAL == m_prevState) ? (ST_CHECKSUM) : (ST_DOWNLOAD_PROMPT));
        }
        else if (WIDGET_ID_RETRY_NO == widgetID)
        {
          newState = ST_EXIT;
        }
        break;
      }

      case ST_PREPARING:
      {
        // The timer is compared before it is reduced, so the transition happens on the first tick
        // after it reaches 0 or below. Paused time is not counted, and a back press while waiting
        // ends the app at once.
        if (m_preparingTimer <=0)
        {
          newState = ST_CHECKSUM;
        }
        else if (false == GluUtil.isAppPaused())
        {
          m_preparingTimer -= timePassed;
          if (m_backPressed)
          {
            GameLet.instance.finishApp();
          }
        }
        break;
      }

      case ST_PREPARING_DOWNLOAD_SPECIAL:
      {
        // After 15000 ms without a known status, onLicenseCheckTimeout is called and the special
        // download starts anyway.
        if (true == GluDownloadResMgr.instance.canDownloadFromGoogleStatusKnown())
        {
            newState = ST_DOWNLOADING_SPECIAL;
        }
        else
        {
            m_specialTimeout += timePassed;

            if(m_specialTimeout >= 15000)
            {
                // license check timed out; continue with the special download
                GluDownloadResMgr.instance.onLicenseCheckTimeout();
                newState = ST_DOWNLOADING_SPECIAL;
            }
        }
        break;
      }

      case ST_DOWNLOADING:
      case ST_DOWNLOADING_SPECIAL:
      {
        // update the download progress text
        if (m_widgets.size() > 0)
        {
            // the text area follows the titlebar, if there is one
            ResFileDownloadView$GluWidget widget = (ResFileDownloadView$GluWidget) m_widgets.elementAt(0);

            if( !(widget instanceof ResFileDownloadView$GluTextArea) && (m_widgets.size() > 1) )
                widget = (ResFileDownloadView$GluWidget) m_widgets.elementAt(1);

            // A cancelled download shows the please-wait text until the download reports done or
            // failed.
            if( widget instanceof ResFileDownloadView$GluTextArea )
            {
                String downloadMessage = "";
                ResFileDownloadView$GluTextArea textArea = ((ResFileDownloadView$GluTextArea) widget);

                if(m_downloadCancelled)
                {
                    downloadMessage = GluUtil.getString(R.string.IDS_PLEASE_WAIT);
                }
                else if( false == GluDownloadResMgr.instance.areThereSpecialFiles() && (m_state == ST_DOWNLOADING) )
                {
                    // The main-only case computes downloaded*100/total; for example, 512,000 of
                    // 2,048,000 bytes gives 25.
                    downloadMessage = String.format(GluUtil.getString(R.string.IDS_DOWNLOADING_PERCENT), (getAllFilesBytesDownloaded(m_state) * 100)/getAllFilesBytesTotal());
                }
                else if( m_state == ST_DOWNLOADING_SPECIAL || (m_state == ST_DOWNLOADING && GluDownloadResMgr.instance.areThereSpecialFiles()))
                {
                    // When special files are involved, the total is divided by 100 first; for
                    // example, 3,000,000 of 12,000,000 bytes gives 3,000,000/120,000 = 25.
                    downloadMessage = String.format(GluUtil.getString(R.string.IDS_DOWNLOADING_PERCENT), (getAllFilesBytesDownloaded(m_state) / (getAllFilesBytesTotal()/100)));
                }

                textArea.setText(downloadMessage);
            }

        }

          // Failure is checked first. A finished main download does not move on when special files
          // exist, because those follow in ST_DOWNLOADING_SPECIAL.
          if( true == m_downloadFailed ) {
            newState = ST_DOWNLOAD_ERROR;
          } else if( (true == m_downloadDone) && ((ST_DOWNLOADING != m_state) || (!GluDownloadResMgr.instance.areThereSpecialFiles())) ) {
              // the main download finishes before the special files; only move on when everything is done
              if( GluDownloadResMgr.instance.isReversedGPKDownload() )
              {
                  // A reversed GPK download goes to unpacking next. Otherwise the flow goes to the
                  // timed preparing screen when ads are on, or straight to the checksum.
                  newState = ST_UNPACK_RESOURCES;
              }
              else
              {
            // start the game
                if (Settings.ADS_ENABLED)
                  newState = ST_PREPARING;
                else
                  newState = ST_CHECKSUM;

              }
          } else {
                if (true == m_backPressed)
                {
                    // Back during a download only sets m_downloadCancelled and leaves the state
                    // unchanged.
                    m_downloadCancelled = true;
                }
          }

        break;
      }

      case ST_DOWNLOAD_RESTART_CONFIRM:
      {
        if (true == m_backPressed)
        {
            newState = ST_DOWNLOAD_RESUME;
            break;
        }

        if (WIDGET_ID_START_OVER_YES == widgetID)
        {
            // clobber the resource files and don't resume/start download
          GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
          // Confirming a restart deletes the special files and the resource file. It also clears
          // the interrupted flag and saves it through saveFile, so the next launch does not offer
          // a resume.
          GluDownloadResMgr.instance.deleteSpecialFiles();
          deleteResFile();

            // set m_mainResFileInterrupted to false, save, and prompt like normal
            GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
            GluDownloadResMgr.instance.saveFile();
            newState = ST_DOWNLOAD_PROMPT;
            break;
        }
        else if (WIDGET_ID_START_OVER_NO == widgetID)
        {
          newState = ST_DOWNLOAD_RESUME;
        }
        break;
      }

      case ST_SD_CARD_ERROR:
      {
        if ((WIDGET_ID_SD_PROMPT_OVERRIDE == widgetID) || (WIDGET_ID_SD_PROMPT_RETRY == widgetID))
        {
            // Both Retry and Override go back to ST_INIT, which runs the startup SD check again on
            // the next tick.
            newState = ST_INIT; // this will complain about the SDCard again if missing
            if (widgetID == WIDGET_ID_SD_PROMPT_OVERRIDE)
            {
                // the user ignores the SD card problem: clobber the resource files and start over
                GluDownloadResMgr.instance.setSecondaryFilesPassed(false);
                // Override also deletes the special files and the resource file, clears the
                // interrupted flag and saves, the same steps as confirming a restart.
                GluDownloadResMgr.instance.deleteSpecialFiles();
                deleteResFile();

                // set m_mainResFileInterrupted to false, save, and prompt like normal
                GluDownloadResMgr.instance.m_mainResFileInterrupted = false;
                GluDownloadResMgr.instance.saveFile();
            }
        }
        else if ((WIDGET_ID_SD_PROMPT_QUIT == widgetID) || (true == m_backPressed))
        {
          // Retry and Override are tested before Quit and back, so a click on either wins over a
          // back press in the same tick.
          newState = ST_EXIT;
        }
        break;
      }

      case ST_DOWNLOAD_RESUME:
      {
          if (true == m_backPressed)
          {
              newState = ST_EXIT;
              break;
          }

          // Resuming to the SD card needs getResourceSDDir to return a directory; resuming to disk
          // needs no check.
          if (WIDGET_ID_RESUME == widgetID)
          {
              // make sure there's somewhere to download to
              if ((m_downloadToDisk) || (GluUtil.getResourceSDDir() != null))
              {
                  newState = (true == m_checksumPassed) ? (ST_PREPARING_DOWNLOAD_SPECIAL) : (ST_DOWNLOADING);
              }
              else
              {
                  m_downloadError = GluUtil.getString(R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD);
                  newState = ST_DOWNLOAD_ERROR;
              }
          }
          else if (WIDGET_ID_RESTART == widgetID)
          {
                newState = ST_DOWNLOAD_RESTART_CONFIRM;
          }
          break;
      }

      case ST_PLAY_DELETE_PROMPT:
      {
          if (true == m_backPressed)
          {
            newState = ST_EXIT;
            break;
          }

        // Play goes through ST_READY_TO_PLAY, which sets the push default and passes straight on
        // to ST_PLAY.
        if (WIDGET_ID_PLAY == widgetID)
        {
            newState = ST_READY_TO_PLAY;
        }
        else if (WIDGET_ID_DELETE == widgetID)
        {
            newState = ST_DELETE_CONFIRM;
        }
        break;
      }

      case ST_DELETE_CONFIRM:
      {
          if (true == m_backPressed)
          {
            newState = ST_PLAY_DELETE_PROMPT;
            break;
          }

        // Yes deletes the files when ST_DELETE_MESSAGE is entered; No or back returns to the
        // play-or-delete prompt.
        if (WIDGET_ID_DELETE_YES == widgetID)
        {
          newState = ST_DELETE_MESSAGE;
        }
        else if (WIDGET_ID_DELETE_NO == widgetID)
        {
          newState = ST_PLAY_DELETE_PROMPT;
        }
        break;
      }

      case ST_DELETE_MESSAGE:
      {
          // any tap or back press exits
          if ((true == m_backPressed) || (true == m_pointerLatched))
          {
            // m_pointerLatched is set by any touch-down, so a tap anywhere on the screen exits,
            // not just a tap on a widget.
            newState = ST_EXIT;
          }
        break;
      }

      case ST_READY_TO_PLAY:
      {
          // newState() moves straight on to ST_PLAY
          break;
      }

      case ST_PLAY:
      {
          // This case runs every tick, but the game starts only once the window has focus, and
          // gameStarted limits it to a single start.
          if(!gameStarted && hasWindowFocus()) {
            GluFlurry.onSeparateResourcesLaunch();
            gameStarted = true;
            GameLet.instance.startGame();
          }
      }
      break;

      default:
        Debug.log("onTick() unhandled state: "+m_state);
        break;
    }

    // show the tooltip's popup when it was clicked
    if (widgetID == WIDGET_ID_TOOLTIP)
    {
      // The tooltip's dialog opens after the state logic, using the title and text of the clicked
      // tooltip widget.
      GluUtil.openModalDialog(((ResFileDownloadView$GluTooltip)m_activeWidget).getTitle(), ((ResFileDownloadView$GluTooltip)m_activeWidget).getText(), GluUtil.getString(R.string.IDS_OK));
    }

    // All input is cleared after one tick, so a tap or back press that no state used is dropped
    // rather than replayed later.
    m_pointerLatched = false;
    m_backPressed = false;
    m_activeWidget = null;

    if (ResDownloadViewGroup.instance != null)
        ResDownloadViewGroup.instance.tick(timePassed);

    // newState is called on every tick, but ST_INVALID returns at once, so the layout is rebuilt
    // only when a case chose a real state.
    newState(newState);
  }
  //--- end OnTick ---


  //-------------------------
  // touch event
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int pointerX = (int)event.getX();
    int pointerY = (int)event.getY();

    // dispatch event to each widget
    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
      {
        // A touch-down latches the pointer for the current tick and goes to every widget whose
        // bounds contain it, not only the topmost one.
        m_pointerLatched = true;
        for (int i=0; i<m_widgets.size(); ++i)
        {
          if (((ResFileDownloadView$GluWidget)m_widgets.elementAt(i)).containsCoords(pointerX, pointerY))
          {
            ((ResFileDownloadView$GluWidget)m_widgets.elementAt(i)).pointerPressed(pointerX, pointerY);
          }
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      {
        // On release, widgets under the pointer get pointerReleased and all others get
        // pointerReleasedElsewhere. A press that moves off a widget before release is told so.
        for (int i=0; i<m_widgets.size(); ++i)
        {
          if (((ResFileDownloadView$GluWidget)m_widgets.elementAt(i)).containsCoords(pointerX, pointerY))
          {
            ((ResFileDownloadView$GluWidget)m_widgets.elementAt(i)).pointerReleased(pointerX, pointerY);
          }
          else
          {
            ((ResFileDownloadView$GluWidget)m_widgets.elementAt(i)).pointerReleasedElsewhere();
          }
        }
        break;
      }
      default:
        break;
    }

    // Every touch is reported as handled, so no touch falls through to other views.
    return true;
  }
  //--- end onTouchEvent ---


  //-------------------------
  // widget was clicked
  public void onWidgetClicked(ResFileDownloadView$GluWidget widget)
  {
    // Only buttons and tooltips can become active. If more than one is clicked before a tick, the
    // last one replaces the earlier ones.
    if ((widget instanceof ResFileDownloadView$GluButton) || (widget instanceof ResFileDownloadView$GluTooltip))
      m_activeWidget = widget;
  }
  //--- end onWidgetClicked ---


  //-------------------------
  // checks whether the resource file downloaded to DISK exists
  public boolean resourceIsOnDisk()
  {
    File resourceFile;
    String diskFilename = GluUtil.getDiskFilename();

    resourceFile = new File(diskFilename);
    // A directory at the resource path does not count as the resource file.
    if ((true == resourceFile.exists()) && (false == resourceFile.isDirectory()))
      return true;

    return false;
  }
  //--- end resourceIsOnDisk ---


  //-------------------------
  // checks whether the resource file downloaded to SD CARD exists
  public boolean resourceIsOnSDCard()
  {
    File resourceFile;
    String sdCardFilename = GluUtil.getPrimaryResSDCardFilename();

    resourceFile = new File(sdCardFilename);
    // As with the disk check, a directory at the SD path does not count.
    if ((true == resourceFile.exists()) && (false == resourceFile.isDirectory()))
      return true;

    return false;
  }
  //--- end resourceIsOnSDCard ---


}
