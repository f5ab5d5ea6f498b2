// Stand-in for MobTools' FakeActivity (com.mob.sdk, Mob's own repository): a screen of the SDK's UI
// that runs inside a host Activity and hands back a result map.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class FakeActivity {

    protected Activity activity;
    private HashMap<String, Object> result;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return activity;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void setResult(HashMap<String, Object> result) {
        this.result = result;
    }

    public HashMap<String, Object> getResult() {
        return result;
    }
}
