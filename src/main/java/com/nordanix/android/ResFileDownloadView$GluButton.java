package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A push button: its label on a plain box that changes colour while pressed. Fixed height, so
 * callers can pass 0.
 */
public class ResFileDownloadView$GluButton extends ResFileDownloadView$GluWidget
{
  // constants
  private static final int COLOR_UP = 0xFFD8D8D8;
  private static final int COLOR_PRESSED = 0xFFF0A830;

  // instance data
  public String m_label;
  public Paint m_boxPaint = new Paint();

  // constructor
  public ResFileDownloadView$GluButton(String label, int id)
  {
    super(ResFileDownloadView.instance, id);
    m_label = label;
  }

  //public
  public static int getDesiredHeight()
  {
      return GluUtil.scaleRelativeToG1(40);
  }

  // draw
  @Override
  public void draw(Canvas canvas)
  {
    Paint paint = m_view.m_buttonPaint;
    m_boxPaint.setColor((true == m_pressed) ? COLOR_PRESSED : COLOR_UP);
    canvas.drawRect(m_x, m_y, m_dx, m_dy, m_boxPaint);
    canvas.drawText(m_label, (m_x + m_dx) / 2.0f, ((m_y + m_dy) / 2.0f) + (paint.getTextSize() / 3.0f), paint);
  }

  // set bounds
  @Override
  public void setBounds(int x, int y, int width, int height)
  {
      super.setBounds(x, y, width, getDesiredHeight());
  }

  // tick
  @Override
  public void tick(int timePassed)
  {
  }

}
