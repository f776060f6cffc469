package com.mm.android.dhqrscanner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import c6.c_2;
import c6.i_2;
import c6.k_2;
import c6.o_2;

import g6.j_2;

import res.R;
import util.ScannerUtils;

/**
 * 扫描View
 */
public class DHScannerView extends CameraScanView {
	private i_2 decoder;
	private boolean scanInRect = false;

	private void initDecoder() {
		decoder = new i_2();
		decoder.e(ScannerUtils.DECODE_HINTS);
	}

	@Override
	public String decode(byte[] data, int width, int height, boolean inverted) {
		o_2 decodeResult = null;
		try {
			k_2 source;
			if (scanInRect) {
				if (styleView == null) {
					styleView = (ScannerStyleView) findViewById(R.id.dh_scannerstyle_view);
				}
				// Maps the frame rectangle from view coordinates into preview coordinates; stays
				// null when no ScannerStyleView with that id is found.
				Rect rect = styleView != null ? styleView.mapScanRect(preview.getCameraConfigurationManager().getPreviewResolution(),
						preview.getCameraConfigurationManager().getScreenResolution()) : null;
				if (rect != null) {
					// Crops only when the mapped rectangle fits inside the frame; otherwise the
					// whole frame is decoded.
					if ((rect.left + rect.width()) <= width && (rect.top + rect.height()) <= height) {
						source = new k_2(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
					} else {
						source = new k_2(data, width, height, 0, 0, width, height, false);
					}
				} else {
					source = new k_2(data, width, height, 0, 0, width, height, false);
				}
			} else {
				source = new k_2(data, width, height, 0, 0, width, height, false);
			}
			decodeResult = decoder.d(new c_2(new j_2(source)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every attempt, including when decoding throws.
			decoder.b();
		}

		// Null when decoding threw or produced no result.
		return decodeResult != null ? decodeResult.f() : null;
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
