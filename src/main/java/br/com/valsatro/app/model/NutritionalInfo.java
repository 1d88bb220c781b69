package br.com.valsatro.app.model;

import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.mvp.data.model.FoodEntity;

import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * One nutrient of a food, per 100 g. amount is text, "-" when unknown.
 */
@Entity(table = "nutritional_info")
public class NutritionalInfo extends Model<NutritionalInfo> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    public int idIbge;
    public NutritionalInfoType type;
    public Food food;
    public String amount;
    public String locale;

    /**
     * The stored infos of the entity's food (stored first when new), in NutritionalInfoType order.
     */
    public static List<NutritionalInfo> getByFood(FoodEntity food) {
        return Food.getFoodByModel(food).getNutritionalInfo();
    }

    /**
     * The amount as a number, -1 when unknown.
     */
    public float getAmount() {
        try {
            return Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
