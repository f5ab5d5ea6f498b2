/*
 * Hosts an authorization prompt: the constructor registers itself as the static instance and
 * publishes a result map holding the ok and cancel action lists. onCreate themes the host activity
 * and shows an AuthorizeDialog, and the dialog's listener stores "res" as true or false before
 * finishing. The static helpers reach the current instance, so setMsgText and addActions must run
 * after construction, and setMsgText must run before onCreate for its text to appear.
 */
package app.authorize;

import android.widget.LinearLayout;

import app.permission.PermissionListener;
import app.model.AuthorizeOptions;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorizeActivity extends FakeActivity {

    /**
     * Each constructor call sets it and onDestroy clears it. The static helpers read it without a
     * null check, so they need isInstanceActive to be true.
     */
    public static AuthorizeActivity instance;
    public HashMap<String, Object> result;
    public String msgText;
    public ArrayList<Runnable> okActions;
    public ArrayList<Runnable> cancelActions;

    public AuthorizeActivity() {
        instance = this;
        okActions = new ArrayList<>();
        cancelActions = new ArrayList<>();
        result = new HashMap<>();
        // The map holds the lists themselves, so actions added later through addActions still show
        // up in the published result.
        result.put("okActions", okActions);
        result.put("cancelActions", cancelActions);
        setResult(result);
    }

    public final LinearLayout createLayout() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(0xff_ff_ff_ff);
        return linearLayout;
    }

    @Override
    public void onCreate() {
        // Uses the platform dialog theme when the named style is not found, that is, when the id
        // is 0 or less.
        int themeId = ResHelper.getStyleRes(activity, "smssdk_DialogStyle");
        if (themeId > 0) {
            activity.setTheme(themeId);
        } else {
            activity.setTheme(android.R.style.Theme_Dialog);
        }
        final LinearLayout linearLayout = createLayout();
        activity.setContentView(linearLayout);
        showDialog();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public final void showDialog() {
        AuthorizeOptions options = new AuthorizeOptions.Builder().setMsgText(msgText).build();
        AuthorizeDialog dialog = new AuthorizeDialog(getContext(), options, new PermissionListener() {
            @Override
            public void onGranted() {
                result.put("res", true);
                AuthorizeActivity.getInstance().finish();
            }

            @Override
            public void onDenied() {
                result.put("res", false);
                AuthorizeActivity.getInstance().finish();
            }
        });
        dialog.show();
    }

    public static void addActions(Runnable okAction, Runnable cancelAction) {
        getInstance().okActions.add(okAction);
        getInstance().cancelActions.add(cancelAction);
    }

    public static void setMsgText(String msgText) {
        getInstance().msgText = msgText;
    }

    public static AuthorizeActivity getInstance() {
        return instance;
    }

    public static boolean isInstanceActive() {
        return instance != null;
    }
}
