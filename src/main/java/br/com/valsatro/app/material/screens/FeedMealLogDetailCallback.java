/*
 * Adapts FeedFragment.onPictureUpdated to a Kotlin one-argument function: invoke casts its
 * argument to MealLogDetail, forwards it to the fragment, and returns null.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.material.screens.diary.MealLogDetail;

import kotlin.jvm.functions.Function1;

public final class FeedMealLogDetailCallback implements Function1 {
   public final FeedFragment feedFragment;

   public FeedMealLogDetailCallback(FeedFragment feedFragment) {
      this.feedFragment = feedFragment;
   }

   @Override
   public final Object invoke(Object detail) {
      this.feedFragment.onPictureUpdated((MealLogDetail) detail);
      return null;
   }
}
