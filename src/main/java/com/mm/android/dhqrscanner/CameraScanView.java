/*
 * Runs a one-frame-at-a-time scan loop over a camera preview. startScan opens the back camera and,
 * after 500 ms, asks for a single preview frame. onPreviewFrame hands that frame to DecodeHandler
 * on a background HandlerThread, which calls the subclass's decode and posts the text back to
 * resultHandler. A non-empty result goes to the listener and ends the loop, while an empty one
 * requests the next frame. stopScan clears queued messages and releases the camera;
 * quitDecodeThread ends the background thread separately.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import capture.CameraPreview;

public abstract class CameraScanView extends RelativeLayout implements Camera.PreviewCallback, DecodeHandler.FrameDecoder {
	CameraPreview preview;

	Handler delayHandler;
	HandlerThread decodeThread;
	DecodeHandler decodeHandler;
	Camera camera;
	DecodeResultListener resultListener;

	ScannerStyleView styleView;

	public interface DecodeResultListener {
		void handleDecodeResult(String result, byte[] frameData, int frameWidth, int frameHeight);

		void openCamerError();
	}

	/**
	 * Created with no Looper, so it runs on the thread that constructs this view. Because it is a
	 * field initializer, it already exists when the constructor body passes it to DecodeHandler.
	 */
	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DecodeHandler.DECODE_TASK_COMPLETE) {
				String result = (String) msg.obj;
				if (resultListener != null && !TextUtils.isEmpty(result)) {
					try {
						Camera.Size size = camera.getParameters().getPreviewSize();
						int width = size.width;
						int height = size.height;
						// The width and height come from the camera's preview size, so they match
						// the raw frame that DecodeHandler stored before any rotation.
						resultListener.handleDecodeResult(result, decodeHandler.getFrameData(), width, height);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning here requests no further frame, so scanning stays idle after a hit
					// until something requests a frame again.
					return;
				}
				try {
					// 请求下一次预览帧图像
					camera.setOneShotPreviewCallback(CameraScanView.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void initViews(Context context) {
		preview = new CameraPreview(context);
		delayHandler = new Handler();

		this.addView(preview);

		initDecodeThread(context);
	}

	private void initDecodeThread(Context context) {
		decodeThread = new HandlerThread("Camera_decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(context, decodeThread.getLooper(), resultHandler, this);
	}

	/**
	 * If opening fails, camera keeps its old value, and only a listener registered before this
	 * call hears about the error.
	 */
	private void openCameraById(int cameraId) {
		try {
			camera = Camera.open(cameraId);
			preview.setCamera(camera);
		} catch (Exception e) {
			if (resultListener != null) {
				resultListener.openCamerError();
			}
		}
	}

	public void setPreviewState(boolean isPreviewing) {
		if (isPreviewing) {
			preview.resumePreview();
		} else {
			preview.pausePreview();
		}
	}

	public void quitDecodeThread() {
		if (decodeThread != null) {
			decodeThread.quit();
		}
	}

	public void stopScan() {
		// Both queues are cleared first, so frames and results still waiting to be handled cannot
		// ask the camera for another frame before it is closed.
		if (decodeHandler != null) {
			decodeHandler.removeCallbacksAndMessages(null);
		}
		if (resultHandler != null) {
			resultHandler.removeCallbacksAndMessages(null);
		}

		if (camera != null) {
			try {
				camera.setOneShotPreviewCallback(null);
			} catch (Exception e) {
			}
		}

		if (delayHandler != null) {
			delayHandler.removeCallbacks(requestFrameRunnable);
		}
		closeCamera();
	}

	public void resume() {
		startScan();
	}

	public void startScan() {
		openCameraByFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
		// Removing the runnable first keeps repeated calls from queuing more than one delayed
		// frame request.
		delayHandler.removeCallbacks(requestFrameRunnable);
		delayHandler.postDelayed(requestFrameRunnable, 500);
	}
	public void openCameraByFacing(int facing){
		// If a camera is already open this returns without reopening; if no camera has the wanted
		// facing, nothing opens and no error is reported.
		if(camera != null){
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
    	for(int i = 0;i < Camera.getNumberOfCameras();i++){
    		Camera.getCameraInfo(i, info);
    		if(info.facing == facing){
    			openCameraById(i);
    			break;
    		}
    	}
	}

	private Runnable requestFrameRunnable = new Runnable() {

		@Override
		public void run() {
			if (camera != null) {
				try {
					camera.setOneShotPreviewCallback(CameraScanView.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void closeCamera() {
		try {
			// The preview is stopped and detached before release, and nulling camera lets
			// openCameraByFacing open it again.
			if (camera != null) {
				preview.stopCameraPreview();
				preview.setCamera(null);
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
		}
	}

	public CameraScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;

		// The width goes in arg1, the height in arg2 and the frame bytes in obj, which is the
		// layout DecodeHandler reads them back in.
		decodeHandler.sendMessage(decodeHandler.obtainMessage(DecodeHandler.DECODE_FRAME, width, height, data));
	}

	public void setHandleDecodeResuleListener(DecodeResultListener listener) {
		this.resultListener = listener;
	}

	public abstract void setScanInRect(boolean yes);
}
