package com.nordanix.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The download screen: the download view filling it and the ad area over its bottom edge, shown
 * in the view's large ad states.
 */
public class ResDownloadViewGroup extends FrameLayout
{
  // constants
  private static final int AD_AREA_COLOR = 0xFF2E7D32;

  // general class data
  public static ResDownloadViewGroup instance = null;
  public View m_adView;

  // constructor
  public ResDownloadViewGroup(Context context, ResFileDownloadView view)
  {
    super(context);
    instance = this;
    addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    // the ad service is a stand-in: its area is a plain block
    m_adView = new View(context);
    m_adView.setBackgroundColor(AD_AREA_COLOR);
    m_adView.setVisibility(View.GONE);
    addView(m_adView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, GluAds.getResDLAdViewHeight(), Gravity.BOTTOM));
  }

  //public
  public void showAd()
  {
    m_adView.setVisibility(View.VISIBLE);
  }

  //public
  public void hideAd()
  {
    m_adView.setVisibility(View.GONE);
  }

  // tick: the placeholder ad has nothing to advance
  public void tick(int timePassed)
  {
  }
}
