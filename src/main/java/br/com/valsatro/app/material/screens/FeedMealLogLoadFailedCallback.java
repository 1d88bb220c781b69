/*
 * Adapts FeedFragment.onMealLogLoadFailed to a Kotlin no-argument function; invoke calls the held
 * fragment and returns null.
 */
package br.com.valsatro.app.material.screens;

import kotlin.jvm.functions.Function0;

public final class FeedMealLogLoadFailedCallback implements Function0 {
   public final FeedFragment feedFragment;

   public FeedMealLogLoadFailedCallback(FeedFragment feedFragment) {
      this.feedFragment = feedFragment;
   }

   @Override
   public final Object invoke() {
      this.feedFragment.onMealLogLoadFailed();
      return null;
   }
}
