/*
 * One exercise session stored in the exercise_log table; as a ModelSyncApi, insert() and update()
 * save its row and then send it to the backend.
 */
package br.com.valsatro.app.model;

import br.com.valsatro.app.api.model.ExerciseLogApi;

import java.util.Date;

import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

@Entity(table = "exercise_log")
public class ExerciseLog extends ModelSyncApi<ExerciseLog> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public Exercise exercise;
    /**
     * In minutes.
     */
    public float duration;
    public Date date;
    public String locale;
    public Date deletedAt;

    @Override
    public String getRoute() {
        // send() POSTs here while idApi is 0, and PUTs with idApi once the backend has answered
        // with an id.
        return "exercise_logs";
    }

    @Override
    public Object getObjectApi() {
        return new ExerciseLogApi(this);
    }
}
