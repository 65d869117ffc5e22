package wei.mark.standout;

import android.content.Context;

public class Utils {

	/**
	 * Converts density independent pixels to pixels, rounded: 56 at density 2.625 gives 147.
	 */
	public static int pixelToDIP(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isSet(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return (int) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}
}
