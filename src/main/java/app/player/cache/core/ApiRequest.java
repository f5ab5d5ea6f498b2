package app.player.cache.core;

import android.content.Context;

/**
 * How ApiClient keeps play records: type 2 keeps them on disk (SharedPreferences) so they outlive
 * the process; any other type keeps them in memory only.
 */
public final class ApiRequest {

    private int type;
    private Context context;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
