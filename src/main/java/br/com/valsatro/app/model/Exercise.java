package br.com.valsatro.app.model;

import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.SyncManager;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * An exercise of the catalogue. Its id is the server's: the rows come from the bootstrap and from
 * SyncManager.
 */
@Entity(table = "exercise")
public class Exercise extends Model<Exercise> implements SyncManager.SyncableObject {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public String description;
    public float met;
    public String locale;
    public int frequencyOfUse;

    public static Exercise getById(int id) {
        return Model.fetchSingle(ModelQuery.select().from(Exercise.class)
                .where("id = ?", String.valueOf(id)).limit(1).getQuery(), Exercise.class);
    }

    public void addFrequency() {
        frequencyOfUse++;
        update();
    }

    /**
     * Stores each server item ("id", "description", "met", "locale") over the exercise with that
     * id, or as a new one.
     */
    @Override
    public void sync(List<LinkedTreeMap> objectsMaps) {
        for (LinkedTreeMap map : objectsMaps) {
            int id = JsonUtil.getInt(map, "id", 0);
            Exercise exercise = getById(id);
            boolean isNew = exercise == null;
            if (isNew) {
                exercise = new Exercise();
                exercise.id = id;
            }
            exercise.description = JsonUtil.getString(map, "description", exercise.description);
            exercise.met = JsonUtil.getFloat(map, "met", exercise.met);
            exercise.locale = JsonUtil.getString(map, "locale", exercise.locale);
            if (isNew) {
                exercise.insert();
            } else {
                exercise.update();
            }
        }
    }
}
