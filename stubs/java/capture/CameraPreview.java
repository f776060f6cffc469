package capture;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceView;

/**
 * Stand-in for the QR scanner library's camera preview (not in the tree): a SurfaceView that shows the
 * camera's preview. The frames reach the scanner through the Camera's own preview callback
 * (CameraScanView.onPreviewFrame), as on a device.
 */
public class CameraPreview extends SurfaceView {
	private Camera camera;
	private final CameraConfigurationManager configurationManager = new CameraConfigurationManager();

	public CameraPreview(Context context) {
		super(context);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(getHolder());
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			camera.startPreview();
		}
	}

	public void resumePreview() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void pausePreview() {
		stopCameraPreview();
	}

	public void stopCameraPreview() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public CameraConfigurationManager getCameraConfigurationManager() {
		return configurationManager;
	}

	/** Preview and screen sizes, both with the longer side as x (the camera's landscape). */
	public class CameraConfigurationManager {
		public Point getPreviewResolution() {
			Camera.Size size = camera.getParameters().getPreviewSize();
			return new Point(size.width, size.height);
		}

		public Point getScreenResolution() {
			DisplayMetrics m = getResources().getDisplayMetrics();
			return new Point(Math.max(m.widthPixels, m.heightPixels), Math.min(m.widthPixels, m.heightPixels));
		}
	}
}
