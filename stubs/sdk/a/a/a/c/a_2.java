// Stand-in for an obfuscated unit-converter class of a third-party library: dp to pixels.
package a.a.a.c;

import android.content.Context;

/**
 * Unit conversion helper.
 */
public class a_2 {

    private a_2() {
    }

    /**
     * Converts a size in dp to pixels for the context's screen density, rounded to the nearest
     * pixel. For example 10dp at density 3.0 gives 30.
     */
    public static int c(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
