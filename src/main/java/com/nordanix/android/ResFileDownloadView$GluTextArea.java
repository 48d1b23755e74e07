/*
 * Lays out its text afresh on each draw, filling each paragraph word by word to the width, then
 * centring the lines vertically.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

/**
 * A block of text split at "\n" and wrapped at words to the width, centred in its bounds.
 */
public class ResFileDownloadView$GluTextArea extends ResFileDownloadView$GluWidget
{
  // instance data
  public String m_text;

  // constructor
  public ResFileDownloadView$GluTextArea(String text)
  {
    super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_GENERIC);
    m_text = text;
  }

  //public
  public void setText(String text)
  {
    m_text = text;
  }

  // draw
  @Override
  public void draw(Canvas canvas)
  {
    Paint paint = m_view.m_textAreaPaint;
    Vector<String> lines = new Vector<String>();
    for (String paragraph : m_text.split("\n"))
    {
      String line = "";
      for (String word : paragraph.split(" "))
      {
        String longer = (0 == line.length()) ? word : (line + " " + word);
        // Only a non-empty line breaks, so a word wider than the area stays alone on its own line.
        if ((0 != line.length()) && (paint.measureText(longer) > (m_dx - m_x)))
        {
          lines.addElement(line);
          line = word;
        }
        else
        {
          line = longer;
        }
      }
      // Each paragraph adds its last line even when empty, so a blank paragraph leaves a gap.
      lines.addElement(line);
    }

    float lineHeight = paint.getFontSpacing();
    // Height 100, two lines of spacing 20 and text size 16 put the first baseline at m_y + 30 +
    // 16.
    float y = m_y + (((m_dy - m_y) - (lines.size() * lineHeight)) / 2.0f) + paint.getTextSize();
    for (String line : lines)
    {
      canvas.drawText(line, (m_x + m_dx) / 2.0f, y, paint);
      y += lineHeight;
    }
  }

  // tick
  @Override
  public void tick(int timePassed)
  {
  }

}
