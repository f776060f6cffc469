package util;

import android.content.Context;
import android.content.res.Configuration;

import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;

/**
 * Helpers of the QR scanner (com.mm.android.dhqrscanner): the decode hints, the screen orientation and
 * dp to pixels.
 */
public class ScannerUtils {
	/**
	 * Filled once when the class loads; every decode shares this map.
	 */
	public static final Map<DecodeHintType, Object> DECODE_HINTS = new EnumMap<>(DecodeHintType.class);

	static {
		DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// giving 11.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
