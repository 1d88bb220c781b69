package br.com.valsatro.app.model;

import br.com.valsatro.app.mvp.data.model.MeasureEntity;
import br.com.valsatro.app.util.JsonUtil;

import com.google.gson.internal.LinkedTreeMap;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A household measure of a food; amount is its weight in grams.
 */
@Entity(table = "measure")
public class Measure extends Model<Measure> {

    private static final String GRAM = "grama";

    @PrimaryKey(autoIncrement = true)
    public int id;
    public int idApi;
    public int idIbge;
    public String description;
    public float amount;
    public boolean isDefault;
    public Food food;
    public String locale;

    /**
     * The gram (amount 1) that belongs to no food, stored on first use.
     */
    public static Measure getDefaultMeasure() {
        Measure measure = Model.fetchSingle(ModelQuery.select().from(Measure.class)
                .where("food IS NULL AND description = ?", GRAM).limit(1).getQuery(), Measure.class);
        if (measure == null) {
            measure = new Measure();
            measure.description = GRAM;
            measure.amount = 1;
            measure.insert();
        }
        return measure;
    }

    /**
     * The stored measure with the entity's server id, stored from the entity when there is none.
     */
    public static Measure getByModel(MeasureEntity entity) {
        Measure measure = ModelSyncApi.find(Measure.class, (int) entity.getId());
        if (measure == null) {
            measure = new Measure();
            measure.idApi = (int) entity.getId();
            measure.description = entity.getDescription();
            measure.amount = (float) entity.getAmount();
            measure.insert();
        }
        return measure;
    }

    /**
     * The food's measure with this description, else its default one.
     */
    public static Measure getMeasure(Food food, String description) {
        for (Measure measure : food.getMeasures()) {
            if (measure.description != null && measure.description.equals(description)) {
                return measure;
            }
        }
        return food.getDefaultMeasure();
    }

    /**
     * Stores a server measure ("id", "amount" in grams, the name in "measure" or "description") as
     * a measure of food, over the stored one with that server id.
     */
    static Measure fromJson(Food food, LinkedTreeMap map) {
        int idApi = JsonUtil.getInt(map, "id", 0);
        Measure measure = idApi > 0 ? ModelSyncApi.find(Measure.class, idApi) : null;
        if (measure == null) {
            measure = new Measure();
            measure.idApi = idApi;
        }
        measure.food = food;
        measure.description = JsonUtil.getString(map, "measure", JsonUtil.getString(map, "description", measure.description));
        measure.amount = JsonUtil.getFloat(map, "amount", measure.amount);
        if (measure.id == 0) {
            measure.insert();
        } else {
            measure.update();
        }
        return measure;
    }
}
