package com.syvoria.unica;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.syvoria.common.TouchImageView;

import java.io.IOException;

/**
 * Class for full screen image display
 * 
 *
 */
public class FullScreenViewActivity extends Activity {

	/** Image view that is used to display the image */
	private TouchImageView imageView;

	/**
	 * Show image stored at filePath
	 */
	private void showImage() {
		// A read error or invalid Base64 is swallowed, and the view stays empty.
		try {
			// Image selected is provided in a string that must be transformed
			// into a byte array and then into a bitmap image in order to be
			// displayed.
			byte[] decodedString = Base64.decode(
					PhotoFragment.readFileToString(filePath), Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not a supported image, so nothing is
			// shown.
			Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
					decodedString.length);
			// Set bitmap as image to be visualized
			imageView.setImageBitmap(bitmap);
		} catch (IOException | IllegalArgumentException e) {
		}

	}

	@Override
	public void onBackPressed() {
		// Close current activity
		FullScreenViewActivity.this.finish();
		super.onBackPressed();
	}

	/** Image full path*/
	private String filePath;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the full path of the image to display.
		if (savedInstanceState != null) {
			// After recreation the saved path wins over the launching intent. If neither has it,
			// filePath is null and reaches readFileToString.
			filePath = savedInstanceState.getString("filePath");
		} else {
			filePath = getIntent().getStringExtra("filePath");
		}
		// Set layout
		setContentView(R.layout.fullscreen_activity);
		// Get image view
		imageView = (TouchImageView) findViewById(R.id.idPhotoToDisplayFull);

		// Show image
		showImage();
	}

	/**
	 * Stores the path so onCreate can show the same image after the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save the path of the displayed image
		savedInstanceState.putString("filePath", filePath);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}
}
