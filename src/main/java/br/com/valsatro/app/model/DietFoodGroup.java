package br.com.valsatro.app.model;

import br.com.valsatro.app.model.consts.FoodGroup;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * The portions of one food group in a diet meal.
 */
@Entity(table = "diet_food_group")
public class DietFoodGroup extends Model<DietFoodGroup> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    /**
     * The id of the DietMeal this belongs to.
     */
    public int dietMeal;
    public FoodGroup foodGroup;
    public float amount;

    /**
     * The portions of each food group (by ordinal) over all meals of the profile's diet.
     */
    public static float[] portionsFoodGroupsWithDiet() {
        float[] portions = new float[FoodGroup.values().length];
        for (DietMeal dietMeal : Profile.getProfile().diet) {
            for (DietFoodGroup portion : dietMeal.portions) {
                portions[portion.foodGroup.ordinal()] += portion.amount;
            }
        }
        return portions;
    }
}
