/*
 * Decodes frames with ZXing's MultiFormatReader, which is set up once with
 * ScannerUtils.DECODE_HINTS. decode runs on the decode thread. When scanInRect is set, it crops
 * the frame to the scan rectangle of the ScannerStyleView found by id, mapped into preview
 * coordinates. It reads the whole frame when that flag is off, when no view or rect is found, or
 * when the rect does not fit. It returns the decoded text, or null when ZXing throws or finds
 * nothing.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.syvoria.unica.R;
import util.ScannerUtils;

/**
 * 扫描View
 */
public class DHScannerView extends CameraScanView {
	private MultiFormatReader decoder;
	private boolean scanInRect = false;

	private void initDecoder() {
		decoder = new MultiFormatReader();
		decoder.setHints(ScannerUtils.DECODE_HINTS);
	}

	@Override
	public String decode(byte[] data, int width, int height, boolean inverted) {
		Result decodeResult = null;
		try {
			PlanarYUVLuminanceSource source;
			if (scanInRect) {
				if (styleView == null) {
					styleView = (ScannerStyleView) findViewById(R.id.dh_scannerstyle_view);
				}
				Rect rect = styleView != null ? styleView.mapScanRect(preview.getCameraConfigurationManager().getPreviewResolution(),
						preview.getCameraConfigurationManager().getScreenResolution()) : null;
				if (rect != null) {
					// For example, a rotated 1080x1920 frame takes a rect at left 290 and top 660,
					// sized 500x600, because 790 <= 1080 and 1260 <= 1920.
					if ((rect.left + rect.width()) <= width && (rect.top + rect.height()) <= height) {
						source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
					} else {
						source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
					}
				} else {
					source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				}
			} else {
				source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			}
			decodeResult = decoder.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// reset runs whether decoding worked or threw, clearing the reader's per-decode state
			// before the next frame.
			decoder.reset();
		}

		return decodeResult != null ? decodeResult.getText() : null;
	}

	@Override
	public void setScanInRect(boolean yes) {
		this.scanInRect = yes;
	}

	public DHScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDecoder();
	}
}
