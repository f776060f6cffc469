/*
 * Feeds one built camera preview frame holding a QR code to DHScannerView and checks that the
 * decoded text reaches its result listener. The test registers a back camera, starts the scan and
 * builds the frame at the camera's preview size. It then passes the frame to the preview callback
 * and pumps the main looper until a result arrives or time runs out.
 */
package com.mm.android.dhqrscanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DHScannerViewTest {
	private String decoded;

	@Test
	public void previewFrameWithQrCodeReachesListener() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera 0 as back-facing, so startScan has a back camera to open.
		ShadowCamera.addCameraInfo(0, back);
		DHScannerView view = new DHScannerView(RuntimeEnvironment.getApplication(), null);
		view.setHandleDecodeResuleListener(new CameraScanView.DecodeResultListener() {
			@Override
			public void handleDecodeResult(String result, byte[] frameData, int frameWidth, int frameHeight) {
				decoded = result;
			}

			@Override
			public void openCamerError() {
			}
		});
		view.startScan();
		// Gives whatever startScan posted to the main thread half a second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// An NV21 preview frame: its luminance plane holds the QR code, black on white.
		Camera.Size size = view.camera.getParameters().getPreviewSize();
		// The code is square, so its side is the shorter preview edge, e.g. 480 for a 640x480
		// preview.
		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode("unica:device/42", BarcodeFormat.QR_CODE, side, side);
		// NV21 needs width*height*3/2 bytes, e.g. 640*480 gives 460800, and the first width*height
		// bytes are luminance.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < side; y++)
			for (int x = 0; x < side; x++)
				if (qr.get(x, y)) frame[y * size.width + x] = 0;
		shadowOf(view.camera).invokePreviewCallback(frame);

		// Runs up to 500 rounds of 20 ms, about ten seconds, idling the main looper so anything
		// posted to it runs.
		for (int i = 0; i < 500 && decoded == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Stops the camera and the decode thread before asserting, so neither outlives the test.
		view.stopScan();
		view.quitDecodeThread();
		assertEquals("unica:device/42", decoded);
	}
}
