package app.sms.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.fennevex.valreto.ValreToApplication;

/**
 * Resources of the SMS consent dialog: a resource id of 0 or below means "not set" and falls back
 * to the given default.
 */
public final class UiResources {

    private UiResources() {
    }

    public static String getString(int resId, int defaultResId) {
        return context().getString(resId > 0 ? resId : defaultResId);
    }

    public static int getColor(int resId, int defaultResId) {
        return ContextCompat.getColor(context(), resId > 0 ? resId : defaultResId);
    }

    /**
     * The app's icon, or defaultRes when the app has none.
     */
    public static int getLogoRes(int defaultRes) {
        int icon = context().getApplicationInfo().icon;
        return icon > 0 ? icon : defaultRes;
    }

    /**
     * Id of the resource with this name and type in the app's package, or 0 when there is none.
     */
    public static int getResId(String name, String type) {
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    private static Context context() {
        return ValreToApplication.getContext();
    }
}
