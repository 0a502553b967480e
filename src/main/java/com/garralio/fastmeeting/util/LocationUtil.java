/*
 * Returns the first of the DisplayMode tiles whose screen top-left lies strictly within half a
 * tile width and height of the point, or -1.
 */
package com.garralio.fastmeeting.util;

import android.widget.FrameLayout;

import com.garralio.fastmeeting.domain.ScreenInfo;
import com.garralio.fastmeeting.ui.MainActivity;

public class LocationUtil {

	public static int getLocation(int x,int y){
		FrameLayout[] flayouts=MainActivity.instance.getMainFlayouts();
		
		for(int i=0;i<ScreenInfo.DisplayMode;i++){
			int[] location = new int[2];
			flayouts[i].getLocationOnScreen(location);
			int tx=x-location[0];
			if(tx<0)
				tx=-tx;
			int ty=y-location[1];
			if(ty<0)
				ty=-ty;
			
			// Example: with vWidth 320 and vHeight 240, a tile at (0,0) matches (150,100) but not
			// (160,100).
			if(tx<ScreenInfo.vWidth/2&&ty<ScreenInfo.vHeight/2)
				return i;
		}
		
		return -1;
	}
}
