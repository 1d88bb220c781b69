package br.com.valsatro.app.activity.diary;

import java.util.Date;

/**
 * Told the day picked in a {@link TimePicker} once the user confirms it.
 */
public interface TimePickerSelect {
    void onPickTime(Date date);
}
