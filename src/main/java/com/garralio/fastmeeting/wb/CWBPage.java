/*
 * Shows one whiteboard page and turns touches on it into calls on the MeetingCore singleton, keyed
 * by this page's whiteboard id. A gesture starts as DRAW when drawing is switched on and as DRAG
 * otherwise, and a second finger switches it to ZOOM. Moves then feed stroke points, view panning
 * or page swiping, or zoom steps. The core paints the board in draw over a gray fill. Lifts and
 * swipes are reported to a registered ICallback, and pages built with isHSV true handle no touches
 * at all.
 */
package com.garralio.fastmeeting.wb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.ui.MainActivity;

/**
 * 绘画电子白板页面类
 */
public class CWBPage extends ImageView implements View.OnTouchListener {

	/**
	 * Mode of the gesture in progress; ACTION_UP resets it to NONE.
	 */
	private int mStatus = NONE;
	private static final int NONE = 0; // 空状态
	private static final int DRAG = 1; // 拖动
	private static final int ZOOM = 2; // 缩放
	private static final int DRAW = 3; // 画图
// 电子白板绘画模式
	/** 普通绘图 */
	public static final int MODEL_NORMAL = 1;
	/** 擦除 */
	public static final int MODEL_ERASE = 2;
	/** 画段 */
	public static final int SHAPE_PATH = 1;
	/**
	 * Hooks for the owner: onMove gets the raw x travelled since the previous move, positive when
	 * the finger moves left. onLeftOut and onRightOut fire on lift after a long enough right or
	 * left swipe. onUp fires on every lift.
	 */
	public interface ICallback {
		public void onMove(float offsetX);
		public void onUp();
		public void onLeftOut();
		public void onRightOut();
	}
	private PointF mStartPoint = new PointF();
	private float m_fOldOffsetX;
	private float m_fOldOffsetY;
	private int start_x, start_y, stop_x, stop_y;
	private boolean isShowWBBar = true;
	private boolean isonDraw = false;
	private boolean isSinglePoint = true; 
	private float downRawX, lastRawX;
	/**
	 * Swipe threshold as a fraction of screen width; on a 1080 px wide screen it is 1080 * 0.05 =
	 * 54 px.
	 */
	private final float BASE_WIDTH = 0.05f;
	private int mColor = Color.BLACK;
	private int mModel = MODEL_NORMAL;
	private int mShapeType = SHAPE_PATH;
	private float mPenWidth = 10;
	private float mEraserWidth = 10;
	private ICallback callback;
	private boolean isZoomed;
	private long m_lWBID;
    Rect rect = new Rect();
	private boolean isHSV;

	/**
	 * Only this constructor registers the page as its own touch listener and sets the whiteboard
	 * id; the attribute constructor does neither, so the id stays 0.
	 */
	public CWBPage(Context context, int w , int h, boolean isHSV, long ID) {
		super(context);
		setOnTouchListener(this);
		this.isHSV = isHSV;
		m_lWBID = ID;
	}

	
	public CWBPage(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
    public void setPenWidth(float penWidth) {
    	this.mPenWidth = penWidth;
    }

    public float getPenWidth() {
        return mPenWidth;
    }

    public void setEraserWidth(float eraserWidth) {
        mEraserWidth = eraserWidth;
    }

    public float getEraserWidth() {
        return mEraserWidth;
    }

    public void setPenColor(
            int color) {
    	this.mColor =  color;
    }

    public  int getPenColor() {
        return mColor;
    }

    /**
     * The value is sent to wbSelectTool at each touch down, so a change applies from the next
     * stroke.
     */
    public void setnToolIndex(int model) {
    	this.mModel = model;

    }
	public void setShape(int shape) {
		this.mShapeType = shape;

	}
	public int getShap() {
		return mShapeType;

	}
	
	
	

	public boolean isIsonDraw() {
		return isonDraw;
	}

	/**
	 * Read only at ACTION_DOWN, so a gesture already under way keeps its DRAW or DRAG mode.
	 */
	public void setIsonDraw(boolean isonDraw) {
		this.isonDraw = isonDraw;
	}


	public ICallback getCallback() {
		return callback;
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}


	/**
	 * When true, one-finger drags pan the board view instead of swiping pages, and a lift fires
	 * neither onLeftOut nor onRightOut.
	 */
	public void setZoomed(boolean isZoomed){
		this.isZoomed = isZoomed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false hands the event to the view's own onTouchEvent.
		if (isHSV) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			start_x = (int) event.getX();
			start_y = (int) event.getY();
			// downRawX stays fixed for the swipe distance measured at lift; lastRawX moves on with
			// each drag step for the incremental onMove value.
			downRawX = event.getRawX();
			lastRawX = event.getRawX();
			mStartPoint.set(start_x, start_y);
			if (isonDraw) {
				mStatus = DRAW;
				touchDown(start_x, start_y);
			} else {
				mStatus = DRAG;

			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// ZOOM starts only when the two fingers are more than 10 px apart, and their spans on
			// each axis become the baseline for the zoom steps.
			if (spacing(event) > 10f) {
				mStatus = ZOOM;
				m_fOldOffsetX = Math.abs(event.getX(1) - event.getX(0));
				m_fOldOffsetY = Math.abs(event.getY(1) - event.getY(0));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The touch up is sent with the values held in start_x and start_y, not with the
			// lifted finger's position.
			MeetingCore.GetInstance().wbTouchUp(m_lWBID, start_x, start_y);
			break;
		case MotionEvent.ACTION_UP:
			// clickTimes works as a ring of two entries: index alternates between 0 and 1, and
			// each one-pointer lift stores its time there.
			if (event.getPointerCount() == 1) {
				index++;
				index %= 2;
				clickTimes[index] = System.currentTimeMillis();
			}

			// Two lifts less than 200 ms apart count as a double tap; for example, lifts at 1000
			// ms and 1150 ms differ by 150. The greater-than-zero test skips entries that are
			// equal.
			if (Math.abs(clickTimes[0] - clickTimes[1]) < 200 && Math.abs(clickTimes[0] - clickTimes[1]) > 0) {
				// 双击不做处理
			} else {
				// The toolbar is shown only if no stroke move passed the 10 px threshold during
				// this gesture; isSinglePoint is then reset for the next one.
				if (isShowWBBar && isSinglePoint) {
					MainActivity.instance.showWBBar();
				}
				isSinglePoint = true;
			}
			if (callback != null) {
				callback.onUp();
			}
			 // After the onUp above, a drag without zoom is judged by raw x travel since down:
			 // more than 5% of screen width to the right calls onLeftOut, more than that to the
			 // left calls onRightOut, and anything less calls onUp a second time.
			 if (mStatus == DRAG && callback != null && !isZoomed) {
				 float offset = event.getRawX() - downRawX;
				 if (offset > ScreenInfo.WIDTH*BASE_WIDTH) {
					 callback.onLeftOut();
				 }else if(offset < -ScreenInfo.WIDTH*BASE_WIDTH){
					 callback.onRightOut();
				 }else {
					 callback.onUp();
				 }
				
			}

			// Only a DRAW gesture ends a stroke in the core.
			if (mStatus == DRAW) {

				touchUp(event);
			}

			mStatus = NONE;

			break;
		case MotionEvent.ACTION_MOVE:

			if (mStatus == DRAG) {
				dragAction(event);
			} else if (mStatus == ZOOM) {
				// Zoom steps need two pointers; a move with one finger left is ignored.
				if (event.getPointerCount() != 1) {
					zoomAcition(event);
				}

			} else if (mStatus == DRAW) {
				int thisX = (int) event.getX();
				int thisY = (int) event.getY();
				// A move is sent once it is at least 10 px from the down point on either axis.
				// start_x and start_y do not change here, so the check is always against the down
				// point.
				if (Math.abs(thisX - start_x)<10 && Math.abs(thisY - start_y)<10) {
					
				}else {
					touchMove(thisX, thisY);
					isSinglePoint = false;
				}												
			}

			break;
		}
		return true;
	}

	/**
	 * Returns the distance between the first two pointers; fingers 6 px apart horizontally and 8
	 * px vertically give 10, which is not over 10f, so no zoom starts.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// ---------------------------------------------
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The gray fill is drawn after super.draw, so it covers the ImageView's own content before
		// the core paints the board into the view's bounds.
		canvas.drawColor(Color.GRAY);

		rect.set(0, 0, getWidth(), getHeight());
		MeetingCore.GetInstance().wbDrawImage(m_lWBID, canvas, rect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		rect.set(0, 0, w, h);

		// Passes the new bounds to the core so that later paints match the view size.
		MeetingCore.GetInstance().wbSizeChanged(m_lWBID, rect);
	}

	// --------电子白板绘图函数-----------------------

	// Touch按下函数
	private void touchDown(int start_x, int start_y) {
			// Every stroke start sends the tool mode, a fixed line width of 7 and the color ahead
			// of wbTouchDown.
			MeetingCore.GetInstance().wbSelectTool(m_lWBID, mModel);
            MeetingCore.GetInstance().wbSetLineWidth(m_lWBID, 7);
            MeetingCore.GetInstance().wbSetColor(m_lWBID, mColor);//带有Alpha
            MeetingCore.GetInstance().wbTouchDown(m_lWBID, start_x, start_y);
	}

	// Touch移动函数
	private void touchMove(int thisX, int thisY) {
			MeetingCore.GetInstance().wbTouchMove(m_lWBID, thisX, thisY);
	}

	// Touch抬起函数
	private void touchUp(MotionEvent event) {
		// The lift point is stored in start_x and start_y, which a later ACTION_POINTER_UP also
		// sends.
		start_x = (int) event.getX();
		start_y = (int) event.getY();
			MeetingCore.GetInstance().wbTouchUp(m_lWBID, start_x, start_y);
	}

	// ---------双击事件判断------------//

	/** 设置一个数组存储点击的时间 **/
	private long[] clickTimes = new long[2];
	private int index = 0;

	// --拖动 缩放移动----------------------//
	//--拖动-移动
	private void dragAction(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			synchronized (CWBPage.class) {
				stop_x = (int) event.getX();
				stop_y = (int) event.getY();
				
				// When zoomed, the view pans by the step from the previous point, and that point
				// then becomes the new start so each call carries only the latest movement.
				if(isZoomed){
					MeetingCore.GetInstance().wbMoveViewPos(m_lWBID, start_x, start_y, stop_x, stop_y);
					start_x = stop_x;
					start_y = stop_y;
				}else {
					if (callback != null) {						
						callback.onMove(-event.getRawX()+lastRawX);
						lastRawX = event.getRawX();
					}
				}
			}
		}
	}

	//--缩放
	private void zoomAcition(MotionEvent event) {

		float fNewX = Math.abs(event.getX(1) - event.getX(0));
		float fNewY = Math.abs(event.getY(1) - event.getY(0));

		int nOffX = (int) (fNewX - m_fOldOffsetX);
		int nOffY = (int) (fNewY - m_fOldOffsetY);

		// A step is sent only when both spans changed by more than 6 px. Spans going from 100 to
		// 108 and from 50 to 43 give 8 and -7, so wbZoomViewSize gets (8, -7) and the baseline
		// moves. A change on one axis only keeps building against the old baseline.
		if ((nOffX > 6 || nOffX < -6) && (nOffY > 6 || nOffY < -6)) {
			MeetingCore.GetInstance().wbZoomViewSize(m_lWBID, nOffX, nOffY);
			Log.e("11111", "nOffX"+nOffX+"nOffY"+nOffY);
			m_fOldOffsetX = fNewX;
			m_fOldOffsetY = fNewY;
			// From here on, one-finger drags pan the view instead of swiping pages.
			isZoomed = true;
		}
	}

}
