package br.com.valsatro.app.model;

import br.com.valsatro.app.model.consts.Meal;

import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.OneToMany;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * One meal of the profile's diet: the portions of each food group to eat in it.
 */
@Entity(table = "diet_meal")
public class DietMeal extends Model<DietMeal> {

    @PrimaryKey(autoIncrement = true)
    public int id;
    /**
     * The id of the Profile whose diet this is.
     */
    public int profile;
    public Meal meal;
    public boolean alarm;
    public int alarmHour;
    public int alarmMinutes;

    @OneToMany(onField = "dietMeal", toType = DietFoodGroup.class)
    public EntityList<DietMeal, DietFoodGroup> portions;

    /**
     * This meal's share of the profile's daily energy, by its share of the diet's portions.
     */
    public float getEnergy() {
        float meal = 0, all = 0;
        for (DietFoodGroup portion : portions) {
            meal += portion.amount;
        }
        for (DietMeal dietMeal : Profile.getProfile().diet) {
            for (DietFoodGroup portion : dietMeal.portions) {
                all += portion.amount;
            }
        }
        return all == 0 ? 0 : Profile.getProfile().getEnergy() * meal / all;
    }

    /**
     * Saves the meal and its portions.
     */
    @Override
    public void update() {
        super.update();
        for (DietFoodGroup portion : portions) {
            portion.update();
        }
    }
}
