package br.com.valsatro.app.api.model;

import br.com.valsatro.app.model.Exercise;
import br.com.valsatro.app.model.ExerciseLog;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Wire form of an exercise log (duration in minutes). Exercises share their ids with the server.
 */
public class ExerciseLogApi {

    public int id;

    @SerializedName("app_id")
    public int idDevice;

    @SerializedName("exercise_id")
    public int exerciseId;

    public float duration;
    public Date date;
    public String locale;

    public ExerciseLogApi() {
    }

    public ExerciseLogApi(ExerciseLog exerciseLog) {
        this.idDevice = exerciseLog.id;
        this.id = exerciseLog.idApi;
        this.exerciseId = exerciseLog.exercise.id;
        this.duration = exerciseLog.duration;
        this.date = exerciseLog.date;
        this.locale = exerciseLog.locale;
    }

    /**
     * Copies the server fields onto a local exercise log. The exercise is null when it is not
     * stored here; a null date keeps the local one.
     */
    public void clone(ExerciseLog exerciseLog) {
        exerciseLog.idApi = this.id;
        exerciseLog.exercise = Exercise.getById(this.exerciseId);
        exerciseLog.duration = this.duration;
        if (this.date != null) {
            exerciseLog.date = TNUtil.INSTANCE.utcEquivalentDate(this.date);
        }
        exerciseLog.locale = this.locale;
    }
}
