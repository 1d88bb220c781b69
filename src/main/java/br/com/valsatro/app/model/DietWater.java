package br.com.valsatro.app.model;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * The daily water goal (ml) and its reminder: on between the start and end times, every interval.
 */
@Entity(table = "diet_water")
public class DietWater extends Model<DietWater> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public int amount;
    public int recommendation = 2000;
    public boolean alarm;
    public int alarmHourStart;
    public int alarmMinutesStart;
    public int alarmHourEnd;
    public int alarmMinutesEnd;
    public int alarmHourInterval;
    public int alarmMinutesInterval;
}
