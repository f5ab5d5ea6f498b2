/*
 * Shows a confirmation dialog that cannot be cancelled, fills its title, message and logo from
 * AuthorizeOptions and UiResources, and reports which button was pressed to a PermissionListener.
 * Its width is 70% of the screen width in portrait or of the screen height in landscape. The
 * layout is inflated in the constructor, and onCreate then attaches it with that width before
 * binding the views and then the click handlers, which use those bound views. The screen size
 * comes from the display's real size through reflection, with zeros as the fallback.
 */
package app.authorize;

import app.sms.util.UiResources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.permission.PermissionListener;
import app.model.AuthorizeOptions;
import app.sms.util.SMSLog;

import cn.smssdk.ui.companent.CircleImageView;

import com.mob.tools.utils.ResHelper;

import java.lang.reflect.Method;

public class AuthorizeDialog extends AlertDialog {

    public Context hostContext;
    public AuthorizeOptions options;
    public int dialogWidth;
    public PermissionListener listener;

    public TextView titleView;
    public TextView msgView;
    public CircleImageView logoView;
    public TextView acceptView;
    public TextView rejectView;
    public View contentView;

    public AuthorizeDialog(Context context, AuthorizeOptions options, PermissionListener listener) {
        super(context, ResHelper.getStyleRes(context, "smssdk_DialogStyle"));
        this.hostContext = context;
        this.options = options;
        this.listener = listener;
        // Example: a 1080x2340 screen in portrait gives (int)(1080 * 0.7) = 756 px. In landscape
        // getRealSize reports 2340x1080 and the height 1080 is used, so the width stays 756.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = (int) (getScreenHeight(hostContext) * 0.7);
        } else {
            dialogWidth = (int) (getScreenWidth(hostContext) * 0.7);
        }
        // The back key and outside touches are ignored, so only the accept or reject buttons close
        // the dialog and fire the listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentView = LayoutInflater.from(hostContext).inflate(ResHelper.getLayoutRes(context, "smssdk_authorize_dialog"), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This explicit width replaces whatever width the inflated root declares. A zero screen
        // size makes it 0.
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        setContentView(contentView, contentLayoutParams);
        bindViews();
        bindClickListeners();
    }

    public final void bindViews() {
        titleView = contentView.findViewById(ResHelper.getIdRes(hostContext, "smssdk_authorize_dialog_title_tv"));
        msgView = contentView.findViewById(ResHelper.getIdRes(hostContext, "smssdk_authorize_dialog_msg"));
        logoView = contentView.findViewById(ResHelper.getIdRes(hostContext, "smssdk_authorize_dialog_logo_iv"));
        acceptView = contentView.findViewById(ResHelper.getIdRes(hostContext, "smssdk_authorize_dialog_accept_tv"));
        rejectView = contentView.findViewById(ResHelper.getIdRes(hostContext, "smssdk_authorize_dialog_reject_tv"));

        // With null options the views keep the texts and styles defined in the layout.
        if (options != null) {
            titleView.setText(UiResources.getString(options.getTitleTextId(),
                    AuthorizeOptions.DEFAULT_TITLE_TEXT_ID));

            titleView.setTextColor(UiResources.getColor(options.getTitleTextColorId(),
                    AuthorizeOptions.DEFAULT_TITLE_TEXT_COLOR_ID));

            int titleTextSizeDp = options.getTitleTextSizeDp();
            // Non-positive sizes count as unset, so 0 becomes DEFAULT_TITLE_TEXT_SIZE_DP.
            // setTextSize treats the number as scaled pixels.
            if (titleTextSizeDp <= 0) {
                titleTextSizeDp = AuthorizeOptions.DEFAULT_TITLE_TEXT_SIZE_DP;
            }
            titleView.setTextSize(titleTextSizeDp);

            msgView.setText(options.getMsgText());
        }
    }

    public final void bindClickListeners() {
        // A result equal to the -1 passed in hides the logo view instead of leaving an empty
        // image.
        int logoId = UiResources.getLogoRes(-1);
        if (logoId == -1) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setImageResource(logoId);
        }

        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the listener runs after it has
                // closed. With a null listener the click only closes the dialog.
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onGranted();
                }
            }
        });

        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onDenied();
                }
            }
        });
    }

    public final int getScreenHeight(Context context) {
        int[] screenSizes = getScreenSize(context);
        return screenSizes[1];
    }

    public final int getScreenWidth(Context context) {
        int[] screenSizes = getScreenSize(context);
        return screenSizes[0];
    }

    /**
     * Returns {width, height} in pixels. Each failure path returns {0, 0} instead of throwing.
     */
    public final int[] getScreenSize(Context context) {
        WindowManager windowManager = null;
        try {
            windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
        } catch (Throwable t) {
            SMSLog.getInstance().w(t, "[SMSSDK][%s][%s] %s", new Object[]{"AuthorizeDialog",
                    "getScreenSize", "get SCreenSize Exception"});
        }
        if (windowManager == null) {
            return new int[]{0, 0};
        }
        Display display = windowManager.getDefaultDisplay();
        // Below API 13 only getMetrics is used, and it reports the size available to apps, which
        // can leave out system decorations.
        if (Build.VERSION.SDK_INT < 13) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
        }

        try {
            Point point = new Point();
            // getRealSize is looked up by reflection and includes areas such as the navigation
            // bar. If it is absent or fails, a warning is logged and {0, 0} is returned.
            Method method = display.getClass().getMethod("getRealSize", Point.class);
            method.setAccessible(true);
            method.invoke(display, point);
            return new int[]{point.x, point.y};
        } catch (Throwable t) {
            SMSLog.getInstance().w(t, "[SMSSDK][%s][%s] %s", new Object[]{"AuthorizeDialog",
                    "getScreenSize", "get SCreenSize Exception"});
        }
        return new int[]{0, 0};
    }
}
