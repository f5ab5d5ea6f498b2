package app.picker.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the date confirmed in a time picker, with the view that confirmed it.
 */
public interface NoteEvent {
    void onTimeSelect(Date date, View v);
}
