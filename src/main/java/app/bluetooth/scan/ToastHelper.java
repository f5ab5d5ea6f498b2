/*
 * Shows a short-duration Android toast with the given text in the given context.
 */
package app.bluetooth.scan;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    public static final void showToast(Context context, String toast) {
      Toast.makeText(context,toast, Toast.LENGTH_SHORT).show();
    }
}
