/*
 * Draws the download screen's title strip by tiling the titlebar drawable across the widget's
 * width, then draws the label left-aligned and vertically centred with the shared titlebar paint.
 * setBounds ignores the requested height and always uses getDesiredHeight(), so callers may pass
 * 0.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.heinbnah.sa.R;

public class ResFileDownloadView$GluTitlebar extends ResFileDownloadView$GluWidget
{
  // instance data
  public String m_label;
  public Paint m_paint;

  // constructor
  public ResFileDownloadView$GluTitlebar(String label)
  {
    super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
    m_label = label;
    m_paint = ResFileDownloadView.instance.m_titlebarPaint;
  }

  //public
  public static int getDesiredWidth()
  {
      return GluUtil.scaleRelativeToG1(32);
  }

  //public
  public static int getDesiredHeight()
  {
      return GluUtil.scaleRelativeToG1(38);
  }

  // draw
  @Override
  public void draw(Canvas canvas)
  {
    // draw the title box, tiling the image across the width
        Drawable title_middle = GluUtil.getDrawable(R.drawable.titlebar);
        int titleBoxHeight = getDesiredHeight();
        int titleBoxWidth = getDesiredWidth();
        // Each tile is getDesiredWidth() wide and is never cut to fit, so the last tile may run
        // past m_dx.
        for(int x = m_x; x < m_dx; x += titleBoxWidth)
        {
            title_middle.setBounds(x, m_y, x+titleBoxWidth, m_y+titleBoxHeight);
            title_middle.draw(canvas);
        }

    // The baseline sits half the text size below the vertical midpoint: with m_y 0, m_dy 38 and
    // text size 24 it is 19 + 12 = 31.
    canvas.drawText(m_label, m_x+10, (m_y + ((m_dy-m_y)/2) + (m_paint.getTextSize()/2.0f)), m_paint);
  }

  // set bounds
  @Override
  public void setBounds(int x, int y, int dx, int dy)
  {
      super.setBounds(x, y, dx, getDesiredHeight() );
  }

  // tick
  @Override
  public void tick(int timePassed)
  {
  }

}
