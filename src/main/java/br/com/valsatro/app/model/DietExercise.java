/*
 * Stored through Orman with an auto-increment id, and a new row's goal defaults to 60. The setters
 * change fields only, so the caller must call update or insert to persist them.
 */
package br.com.valsatro.app.model;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * The daily exercise goal (minutes) and its reminder time.
 */
@Entity(table = "diet_exercise")
public class DietExercise extends Model<DietExercise> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public int recommendation = 60;
    public boolean alarm;
    public int alarmHour;
    public int alarmMinutes;

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setAlarmStart(int hour, int minutes) {
        alarmHour = hour;
        alarmMinutes = minutes;
    }
}
