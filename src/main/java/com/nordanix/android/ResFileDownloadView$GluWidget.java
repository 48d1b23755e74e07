package com.nordanix.android;

import android.graphics.Canvas;

/**
 * Base of the download view's widgets: a rectangle with an ID. A press and then a release inside
 * it tell the view that it was clicked.
 */
public abstract class ResFileDownloadView$GluWidget
{
  // instance data
  public ResFileDownloadView m_view;
  public int m_id;
  public int m_x, m_y;   // left, top
  public int m_dx, m_dy; // right, bottom edges
  public float m_boundsOverreachFactor = 1.0f; // the hit area is this many times the bounds, about the centre
  public boolean m_pressed = false;

  // constructor
  public ResFileDownloadView$GluWidget(ResFileDownloadView view, int id)
  {
    m_view = view;
    m_id = id;
  }

  //public
  public int getID()
  {
    return m_id;
  }

  // set bounds
  public void setBounds(int x, int y, int width, int height)
  {
    m_x = x;
    m_y = y;
    m_dx = x + width;
    m_dy = y + height;
  }

  //public
  public boolean containsCoords(int x, int y)
  {
    float halfWidth = ((m_dx - m_x) * m_boundsOverreachFactor) / 2.0f;
    float halfHeight = ((m_dy - m_y) * m_boundsOverreachFactor) / 2.0f;
    return (Math.abs(x - ((m_x + m_dx) / 2.0f)) <= halfWidth) && (Math.abs(y - ((m_y + m_dy) / 2.0f)) <= halfHeight);
  }

  // pointer input
  public void pointerPressed(int x, int y)
  {
    m_pressed = true;
  }

  public void pointerReleased(int x, int y)
  {
    if (true == m_pressed)
    {
      m_pressed = false;
      m_view.onWidgetClicked(this);
    }
  }

  public void pointerReleasedElsewhere()
  {
    m_pressed = false;
  }

  // draw
  public abstract void draw(Canvas canvas);

  // tick
  public abstract void tick(int timePassed);

}
