/*
 * Runs a render loop on its own thread that, while isRun stays true, asks MeetingCore to draw
 * board m_lWBID into the view's surface frame, holding the surface holder's lock for each draw and
 * the pause after it. A board ID of 0 means idle: the loop only polls every 100 ms until a nonzero
 * ID is set.
 */
package com.garralio.fastmeeting.wb;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garralio.fastmeeting.MeetingCore;

public class WbViewRender extends Thread {
    private long m_lWBID = 0;
    private SurfaceView view;
    /**
     * Volatile so another thread can end the loop by setting it false; the pass in progress
     * finishes first.
     */
    public volatile boolean isRun;
    public boolean isHSV;

    public WbViewRender(SurfaceView view, long lWBID, boolean isHSV) {
        super();
        m_lWBID = lWBID;
        this.view = view;
        isRun = true;
        this.isHSV = isHSV;
    }

    public WbViewRender() {
        super();
        setOperate(null, 0);
        isRun = true;
    }

    public void setOperate(SurfaceView view, long lWBID) {
        m_lWBID = lWBID;
        this.view = view;
    }

    @Override
    public void run() {

        while (isRun) {
            if (m_lWBID != 0) {
                try {
                    SurfaceHolder hold = view.getHolder();
                    synchronized (hold) {
                        MeetingCore.GetInstance().wbDraw(m_lWBID, view, hold.getSurfaceFrame());
                        // thumbnails redraw less often than the main board
                        if (isHSV) {
                            Thread.sleep(100);
                        } else {
                            Thread.sleep(30);
                        }
                    }
                } catch (Exception e) {
                    // Failures are printed and the loop carries on to its next pass.
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
