package app.player.cache.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.player.cache.model.PlayRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * The store of play positions, one per video url.
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();
    private final Map<String, PlayRecord> records = new HashMap<>();
    private SharedPreferences preferences;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Type 2 with a context keeps the positions in the "video_play_record" preferences.
     */
    public synchronized void init(ApiRequest request) {
        Context context = request.getContext();
        preferences = request.getType() == 2 && context != null
                ? context.getApplicationContext().getSharedPreferences("video_play_record", Context.MODE_PRIVATE)
                : null;
    }

    public synchronized void put(String url, PlayRecord record) {
        records.put(url, record);
        if (preferences != null) {
            preferences.edit().putLong(url, record.progress).apply();
        }
    }

    /**
     * The saved position of the url, 0 when there is none.
     */
    public synchronized long get(String url) {
        PlayRecord record = records.get(url);
        if (record != null) {
            return record.progress;
        }
        return preferences != null ? preferences.getLong(url, 0L) : 0L;
    }

    /**
     * Forgets every saved position, on disk too.
     */
    public synchronized void clear() {
        records.clear();
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

    public synchronized void remove(String url) {
        records.remove(url);
        if (preferences != null) {
            preferences.edit().remove(url).apply();
        }
    }
}
