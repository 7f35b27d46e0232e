// Stand-in for an obfuscated status-bar helper of a third-party library: makes the status bar
// transparent and sets its icon colour and the content's fitsSystemWindows.
package b.b.a;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * Status-bar settings for one activity. Settings are collected with J and c0, then applied by B.
 */
public class h {

    private final Activity activity;
    private boolean darkIcons;
    /** Null means c0 was not called, so the content root's own setting is kept. */
    private Boolean fitsSystemWindows;

    private h(Activity activity) {
        this.activity = activity;
    }

    /** Settings for the given activity. */
    public static h h0(Activity activity) {
        return new h(activity);
    }

    /** Settings for the fragment's activity; B does nothing when the fragment is detached. */
    public static h i0(Fragment fragment) {
        return new h(fragment.getActivity());
    }

    /** Dark status-bar icons (for a light background) when true, light icons when false. */
    public h J(boolean dark) {
        this.darkIcons = dark;
        return this;
    }

    /** Keeps the content clear of the status bar (fitsSystemWindows on the content root). */
    public h c0(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    /**
     * Applies the settings: transparent status bar drawn over by the content, the icon colour
     * from J, and fitsSystemWindows from c0 if it was called.
     */
    @SuppressWarnings("deprecation")
    public void B() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);

        if (fitsSystemWindows != null) {
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            View root = content != null ? content.getChildAt(0) : null;
            if (root != null) {
                root.setFitsSystemWindows(fitsSystemWindows);
                root.requestApplyInsets();
            }
        }
    }
}
