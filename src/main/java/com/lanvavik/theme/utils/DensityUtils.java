package com.lanvavik.theme.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to whole pixels, rounded to the nearest.
     */
    public static int dip2px(Context context, float dp) {
        // e.g. 3 dp at density 1.5: 4.5 + 0.5 = 5.0, cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
