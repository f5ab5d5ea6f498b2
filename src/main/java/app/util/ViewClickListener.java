/*
 * Callback that receives the view that was clicked.
 */
package app.util;

import android.view.View;

public interface ViewClickListener {
    void onClick(View view);
}
