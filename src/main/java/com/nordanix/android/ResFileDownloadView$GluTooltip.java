/*
 * Draws a pulsing tooltip icon and holds the title and text that ResFileDownloadView shows in a
 * modal dialog when the icon is clicked. tick() advances a repeating 1000 ms cycle and derives
 * m_scaleFactor from it. draw() then grows or shrinks the shared tooltip image around its fixed
 * square by that factor.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.heinbnah.sa.R;

public class ResFileDownloadView$GluTooltip extends ResFileDownloadView$GluWidget
{
    // constants
    private static final int FULL_TOOLTIP_PULSATE_TIME = 1000; // 1 second

    // instance data
    public int m_elapsedTime = 0;
    public float m_scaleFactor = 1.0f;
    public String m_popupTitle;
    public String m_popupText;

    // constructor
    public ResFileDownloadView$GluTooltip(String popupText)
    {
        super(ResFileDownloadView.instance, ResFileDownloadView.WIDGET_ID_TOOLTIP);
        m_popupTitle = GluUtil.getString(R.string.IDS_TOOLTIP_TITLE);
        m_popupText = popupText;
        m_boundsOverreachFactor = 2.0f;
    }

    public static int getDesiredWH() {
        return GluUtil.scaleRelativeToG1(26);
    }

    // draw
    @Override
    public void draw(Canvas canvas)
    {
        // The drawable and its color filter belong to the view instance and are shared, so the
        // filter is cleared again once this draw is done.
        Drawable tooltip = ResFileDownloadView.instance.m_tooltipImg;
        tooltip.setColorFilter(ResFileDownloadView.instance.m_tooltipColorFilter);

        int DESIRED_DIM = getDesiredWH();
        int SCALED_DESIRED_DIM = (int)(DESIRED_DIM * m_scaleFactor);
        // This is half the size change, applied on each side so the icon stays centred. At scale
        // 1.125 a 26 pixel icon becomes 29, giving an offset of 14 - 13 = 1; below 1.0 the offset
        // is negative and the bounds shrink.
        int scaledOffsetX = (SCALED_DESIRED_DIM>>1)-(DESIRED_DIM>>1);
        int scaledOffsetY = (SCALED_DESIRED_DIM>>1)-(DESIRED_DIM>>1);
        tooltip.setBounds(m_x-scaledOffsetX, m_y-scaledOffsetY, ((m_x + DESIRED_DIM)-1)+scaledOffsetX, ((m_y + DESIRED_DIM)-1)+scaledOffsetY );
        tooltip.draw(canvas);
        tooltip.setColorFilter(null);
    }

    //public
    public String getText()
    {
        return m_popupText;
    }

    //public
    public String getTitle()
    {
        return m_popupTitle;
    }

    // tick
    @Override
    public void tick(int timePassed)
    {
        m_elapsedTime += timePassed;
        m_elapsedTime %= FULL_TOOLTIP_PULSATE_TIME;

        // The cycle is two triangle waves. From 0 to 499 ms the icon swells to 1.125 at 250 ms,
        // and from 500 to 999 ms it shrinks to 0.875 at 750 ms. For example, 100 ms gives 1 +
        // 100/2000 = 1.05.
        if (m_elapsedTime < (FULL_TOOLTIP_PULSATE_TIME>>1))
        {
            // first half
            int adjustedTimePassed = (m_elapsedTime > (FULL_TOOLTIP_PULSATE_TIME>>2)) ? ((FULL_TOOLTIP_PULSATE_TIME>>1) - m_elapsedTime) : (m_elapsedTime);
            m_scaleFactor = 1.0f + (float)(adjustedTimePassed) / (FULL_TOOLTIP_PULSATE_TIME<<1);
        }
        else
        {
            // second half
            int adjustedTimePassed = m_elapsedTime - (FULL_TOOLTIP_PULSATE_TIME>>1);
            adjustedTimePassed = (adjustedTimePassed > (FULL_TOOLTIP_PULSATE_TIME>>2)) ? ((FULL_TOOLTIP_PULSATE_TIME>>1) - adjustedTimePassed) : (adjustedTimePassed);
            m_scaleFactor = 1.0f - (float)(adjustedTimePassed) / (FULL_TOOLTIP_PULSATE_TIME<<1);
        }
    }

}
