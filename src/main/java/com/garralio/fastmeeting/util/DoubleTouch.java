/*
 * Handles touches on video tiles (FrameLayouts) and on the full-screen RelativeLayout. A double
 * tap on a tile in a multi-tile mode shows it full screen, and a double tap on the RelativeLayout
 * while enlarged restores the grid. A long press followed by a drag floats a snapshot of the tile
 * in its own window; dropping it on another tile swaps the two. Tile views, surfaces, show flags
 * and media IDs come as tile-indexed arrays from MainActivity.instance, and the swap and restore
 * steps write back into those arrays. MainActivity.instance.fullScreenFlag mirrors isbig.
 */
package com.garralio.fastmeeting.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.R;
import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class DoubleTouch implements View.OnTouchListener{

	private static final String TAG = "DoubleTouch";
	/**
	 * startX/startY hold the ACTION_DOWN position in view coordinates and thisX/thisY hold the
	 * latest move, so their difference is the drag offset.
	 */
	int startX,startY,thisX,thisY;
	private Drawable drawableBG;
	private ImageView ivMeetingBg;
	int point1,point2;
	/**
	 * sTime is the wall-clock time of a pending first tap (0 when none is pending) and eTime is
	 * the time of the second tap. lastDownTime and thisEventTime are event times used for the
	 * long-press test.
	 */
	private long lastDownTime, thisEventTime, sTime=0,eTime=0;
	/**
	 * True while a tile is shown full screen; it decides whether taps on tiles or taps on the
	 * RelativeLayout are counted.
	 */
	private boolean isbig = false;
	/**
	 * Taps left to complete a double tap: 2 means none pending, 1 means after the first tap, 0
	 * means on the second.
	 */
	private int count = 2;
	/**
	 * Records what entering full screen did so that leaving can undo it. 1 means a background
	 * image was shown for an ImageView tile, 2 means a video was moved to a full-screen surface, 0
	 * means neither.
	 */
	private int flag = 0;
	private Context context;
	public FrameLayout clickView;
	private PointF startPoint = new PointF();
	/**
	 * Screen position of the touched tile's top-left corner, set on ACTION_DOWN as raw minus local
	 * coordinates; the drag window starts here.
	 */
	public PointF startMovePoint = new PointF();
	private Bitmap newBmap;
	private WindowManager windowManager;
	private ImageView dragImageView;
	private WindowManager.LayoutParams windowParams;
	/**
	 * True until the first move of at least 10 px on both axes, which is where the long-press
	 * decision is taken.
	 */
	private boolean isfirstMove=true;
	public RelativeLayout mainRLayout;
	private boolean mIsLongPressed = false;
	/**
	 * Per-tile arrays indexed 0 to 8 by tile position; the constructor replaces them with the
	 * arrays returned by MainActivity.instance.
	 */
	private SurfaceView[] surfaceViews = new SurfaceView[9];
	private FrameLayout[] flayouts = new FrameLayout[9];
	private TableRow.LayoutParams trlayoutParams,trlayoutParams2;
	private int[] shows = new int[9];
	public int[] mediaIDs = new int[9];	
	/**
	 * Full-screen size read from ScreenInfo when the listener is created.
	 */
	private RelativeLayout.LayoutParams fullLayoutParams = new RelativeLayout.LayoutParams(ScreenInfo.WIDTH, ScreenInfo.HEIGHT);
	private RelativeLayout mainFullLayout;
	private int nUserID;
	private SurfaceView surface; 
	/**
	 * Media ID of the last tapped tile. It is used when its SurfaceView has no ID and when leaving
	 * full screen.
	 */
	public int clickMediaID;
	
	/**
	 * Builds the tile layout params once: trlayoutParams for a normal tile, and trlayoutParams2
	 * for tile 0, which is double width and height in DisplayMode 6 and normal size otherwise.
	 */
	public DoubleTouch(Context context,WindowManager windowManager,RelativeLayout mainFullLayout,RelativeLayout mainRLayout){
		this.mainFullLayout = mainFullLayout;
		this.context=context;
		
		trlayoutParams= new TableRow.LayoutParams(
				ScreenInfo.vWidth, ScreenInfo.vHeight);
		trlayoutParams.gravity=Gravity.CENTER;
		
		if(ScreenInfo.DisplayMode==6)
			trlayoutParams2= new TableRow.LayoutParams(
					ScreenInfo.vWidth*2, ScreenInfo.vHeight*2);
		else
			trlayoutParams2= new TableRow.LayoutParams(
					ScreenInfo.vWidth, ScreenInfo.vHeight);
		trlayoutParams2.gravity=Gravity.CENTER;
		
		this.flayouts=MainActivity.instance.getMainFlayouts();
		this.surfaceViews=MainActivity.instance.getSurfaceViews();
		this.shows=MainActivity.instance.getShows();
		this.mediaIDs=MainActivity.instance.getMediaIDs();
		this.windowManager=windowManager;
		this.mainRLayout=mainRLayout;
		// A layout chosen in full screen gives a new listener, which must still be able to leave it.
		isbig = MainActivity.instance.fullScreenFlag;
	}
	public boolean onTouch(View v, MotionEvent event) {

		// Masking with ACTION_MASK strips the pointer index, so multi-touch down and up events
		// match the cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startPoint.set(event.getX(), event.getY());			
			lastDownTime = event.getDownTime();	
			startX=(int)event.getX();
			startY=(int)event.getY();
			
			
			if (v instanceof FrameLayout) {
				clickView = (FrameLayout) v;
				// Example: raw (260,150) with local (60,50) gives a tile corner at (200,100).
				startMovePoint.set(event.getRawX()-event.getX(), event.getRawY()-event.getY());
				// Stamps the tapped tile's surface with its media ID and caches it in clickMediaID,
				// used later when the surface id is -1. Null entries throw and are ignored.
				for (int j=0; j<9; j++) {
					if (clickView == flayouts[j]) {
							try {
								surfaceViews[j].setId(mediaIDs[j]);
								clickMediaID = surfaceViews[j].getId();
							} catch (Exception e) {}
					}
				}
			}
			// A second tap must come within 230 ms of the first. Example: a tap at 1000 ms drops
			// count to 1 and sets sTime=1000. A tap at 1150 ms passes the reset check (150 ≤ 230),
			// drops count to 0 and toggles the mode. A second tap at 1300 ms would instead reset
			// and count as a new first tap.
			long doubleTapTimeout = 230;
			if(sTime!=0){
				if ((getCurrentTime() - sTime)>doubleTapTimeout) {
					sTime = 0;
					count = 2;
					Log.v(TAG, "----reset----");
				}
			}
			
			// Only taps on a tile, in grid mode with more than one tile, count toward entering
			// full screen.
			if (!isbig && v instanceof FrameLayout && ScreenInfo.DisplayMode>1) {
				count--;
				if (count>0) {
					sTime = getCurrentTime();
					Log.v(TAG, sTime+"false-- count> 0--");
				}
				if (count==0) {
					eTime = getCurrentTime();
					Log.v(TAG, eTime+"false-- count==0--");
			
					if (eTime - sTime <= doubleTapTimeout) {
						isbig = true;
						Log.v(TAG, "set 111");
						MainActivity.instance.fullScreenFlag=true;

						eTime = 0;
						count=2;
						
						// The tile's child 0 decides the mode. A SurfaceView carries the user ID
						// in its tag and selects flag 2; an ImageView selects flag 1.
						FrameLayout view = (FrameLayout)v;
						View child=view.getChildAt(0);
						if (child instanceof SurfaceView) {
							nUserID = Integer.valueOf(child.getTag().toString());
							Log.v(TAG, "nUserID="+nUserID);
							flag = 2;
						} else if (child instanceof ImageView) {
							flag = 1;
						}
						
						
						if (flag == 1) {
							// Loads the meeting background, scales it to the full screen size and
							// shows it in the full layout; the stream is closed once decoded, and
							// a failed close is ignored.
							InputStream bgStream = context.getResources().openRawResource(R.drawable.meeting_bg);
							Bitmap bmMettingBg = BitmapFactory.decodeStream(bgStream);
							try {
								bgStream.close();
							} catch (IOException e) {}
							Bitmap resizedBitmap = MeetingUtil.scaleImg(bmMettingBg, ScreenInfo.WIDTH, ScreenInfo.HEIGHT);
							drawableBG = new BitmapDrawable(context.getResources(), resizedBitmap); 		
							
							ivMeetingBg = new ImageView(context);		
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								ivMeetingBg.setBackgroundDrawable(drawableBG);
							} else {
								ivMeetingBg.setBackground(drawableBG);
							}
							
							this.mainFullLayout.addView(ivMeetingBg,fullLayoutParams);
						} else if (flag == 2) {
							// Each tile with a live video (more than one child, a surface and a
							// nonzero show flag) gets pauseRemoteVideo with 1, and its surface is
							// replaced by an empty ImageView at index 0. The surfaces stay in
							// surfaceViews so that leaving can read their user tags. The tapped
							// tile's stream is bound to a new surface and called with 0.
							for (int p=0; p<9; p++) {
								if (flayouts[p] != null
										&& flayouts[p].getChildCount() > 1
										&& surfaceViews[p] != null 
										&& shows[p] != 0
										) {
									Integer tUserId = Integer.valueOf(surfaceViews[p].getTag().toString());					
									MeetingCore
											.GetInstance().pauseRemoteVideo(tUserId, mediaIDs[p], 1);
									flayouts[p].removeView(surfaceViews[p]);
									flayouts[p].addView(new ImageView(context),0);
									Log.v(TAG, "i="+p+" stop & remove "+tUserId);
									if (clickView == flayouts[p]) {
										surface = new SurfaceView(context);
										MeetingCore.GetInstance().setRemoteVideoView(nUserID, mediaIDs[p], surface);
										
										MeetingCore.GetInstance().pauseRemoteVideo(nUserID, mediaIDs[p], 0);
									}
								}
							}
							
							
							mainFullLayout.addView(surface,fullLayoutParams);
						}
						mainFullLayout.setLayoutParams(fullLayoutParams);
						mainFullLayout.bringToFront();
						mainFullLayout.postInvalidate();
						MainActivity.instance.topShowFlag=false;
					}
				}
			} else if (isbig && v instanceof RelativeLayout) {
				// Same tap counting as above, but for taps on the full-screen RelativeLayout while
				// enlarged.
				count--;
				if (count>0) {
					sTime = getCurrentTime();
					Log.v(TAG, sTime+"true-- count> 0 --");
				}
				if (count==0) {
					eTime = getCurrentTime();
					Log.v(TAG, eTime+"true-- count== 0--");
					if (eTime - sTime <= doubleTapTimeout) {
						isbig = false;
						Log.v(TAG, "set 222");
						MainActivity.instance.fullScreenFlag=false;

						eTime = 0;
						count=2;
						
						// Clears the background or full-screen surface that was added on entry.
						mainFullLayout.removeAllViews();
						
						if (flag == 2) {
							// Calls pauseRemoteVideo with 1 on the tapped user's full-screen
							// stream before each tile gets its own surface back.
							MeetingCore.GetInstance().pauseRemoteVideo(nUserID, clickMediaID, 1);
							
							// Rebinds each tile with a live video. The user ID is read from the
							// SurfaceView still held in surfaceViews, since the tile shows a
							// placeholder. The placeholder at index 0 is removed, and a new tagged
							// SurfaceView is bound and called with 0; tile 0 in mode 6 gets double
							// size.
							for (int f=0; f<9; f++) {
								if (flayouts[f] != null
										&& flayouts[f].getChildCount() >= 1
										&& surfaceViews[f] != null 
										&& shows[f] != 0
										) {
									surfaceViews[f].setId(mediaIDs[f]);
									int tUserID = Integer.valueOf(surfaceViews[f].getTag().toString());
									flayouts[f].removeViewAt(0);
									
									surfaceViews[f] = new SurfaceView(context);
									surfaceViews[f].setTag(Integer.valueOf(tUserID));
									MeetingCore.GetInstance().setRemoteVideoView(tUserID, mediaIDs[f], surfaceViews[f]);
									MeetingCore.GetInstance().pauseRemoteVideo(tUserID, mediaIDs[f], 0);
									if (f==0&&ScreenInfo.DisplayMode==6)
										flayouts[f].addView(surfaceViews[f],0,new TableRow.LayoutParams(ScreenInfo.vWidth*2,ScreenInfo.vHeight*2));
										else
											flayouts[f].addView(surfaceViews[f],0,trlayoutParams);
									Log.v(TAG, "i="+f+" open & add "+tUserID);
									flayouts[f].postInvalidate();
								}
							}

						} 
						
								
						// DisplayMode is used as the tile count here; it must not exceed 9 and
						// those tiles must be non-null. In 6-tile mode tile 0 keeps its span of two
						// columns at double size.
						for(int i = 0;i<ScreenInfo.DisplayMode ;i++) {
							if(i==0&&ScreenInfo.DisplayMode==6){
								TableRow.LayoutParams tlp = new TableRow.LayoutParams(trlayoutParams2);
								tlp.span = 2;
								flayouts[i].setLayoutParams(tlp);
							}
							else
								flayouts[i].setLayoutParams(trlayoutParams);
							flayouts[i].bringToFront();
							flayouts[i].postInvalidate();
						}
						
						mainRLayout.bringToFront();
						mainRLayout.postInvalidate();
						
						MainActivity.instance.topShowFlag=false;
					}
					// Cleared after every second tap counted here, so the next full-screen entry
					// starts from no recorded action.
					flag = 0;
				}
			}	
			break;
		case MotionEvent.ACTION_MOVE:

			
			thisX=(int)event.getX();
			thisY=(int)event.getY();
			// Long press is decided once per gesture, at the first move of at least 10 px on both
			// axes, and only in multi-tile modes. Example: down at event time 0 with that move at
			// 350 ms gives 350 ≥ 300, a long press; at 250 ms it is not, and later moves do not
			// re-check until UP or CANCEL.
			if (isfirstMove) {
				if(Math.abs(thisX-startX)>=10&&
						Math.abs(thisY-startY)>=10&&
						ScreenInfo.DisplayMode>1){
					if(!mIsLongPressed){
						thisEventTime = event.getEventTime();
						mIsLongPressed = isLongPressed(lastDownTime, thisEventTime, 300L);
					}				
					isfirstMove=false;
				}
			}
						
			if (mIsLongPressed) {
				// The first long-press move only builds the drag image and then breaks. Until a
				// snapshot succeeds, each move retries, so windowParams is used only after
				// startDrag has set it.
				if (dragImageView == null) {
					if (clickView instanceof FrameLayout) { 
						View cacheView = clickView.getChildAt(0);						 
							if (cacheView != null) {
								// Video tiles are captured from MeetingCore. The ID used is the
								// surface's ID stamped on ACTION_DOWN, or clickMediaID when that
								// ID is NO_ID; a null bitmap starts no drag.
								if (cacheView instanceof SurfaceView) {
									Bitmap bm;
									SurfaceView sfView = (SurfaceView) cacheView;
									if (sfView.getId() != View.NO_ID ) {
										bm = MeetingCore.GetInstance().getRemoteVideoBitmap(Integer.valueOf(sfView.getTag().toString()), sfView.getId());
										
									} else {
										bm = MeetingCore.GetInstance().getRemoteVideoBitmap(Integer.valueOf(sfView.getTag().toString()), clickMediaID);
										
									}
									if (bm != null) {
										bm = MeetingUtil.scaleImg(bm, ScreenInfo.vWidth, ScreenInfo.vHeight);
										startDrag(bm);
										
									}										
								} else {
									// Other views are copied from their drawing cache, which is
									// enabled only for the capture; the copy is made before the
									// cache is disabled again.
									cacheView.setDrawingCacheEnabled(true);
									Bitmap bm = Bitmap.createBitmap(
											cacheView.getDrawingCache());
									bm = MeetingUtil.scaleImg(bm, 
											ScreenInfo.vWidth, ScreenInfo.vHeight);
									startDrag(bm);
									cacheView.setDrawingCacheEnabled(false);
								}							
							}
						}
						break;
					}
				
				// Moves the half-transparent image by the finger's offset from the down point.
				// Example: tile corner (200,100), down at (50,40) and now at (80,70) gives x=230,
				// y=130.
				windowParams.alpha = 0.5f;
				windowParams.x = (int)startMovePoint.x+thisX-startX;			
				windowParams.y =  (int)startMovePoint.y+thisY-startY;
				windowManager.updateViewLayout(dragImageView, windowParams);
				
			} else {	
				float dist = event.getX() - startPoint.x;
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			break;
		
		case MotionEvent.ACTION_UP:
			// Reset so that the next gesture decides long press afresh.
			mIsLongPressed = false;	
			isfirstMove=true;
			if (dragImageView != null) {					
				if (clickView != null) {	
					// The drop target is the tile whose corner lies near the drag window's
					// top-left corner; -1 means no tile, and nothing is swapped.
					int location  = LocationUtil.getLocation(windowParams.x, windowParams.y);
					Log.v("DoubleClick", "des location ="+location);
					if (location != -1) {
						for (int i = 0; i < ScreenInfo.DisplayMode; i++) {
							Log.v("DoubleClick", "j="+i);
							if (flayouts[i] == clickView) {
								if(i != location) {
									Log.v("DoubleClick", "Begin Exchange src location ="+i);

									// Both tiles are expected to hold two children. Each tile is
									// emptied before the other's children are added, since a view
									// that still has a parent cannot be added elsewhere. Tile 0 in
									// mode 6 keeps its double size and span of two.
									View tvs1 = flayouts[location].getChildAt(0);
									View tvs2 = flayouts[location].getChildAt(1);						
									View tvd1 = flayouts[i].getChildAt(0);
									View tvd2 = flayouts[i].getChildAt(1);
									
									
									flayouts[location].removeAllViews();												
									flayouts[location].setLayoutParams(trlayoutParams);
									flayouts[location].addView(newImageView(newBmap));
									
									flayouts[i].removeAllViews();
									if(i==0&&ScreenInfo.DisplayMode==6){
										Log.v("DoubleClick", "j==0 && ScreenInfo.DisplayMode==6");
										flayouts[i].setLayoutParams(trlayoutParams2);
										ViewGroup.LayoutParams lp = flayouts[i].getLayoutParams();  
										TableRow.LayoutParams tlp = new TableRow.LayoutParams(lp);  
										tlp.span = 2;
										flayouts[i].setLayoutParams(tlp);  
										
										flayouts[i].addView(tvs1, trlayoutParams2);
										flayouts[i].addView(tvs2, trlayoutParams2);
									}
									else{
										flayouts[i].setLayoutParams(trlayoutParams);
										flayouts[i].addView(tvs1,ScreenInfo.vWidth,ScreenInfo.vHeight);
										flayouts[i].addView(tvs2,ScreenInfo.vWidth,ScreenInfo.vHeight);
									}
									
									flayouts[location].removeAllViews();
									if(location==0&&ScreenInfo.DisplayMode==6){
										flayouts[location].setLayoutParams(trlayoutParams2);
										ViewGroup.LayoutParams lp = flayouts[location].getLayoutParams();  
										TableRow.LayoutParams tlp = new TableRow.LayoutParams(lp);  
										tlp.span = 2;
										flayouts[location].setLayoutParams(tlp);  
										
										flayouts[location].addView(tvd1, trlayoutParams2);
										flayouts[location].addView(tvd2, trlayoutParams2);
									}
									else{
										flayouts[location].addView(tvd1,ScreenInfo.vWidth,ScreenInfo.vHeight);
										flayouts[location].addView(tvd2,ScreenInfo.vWidth,ScreenInfo.vHeight);
									}									
											
									MainActivity.instance.topShowFlag=false;
									
									// The per-tile arrays are swapped too, so indexes i and
									// location keep describing the views now in those tiles.
									int tempshow=shows[location];
									shows[location]=shows[i];
									shows[i]=tempshow;
									int tempMediaID=mediaIDs[location];
									mediaIDs[location]=mediaIDs[i];
									mediaIDs[i]=tempMediaID;
									SurfaceView tempsv=surfaceViews[location];
									surfaceViews[location]=surfaceViews[i];
									surfaceViews[i]=tempsv;
									break;
								}
							}
						}
					}		
					clickView = null;
				}
			}
			// Removes any floating drag window and shows the top bar again, whether or not a swap
			// happened.
			stopDrag();	
			MainActivity.instance.showTopBar();

			break;
		// A cancelled gesture drops the drag without swapping.
		case MotionEvent.ACTION_CANCEL:
			mIsLongPressed = false;
			isfirstMove=true;
			stopDrag();
			break;
		default:
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
		return true;
	}


private ImageView newImageView(Bitmap newBm) {
		ImageView ivMeetingBg = new ImageView(context);		
		ivMeetingBg.setImageBitmap(newBm);
		return ivMeetingBg;
	}
	
	/**
	 * Shows the bitmap in its own translucent window at the tile's screen corner. LEFT|TOP gravity
	 * makes x and y offsets from the screen's top-left, and the flags keep the window from taking
	 * focus or touches.
	 */
	public void startDrag(Bitmap bm) {
		
		Log.v("DoubleClick", "startDrag x="+startMovePoint.x+" y="+startMovePoint.y);
		
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowParams.x = (int)startMovePoint.x;
		windowParams.y = (int)startMovePoint.y; 

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bm);
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;		
	}

	/**
	 * Does nothing when no drag window is shown, so ACTION_UP and ACTION_CANCEL can call it
	 * unconditionally.
	 */
	public void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	
	/**
	 * True when the gap between the down event and this event reaches the threshold; a gap exactly
	 * equal to it also counts.
	 */
	private boolean isLongPressed(long lastDownTime, long thisEventTime,
		long longPressTime) {
		long intervalTime = thisEventTime - lastDownTime;
		if (intervalTime >= longPressTime) {
			return true;
		}
		return false;
	}
	
	/**
	 * Wall-clock milliseconds, used here for double-tap timing; long press uses the events' own
	 * times instead.
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
