/*
 * Turns touch gestures on a surface into a view rectangle sent to MeetingCore: one finger pans it
 * and two fingers scale it about their midpoint. Each move first reads the core's current
 * rectangle, keeps the last local one when the core's is null or empty, applies the change and
 * writes it back. When the surface is destroyed the core's view is cleared under the holder's
 * lock.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garralio.fastmeeting.MeetingCore;

public class ScreenShareView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "ScreenShareView";
    private SurfaceHolder holder;
    Rect rcView = new Rect();
    PointF start = new PointF();
    PointF mid = new PointF();
    long lStartTime = SystemClock.currentThreadTimeMillis();
    float oldDist;
    /**
     * Gesture state: DRAG after the first finger, ZOOM after a second finger lands far enough
     * away, NONE as soon as any finger lifts.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    public ScreenShareView(Context context) {
        super(context);
        this.holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this.holder) {
            setView(null);
        }
    }

    /**
     * One finger drags the shared screen, two fingers pinch it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            // Fingers closer than 10 pixels start no zoom, which keeps oldDist away from zero as a
            // divisor.
            if (oldDist > 10f) {
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                OnMove((int) event.getX(), (int) event.getY());
            } else if (mode == ZOOM) {
                OnZoom(event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            break;
        }
        return true;
    }

    private void setView(SurfaceView surfaceView) {
        MeetingCore.GetInstance().setView(surfaceView);
    }

    private synchronized void setViewRect(Rect rcView) {
        MeetingCore.GetInstance().setViewRect(rcView);
    }

    private void OnMove(int x, int y) {
        updateViewRect();

        // Offsets by the finger's travel since the last event, then moves start: going from
        // (50,50) to (60,45) shifts the rectangle by (10,-5).
        rcView.offset((int) (x - start.x), (int) (y - start.y));
        setViewRect(rcView);
        Log.w(TAG, "OnMove::setViewRect : " + rcView);
        start.set(x, y);
    }

    private synchronized void OnZoom(MotionEvent event) {
        updateViewRect();

        float newDist = spacing(event);
        if (newDist > 10f) {
            // Scales every edge's distance from the midpoint: with mid at (100,100) and scale 2, a
            // left edge at 0 moves to 100-(100-0)*2 = -100, so spreading the fingers grows the
            // rectangle around them.
            float scale = newDist / oldDist;

            rcView.left = (int) (mid.x - ((mid.x - rcView.left) * scale));
            rcView.top = (int) (mid.y - ((mid.y - rcView.top) * scale));
            rcView.right = (int) (mid.x + ((rcView.right - mid.x) * scale));
            rcView.bottom = (int) (mid.y + ((rcView.bottom - mid.y) * scale));
            setViewRect(rcView);
            Log.w(TAG, "OnZoom::oldDist : " + oldDist + ",newDist : " + newDist + ",scale : " + scale + ",setViewRect : " + rcView);

            // Scaling is incremental: each event measures against the previous spacing and
            // midpoint, not the ones at gesture start.
            oldDist = newDist;
            midPoint(mid, event);
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private synchronized void updateViewRect() {
        Rect rc = MeetingCore.GetInstance().getViewRect();
        // Keeps the local rectangle when the core returns none or one with zero width or height.
        if (rc != null && rc.width() > 0 && rc.height() > 0) {
            rcView = rc;
        }
    }
}
