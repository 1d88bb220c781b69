package br.com.valsatro.app.model;

import android.database.Cursor;

import br.com.valsatro.app.activity.data.ValsatroDatabase;
import br.com.valsatro.app.api.model.FoodApi;
import br.com.valsatro.app.model.consts.FoodFont;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.mvp.data.model.FoodEntity;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.SyncManager;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;
import org.orman.sql.Query;

/**
 * A food. Its measures and nutritional infos are read on first use and saved with it.
 */
@Entity(table = "food")
public class Food extends ModelSyncApi<Food> implements SyncManager.SyncableObject {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public int idIbge;
    public String description;
    /**
     * The description without accents, for searching.
     */
    public String description_shadow;
    public String category;
    public String locale;
    public int localeFromId;
    public FoodFont font;
    public int frequencyOfUse;
    public Date deletedAt;

    private List<Measure> measures;
    private List<NutritionalInfo> nutritionalInfo;

    public static Food getFoodById(int id) {
        return Model.fetchSingle(ModelQuery.select().from(Food.class)
                .where("id = ?", String.valueOf(id)).limit(1).getQuery(), Food.class);
    }

    /**
     * The stored food with the entity's server id; a new one is stored from the entity first.
     */
    public static Food getFoodByModel(FoodEntity entity) {
        Food food = find(Food.class, (int) entity.getIdApi());
        if (food == null) {
            food = new Food();
            food.idApi = (int) entity.getIdApi();
            food.description = entity.getDescription();
            food.font = FoodFont.getFontByString(entity.getFont());
            float[] values = new float[NutritionalInfoType.values().length];
            for (NutritionalInfoType type : NutritionalInfoType.values()) {
                values[type.ordinal()] = valueOf(entity, type);
            }
            food.setNutritionalValues(values);
            food.insertDB();
        }
        return food;
    }

    private static float valueOf(FoodEntity entity, NutritionalInfoType type) {
        switch (type) {
            case Energy:
                return entity.getEnergy();
            case Carbohydrate:
                return entity.getCarbohydrate();
            case Protein:
                return entity.getProtein();
            case Fat:
                return entity.getFat();
            case FatSat:
                return entity.getFatSat();
            case FatTrans:
                return entity.getFatTrans();
            case Fiber:
                return entity.getFiber();
            case Sugar:
                return entity.getSugar();
            case Sodium:
                return entity.getSodium();
            case Calcium:
                return entity.getCalcium();
            case Iron:
                return entity.getIron();
            default:
                return -1;
        }
    }

    /**
     * Stores a server food given as any object that Gson writes as the food's JSON, or as JSON
     * holding it under "food" (with its "measures" beside it).
     */
    public static Single<Food> getSingleFromJson(final Object json) {
        return Single.fromCallable(new Callable<Food>() {
            @Override
            public Food call() {
                Gson gson = new Gson();
                LinkedTreeMap map = gson.fromJson(gson.toJsonTree(json), LinkedTreeMap.class);
                if (map.get("food") instanceof LinkedTreeMap) {
                    LinkedTreeMap food = (LinkedTreeMap) map.get("food");
                    if (food.get("measures") == null) {
                        food.put("measures", map.get("measures"));
                    }
                    map = food;
                }
                return fromJson(map);
            }
        });
    }

    /**
     * Stores a server food ("id", "description", "category", "locale", "font", one key per
     * NutritionalInfoType.toKey() and a "measures" list) over the stored food with that server id.
     */
    static Food fromJson(LinkedTreeMap map) {
        int idApi = JsonUtil.getInt(map, "id", 0);
        Food food = idApi > 0 ? find(Food.class, idApi) : null;
        if (food == null) {
            food = new Food();
            food.idApi = idApi;
        }
        food.description = JsonUtil.getString(map, "description", food.description);
        food.category = JsonUtil.getString(map, "category", food.category);
        food.locale = JsonUtil.getString(map, "locale", food.locale);
        if (map.get("font") != null) {
            food.font = FoodFont.getFontByString(JsonUtil.getString(map, "font", ""));
        }
        float[] values = new float[NutritionalInfoType.values().length];
        for (NutritionalInfoType type : NutritionalInfoType.values()) {
            values[type.ordinal()] = JsonUtil.getFloat(map, type.toKey(), -1f);
        }
        food.setNutritionalValues(values);
        if (food.id == 0) {
            food.insertDB();
        } else {
            food.updateDB();
        }

        List<LinkedTreeMap> measures = JsonUtil.getList(map, "measures");
        if (measures != null) {
            for (LinkedTreeMap measure : measures) {
                Measure.fromJson(food, measure);
            }
            food.measures = null;
        }
        return food;
    }

    /**
     * Stores each server food of a sync page.
     */
    @Override
    public void sync(List<LinkedTreeMap> objectsMaps) {
        for (LinkedTreeMap map : objectsMaps) {
            fromJson(map);
        }
    }

    /**
     * The food list's WHERE: filterType 0 is every food, 1 the user's own foods, 2 the foods used
     * before; each word of filter must be in the description (accents ignored), one ? per word.
     */
    private static String listWhere(String filter, int filterType) {
        StringBuilder where = new StringBuilder("deleted_at IS NULL");
        if (filterType == 1) {
            where.append(" AND font = ").append(FoodFont.User.ordinal());
        } else if (filterType == 2) {
            where.append(" AND frequency_of_use > 0");
        }
        for (int i = 0; i < words(filter).size(); i++) {
            where.append(" AND description_shadow LIKE ?");
        }
        return where.toString();
    }

    private static List<String> words(String filter) {
        List<String> words = new ArrayList<>();
        for (String word : TNUtil.INSTANCE.shadownize(filter).trim().split("\\s+")) {
            if (!word.isEmpty()) {
                words.add("%" + word + "%");
            }
        }
        return words;
    }

    /**
     * The food list (see listWhere): the foods most logged in the meal first, then the most used.
     * The ? marks take one "%word%" per word of filter and then the meal, which getList binds;
     * left unbound (a rawQuery without args) the meal just drops out of the order.
     */
    public static String getListRawQuery(String filter, int filterType, int meal) {
        return "SELECT * FROM food WHERE " + listWhere(filter, filterType)
                + " ORDER BY (SELECT COUNT(*) FROM food_log WHERE food_log.food = food.id"
                + " AND food_log.meal = ?) DESC, frequency_of_use DESC, description";
    }

    public static List<Food> getList(String filter, int filterType, int meal, int offset, int limit) {
        List<String> args = words(filter);
        args.addAll(Arrays.asList(String.valueOf(meal), String.valueOf(limit), String.valueOf(offset)));
        return Model.fetchQuery(new Query(getListRawQuery(filter, filterType, meal) + " LIMIT ? OFFSET ?",
                args.toArray(new String[0])), Food.class);
    }

    public static int getFilteredCount(String filter, int filterType) {
        Cursor cursor = ValsatroDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM food WHERE " + listWhere(filter, filterType),
                words(filter).toArray(new String[0]));
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The measures as set here, or null when they were not read or set yet.
     */
    public List<Measure> getRawMeasures() {
        return measures;
    }

    public List<Measure> getMeasures() {
        if (measures == null) {
            measures = Model.fetchQuery(ModelQuery.select().from(Measure.class)
                    .where("food = ?", String.valueOf(id)).orderBy("id").getQuery(), Measure.class);
        }
        return measures;
    }

    public void setMeasures(List<Measure> measures) {
        this.measures = measures;
    }

    /**
     * The measure marked default, else the first one, else the plain gram.
     */
    public Measure getDefaultMeasure() {
        for (Measure measure : getMeasures()) {
            if (measure.isDefault) {
                return measure;
            }
        }
        return getMeasures().isEmpty() ? Measure.getDefaultMeasure() : getMeasures().get(0);
    }

    /**
     * In NutritionalInfoType order.
     */
    public List<NutritionalInfo> getNutritionalInfo() {
        if (nutritionalInfo == null) {
            nutritionalInfo = Model.fetchQuery(ModelQuery.select().from(NutritionalInfo.class)
                    .where("food = ?", String.valueOf(id)).orderBy("type").getQuery(), NutritionalInfo.class);
        }
        return nutritionalInfo;
    }

    public void setNutritionalInfo(List<NutritionalInfo> nutritionalInfo) {
        this.nutritionalInfo = nutritionalInfo;
    }

    /**
     * Per 100 g, -1 when unknown.
     */
    public float getNutritionalInfoValue(NutritionalInfoType type) {
        for (NutritionalInfo info : getNutritionalInfo()) {
            if (info.type == type) {
                return info.getAmount();
            }
        }
        return -1;
    }

    /**
     * Sets each type's amount from values (by ordinal; below 0 is unknown), on the infos this food
     * has and on new ones for the types it lacks.
     */
    private void setNutritionalValues(float[] values) {
        List<NutritionalInfo> infos = id == 0 ? new ArrayList<NutritionalInfo>() : getNutritionalInfo();
        for (NutritionalInfoType type : NutritionalInfoType.values()) {
            NutritionalInfo info = null;
            for (NutritionalInfo stored : infos) {
                if (stored.type == type) {
                    info = stored;
                }
            }
            if (info == null) {
                info = new NutritionalInfo();
                info.type = type;
                infos.add(info);
            }
            float value = values[type.ordinal()];
            info.amount = value < 0 ? "-" : String.valueOf(value);
        }
        nutritionalInfo = infos;
    }

    /**
     * Counts one more use, for the order of the food list.
     */
    public void addFrequency() {
        frequencyOfUse++;
        updateDB();
    }

    /**
     * Also saves the measures and infos set or read on this food.
     */
    @Override
    public void insertDB() {
        description_shadow = TNUtil.INSTANCE.shadownize(description);
        super.insertDB();
        saveChildren();
    }

    @Override
    public void updateDB() {
        description_shadow = TNUtil.INSTANCE.shadownize(description);
        super.updateDB();
        saveChildren();
    }

    private void saveChildren() {
        if (measures != null) {
            for (Measure measure : measures) {
                measure.food = this;
                if (measure.id == 0) {
                    measure.insert();
                } else {
                    measure.update();
                }
            }
        }
        if (nutritionalInfo != null) {
            for (NutritionalInfo info : nutritionalInfo) {
                info.food = this;
                if (info.id == 0) {
                    info.insert();
                } else {
                    info.update();
                }
            }
        }
    }

    @Override
    public String getRoute() {
        return "foods";
    }

    @Override
    public Object getObjectApi() {
        return new FoodApi(this);
    }
}
