// Stand-in for AndroidAutoSize (me.jessyan:autosize), which no registry here serves: the settings
// and screen size that the density adaptation works from.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeConfig {
    private static volatile AutoSizeConfig sInstance;

    /** true: the app's text ignores the system font scale. */
    private boolean isExcludeFontScale;
    /** true: the screen height counts the status bar; false: it leaves the status bar out. */
    private boolean isUseDeviceSize = true;

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    private AutoSizeConfig() {
    }

    public boolean isExcludeFontScale() {
        return isExcludeFontScale;
    }

    public void setExcludeFontScale(boolean excludeFontScale) {
        isExcludeFontScale = excludeFontScale;
    }

    public boolean isUseDeviceSize() {
        return isUseDeviceSize;
    }

    public void setUseDeviceSize(boolean useDeviceSize) {
        isUseDeviceSize = useDeviceSize;
    }

    /** Screen width in pixels, read from the display each time so it follows rotation. */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels, without the status bar unless the device size is used. */
    public int getScreenHeight() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return isUseDeviceSize ? metrics.heightPixels : metrics.heightPixels - getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }
}
