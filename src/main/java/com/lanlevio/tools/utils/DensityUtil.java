/*
 * Converts between dp and pixels with the system display density, rounding to nearest: 10 dp at
 * density 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.lanlevio.tools.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
