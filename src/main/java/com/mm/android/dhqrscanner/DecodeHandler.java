/*
 * Handles work on the decode thread's Looper. A DECODE_FRAME message carries a preview frame. The
 * handler keeps the raw bytes for getFrameData, rotates them 90 degrees clockwise in portrait,
 * calls the FrameDecoder, and posts DECODE_TASK_COMPLETE with the text to resultHandler.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import util.ScannerUtils;

/**
 * 二维码及条码解码线程Handler
 *
 */
public class DecodeHandler extends Handler {
	public static final int DECODE_FRAME = 1;
	public static final int DECODE_TASK_COMPLETE = 2;

	public static interface FrameDecoder {
		String decode(byte[] frameData, int frameWidth, int frameHeight, boolean isVerticalDirection);
	}

	Context context;
	Handler resultHandler;
	FrameDecoder listener;
	byte[] frameData;

	public byte[] getFrameData() {
		return frameData;
	}

	public DecodeHandler(Context context, Looper looper, Handler resultHandler, FrameDecoder listener) {
		super(looper);
		this.context = context;
		this.listener = listener;
		this.resultHandler = resultHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == DECODE_FRAME) {
			byte[] data = (byte[]) msg.obj;
			// A null frame stops here without posting a completion message, so no next frame gets
			// requested.
			if(data == null) {
			    return;
			}
			frameData = data;
			int width = msg.arg1;
			int height = msg.arg2;

			if (ScannerUtils.isPortrait(context)) {
				// 将预览数据顺时针旋转90度
				byte[] rotatedData = new byte[data.length];
				// Only the first width*height bytes are moved, and the rest of the new array stays
				// zero. Pixel (x, y) lands at row x, column height-1-y: with width 4 and height 2,
				// pixel (3, 1) goes to index 3*2+2-1-1 = 6.
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++)
						rotatedData[x * height + height - y - 1] = data[x + y * width];
				}
				// 宽高对换
				data = rotatedData;
				int tmp = width;
				width = height;
				height = tmp;
			}

			if (listener == null) {
				return;
			}
			String result = "";
			try {
				// The second call, with true, happens only if the first one throws. If both throw,
				// the empty string is posted.
				result = listener.decode(data, width, height, false);
			} catch (Exception e) {
				try {
					result = listener.decode(data, width, height, true);
				} catch (Exception e2) {
				}
			}

			resultHandler.sendMessage(resultHandler.obtainMessage(DECODE_TASK_COMPLETE, result));
		}
	}
}
