/*
 * Holds the nutrition answer, which Gson fills by reflection into private fields; nothing here
 * writes them after parsing, because the getters only read.
 */
package br.com.valsatro.app.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's nutrition data as the server sends it: the diet plan with its daily targets.
 */
public class DiaryObject {

    /**
     * Null when the answer has no plan object.
     */
    private Plan plan;

    public Plan getPlan() {
        return plan;
    }

    public static class Plan {
        /**
         * Only this key is renamed; the others match their field names, and a missing number stays
         * 0.
         */
        @SerializedName("diet_recommendation")
        private float dietRecommendation;
        private float energy;
        private float carb;
        private float protein;
        private float fat;
        private float fiber;
        /** "low_carb" or "valsatro". */
        private String diet;

        public float getDietRecommendation() {
            return dietRecommendation;
        }

        public float getEnergy() {
            return energy;
        }

        public float getCarb() {
            return carb;
        }

        public float getProtein() {
            return protein;
        }

        public float getFat() {
            return fat;
        }

        public float getFiber() {
            return fiber;
        }

        public String getDiet() {
            return diet;
        }
    }
}
