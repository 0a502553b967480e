/*
 * Shows the camera preview on this SurfaceView and forwards every non-empty preview frame, set to
 * NV21, to MeetingCore.writeLocalVideoData along with a computed frame size. The constructor reads
 * a saved "width*height" size and a frame rate from ConfigService, and reSetVedioPrama replaces
 * them from a VideoSetting. Over the surface lifecycle, surfaceCreated opens a camera and binds it
 * to the holder, and surfaceChanged runs initCamera, which picks the preview size, format and fps
 * range, installs the frame callback and starts the preview. surfaceDestroyed releases the camera
 * and clears the holder. SwitchCamera and openCamera reopen a camera while the surface exists;
 * stopCamera only releases it.
 */
package com.garralio.fastmeeting.adapter;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garralio.fastmeeting.MeetingCore;
import com.garralio.fastmeeting.VideoSetting;
import com.garralio.fastmeeting.domain.ConfigEntity;
import com.garralio.fastmeeting.engine.ConfigService;

import java.util.List;

public class LocalVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static String TAG = "LocalVideoView";
	private Camera mCamera = null;
	private boolean bIfPreview = false;
	/**
	 * Used only when the device has two or more cameras; SwitchCamera toggles it between 0 and 1.
	 */
	private int iCurrentCameraId = 1;
	private SurfaceHolder currentHolder = null;
	/**
	 * Defaults kept when the saved size is empty.
	 */
	private int iSettingsWidth = 320, iSettingsHeight = 240;
	/**
	 * Set by initCamera and read by the preview callback on each frame.
	 */
	private int frameBufferSize = 0;
	private int frameRate = 10;
	private List<Camera.Size> supportedPreviewSizes;// 支持的预览尺寸
	private List<int[]> supportedPreviewFrameRates;// 支持的预览帧率范围
	/**
	 * Points at the most recently constructed view.
	 */
	public static LocalVideoView instance;
	public LocalVideoView(Context context) {
		super(context);
		instance=this;
		Log.v(TAG, "LocalVideoView 构造方法..");
		currentHolder = this.getHolder();// 获得句柄
		currentHolder.addCallback(this);// 添加回调
		ConfigEntity config = ConfigService.LoadConfig(context);
		String sizeStr = config.vedioSize;
		if (!"".equalsIgnoreCase(sizeStr)) {
			// The stored size is read as width '*' height, so "1280*720" gives 1280 by 720.
			int starIndex = sizeStr.indexOf("*");
			iSettingsWidth = Integer.valueOf(sizeStr.substring(0, starIndex));
			iSettingsHeight = Integer.valueOf(sizeStr.substring(starIndex + 1));
		}
		// A saved rate of zero keeps the default of 10.
		if(config.vedioFrameRate!=0){
			frameRate = config.vedioFrameRate;
		}
	}

	/**
	 * Takes size and rate from the VideoSetting, then reapplies them; initCamera does nothing
	 * further if no camera is open.
	 */
	public void reSetVedioPrama(VideoSetting config){
		Log.v(TAG, "reSetVedioPrama ncodec="+config.nCodec);
		iSettingsWidth = config.nWidth;
		iSettingsHeight = config.nHeight;
		frameRate =config.nFrameRate;
		initCamera();
	}
	private void initCamera() {
		// The preview is stopped before its parameters are changed; any exception below is only
		// logged, so the preview can stay stopped.
		if (bIfPreview) {
			mCamera.stopPreview();
		}
		if (null != mCamera) {
			try {
				Log.v(TAG, "initCamera.....w=" + iSettingsWidth + ",h"
						+ iSettingsHeight + ",frame=" + frameRate);
				Camera.Parameters parameters = mCamera.getParameters();
				supportedPreviewSizes = mCamera.getParameters()
						.getSupportedPreviewSizes();
				boolean bSetPreviewSize = false;
				int result_wi = 0, result_hi = 0;
				// the distances of the nearest size so far
				int min_diff_wi = Integer.MAX_VALUE, min_diff_hi = Integer.MAX_VALUE;

				// The first supported size is the fallback when no later size is closer in both
				// dimensions.
				result_wi = supportedPreviewSizes.get(0).width;
				result_hi = supportedPreviewSizes.get(0).height;
				for (int i = 0; i < supportedPreviewSizes.size(); i++) {
					Camera.Size s = supportedPreviewSizes.get(i);
					Log.v(TAG, "SupportedPreviewSizes.....w=" + s.width + ",h"
							+ s.height);
					// A size wins only if it is strictly closer in both width and height. Wanting
					// 320 by 240 from 640x480, 352x288 and 176x144: 640x480 (off by 320, 240) is
					// taken, then 352x288 (32, 48), while 176x144 (144, 96) is not, giving
					// 352x288.
					if (Math.abs(s.width - iSettingsWidth) < min_diff_wi
							&& Math.abs(s.height - iSettingsHeight) < min_diff_hi) {
						result_wi = s.width;
						result_hi = s.height;
						min_diff_wi = Math.abs(s.width - iSettingsWidth);
						min_diff_hi = Math.abs(s.height - iSettingsHeight);
					}
					// An exact match is set directly and ends the search.
					if (s.width == iSettingsWidth && s.height == iSettingsHeight) {
						bSetPreviewSize = true;
						parameters.setPreviewSize(iSettingsWidth,
								iSettingsHeight);
						Log.v(TAG, "[find]... setPreviewSize.w="
								+ iSettingsWidth + ",h=" + iSettingsHeight);
						break;
					}
				}
				if (!bSetPreviewSize) {
					Log.v(TAG, "[no find]... setPreviewSize.w=" + result_wi
							+ ",h=" + result_hi);
					parameters.setPreviewSize(result_wi, result_hi);
				}

				// 设置预览格式（也就是每一帧的视频格式）YCbCr_420_SP
				List<Integer> fmts = parameters.getSupportedPreviewFormats();
				if (null != fmts && fmts.contains(ImageFormat.NV21)) {

				} else {
					Log.v(TAG, "手机不支持ImageFormat.NV21");
				}
				// NV21 is set even when it is not listed; only the log marks that case.
				parameters.setPreviewFormat(ImageFormat.NV21);
				supportedPreviewFrameRates = parameters
						.getSupportedPreviewFpsRange();
				int minFrameRate = 0;
				int maxFrameRate = 0;
				// Only the last listed range survives the loop; ranges {15000,15000} then
				// {7000,30000} give 7000 to 30000.
				for (int[] kFrameRates : supportedPreviewFrameRates) {
					minFrameRate = kFrameRates[0];
					maxFrameRate = kFrameRates[kFrameRates.length - 1];
				}
				parameters.setPreviewFpsRange(minFrameRate, maxFrameRate);
				PixelFormat pixelFormat = new PixelFormat();
				PixelFormat.getPixelFormatInfo(ImageFormat.NV21, pixelFormat);
				// Uses the preview size set above; NV21 is 12 bits per pixel, so 320 by 240 gives
				// 115200 bytes.
				frameBufferSize = parameters.getPreviewSize().width * parameters.getPreviewSize().height
						* pixelFormat.bitsPerPixel / 8;
				mCamera.setParameters(parameters);
				mCamera.setPreviewCallback(new Camera.PreviewCallback() {

					@Override
					public void onPreviewFrame(byte[] data, Camera camera) {
						// Empty frames are dropped before reaching MeetingCore.
						if (data.length == 0) {
							return;
						}
						// 发送本地视频数据
						MeetingCore.GetInstance().writeLocalVideoData(data,
								frameBufferSize);
					}
				});
				mCamera.startPreview();
				// Marks the preview as running so the next initCamera stops it first.
				bIfPreview = true;
			} catch (Exception e) {
				Log.e(TAG, "initCamera exctption", e);
			}
		}
	}

	/**
	 * 返回最近一次初始化摄像头时获取的参数
	 */
	public List<int[]> getSupportedPreviewFrameRates() {
		return supportedPreviewFrameRates;
	}

	/**
	 * Holds the sizes read by the latest initCamera; null until one has run.
	 */
	public List<Camera.Size> getSupportedPreviewSizes() {
		return supportedPreviewSizes;
	}

	public int GetCameraNumber(){
		return Camera.getNumberOfCameras();
	}
	
	public void CameraAutoFocus(){
		if(mCamera!=null){
			// A null callback means the focus result is not reported.
			mCamera.autoFocus(null);
		}
	}
	
	public void SwitchCamera(){
		// No switch on a single-camera device or while no surface exists.
		if(Camera.getNumberOfCameras()==1||currentHolder==null){
			return;
		}
		iCurrentCameraId = iCurrentCameraId==0?1:0;
		Log.v(TAG, "SwitchCamera.....iCurrentCameraId="+iCurrentCameraId);
		if (null != mCamera) {
			// The frame callback is cleared before stopping and releasing, so no frame is sent
			// from a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			bIfPreview = false;
			mCamera.release();// 释放照相机
			mCamera = null;
		}
		try {
			mCamera = Camera.open(iCurrentCameraId);
			mCamera.setPreviewDisplay(currentHolder);// 通过surfaceview显示取景画面
			initCamera();
		} catch (Exception e) {
			Log.e(TAG, "SwitchCamera exception", e);
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs after surfaceCreated and on every later size or format change, applying the
		// settings and starting the preview.
		initCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v(TAG, "surfaceCreated.....");
		currentHolder = holder;
		try {
			if(Camera.getNumberOfCameras()<2){
				mCamera = Camera.open(0);
			}else{
				mCamera = Camera.open(iCurrentCameraId);
			}
			mCamera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面
		} catch (Exception e) {
			Log.e(TAG, "surfaceCreated exception", e);
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed.....");
		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			bIfPreview = false;
			mCamera.release();// 释放照相机
			mCamera = null;
		}
		// Clearing the holder makes later switch and open calls return early until the surface
		// is created again.
		currentHolder = null;
	}
	
	/**
	 * Leaves currentHolder set, so openCamera can reopen on the same surface later.
	 */
	public void stopCamera(){
		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			bIfPreview = false;
			mCamera.release();// 释放照相机
			mCamera = null;
		}
	}
	
	/**
	 * Releases any open camera, then reopens one on the current surface and reapplies the
	 * settings.
	 */
	public void openCamera(){
		if(currentHolder==null){
			return;
		}
		if (null != mCamera) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			bIfPreview = false;
			mCamera.release();// 释放照相机
			mCamera = null;
		}
		try {
			// With fewer than two cameras, camera 0 is used, as in surfaceCreated.
			mCamera = Camera.open(Camera.getNumberOfCameras()<2?0:iCurrentCameraId);
			mCamera.setPreviewDisplay(currentHolder);// 通过surfaceview显示取景画面
			initCamera();
		} catch (Exception e) {
			// Failures here are not logged; the camera is released and left null.
			if (null != mCamera) {
				mCamera.release();
				mCamera = null;
			}
		}
	}
}
