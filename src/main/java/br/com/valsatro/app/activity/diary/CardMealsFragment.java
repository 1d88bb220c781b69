/*
 * Builds one card per Meal value inside a vertical LinearLayout, using a DiaryHomeModel. Each card
 * shows the meal's nutrient totals, a photo thumbnail, and either a meal suggestion or a
 * subscription lock. update must run after onCreateView, because it fills mainView. Each update
 * clears and refills thumbnailImages, which updateScroll reads to offset every thumbnail as the
 * ObservableScrollView given to setScroll moves. Tapping a card routes to that meal's detail
 * screen with a shared-element transition on its thumbnail.
 */
package br.com.valsatro.app.activity.diary;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.helpers.DiaryHelper;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.ListWaterFragment;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.FoodsNutrients;
import br.com.valsatro.app.material.screens.diary.MealLogDetail;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.mvp.diary.model.MealSuggestion;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.LocaleChangeHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.util.ViewUtils;
import br.com.valsatro.app.view.ObservableScrollView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardMealsFragment extends Fragment {
    /**
     * Holds the image views of the current cards in card order; each update clears and refills it,
     * and updateScroll reads it. thumbnailFrames is filled alongside it.
     */
    List<ImageView> thumbnailImages = new ArrayList<ImageView>();
    List<FrameLayout> thumbnailFrames = new ArrayList<FrameLayout>();
    private LinearLayout mainView;
    private DiaryHomeModel diaryObject;
    private ObservableScrollView scroll;


    /**
     * The card's thumbnail frame becomes the shared element under the name "mealImage", so the
     * destination screen has to use the same transition name. The route looks like
     * "diary/<formatted date>/meal/2" for the third Meal, and the bundle also carries the current
     * diaryObject under ListWaterFragment.OBJECT.
     */
    private void callDiaryMealDetails(View view, Meal meal, Date date) {

        Pair<View, String> p1 = null;
        p1 = Pair.create(view.findViewById(R.id.img_thumbnail_frame),"mealImage");

        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), p1).toBundle();
        // toBundle can return null when scene transitions are not available, so an empty bundle
        // takes its place and the model can still be added.
        if(bundle==null)
            bundle = new Bundle();

        bundle.putSerializable(ListWaterFragment.OBJECT, diaryObject);

        String rotaDetalheRefeicao = "diary/" + TNUtil.INSTANCE.dateFormatToParam(date)
                + "/meal/" + meal.ordinal();
        RouTN.route((AppCompatActivity) getActivity(), rotaDetalheRefeicao, null, bundle);
    }

    /**
     * Each thumbnail starts empty with its spinner showing. The image loads only when `thumbnail`
     * is non-empty and the meal from diaryObject has an image. Picasso resizes it to 100×120 dp
     * and center-crops it. On success, the parallax is reapplied so the new picture gets its
     * offset; on error, the placeholder comes back.
     */
    private void displayThumbnailImage(View view, Date date,
                                       int mealId,String placeImage, String thumbnail) {

        final ImageView imageView = (ImageView)view.findViewById(R.id.img_thumbnail);
        final ImageView thumbnailEmpty = (ImageView)view.findViewById(R.id.img_empty_thumbnail);
        final FrameLayout imgFrame = (FrameLayout)view.findViewById(R.id.img_thumbnail_frame);
        final View progressBar = view.findViewById(R.id.progressBar);

        thumbnailImages.add(imageView);
        thumbnailFrames.add(imgFrame);
        progressBar.setVisibility(View.VISIBLE);

        thumbnailEmpty.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);

        if(thumbnail != null && !thumbnail.equals("")){
            // Reads from the diaryObject field, so update must have stored the model before this
            // runs.
            final MealLogDetail meal = getMeal(mealId, diaryObject);
            if (meal.getImage() != null) {
                thumbnailEmpty.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Picasso.get().load(meal.getImage()).resize(ViewUtils.dpToPx(100), ViewUtils.dpToPx(120)).centerCrop().into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        updateScroll();
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        thumbnailEmpty.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }else{
                thumbnailEmpty.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

        }else{
            thumbnailEmpty.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the date shown by a parent DiaryFragment when there is one, and otherwise today's date.
     */
    private Date getDateCurrent() {
        if (getParentFragment() instanceof DiaryFragment)
            return ((DiaryFragment) getParentFragment()).getDateCurrent();
        else {
            return new Date();
        }
    }

    /**
     * Maps ordinals 0–6 to their meal getters. Any other value, such as 7, falls through to the
     * post-training snack. update passes Meal.ordinal(), so the order of the Meal enum has to
     * match this switch.
     */
    private MealLogDetail getMeal(int mealId, DiaryHomeModel diaryObject) {
        MealLogDetail ml = null;

        switch (mealId) {
            case (0):
                ml = diaryObject.getMeals().getBreakfast();
                break;
            case (1):
                ml = diaryObject.getMeals().getMorningSnack();
                break;
            case (2):
                ml = diaryObject.getMeals().getLaunch();
                break;
            case (3):
                ml = diaryObject.getMeals().getAfternoon();
                break;
            case (4):
                ml = diaryObject.getMeals().getDinner();
                break;
            case (5):
                ml = diaryObject.getMeals().getNightSnack();
                break;
            case (6):
                ml = diaryObject.getMeals().getPreTrainingSnack();
                break;
            default:
                ml = diaryObject.getMeals().getPostTrainingSnack();
                break;
        }

        return ml;
    }

    // Parallax effect: shifts each thumbnail according to its position inside the scroll view
    private void updateScroll() {
        if (scroll == null)
            return;
        // Example: the scroll view's top is at y=200 and it is 1000 px tall, and a 100 px tall,
        // 300 px wide thumbnail has its top at y=650. That gives (650−200)/(1000−100)=0.5, clamped
        // to 0..1, times −(int)(300×0.2)=−60, so the thumbnail moves up 30 px. The dividing
        // happens in float.
        int[] scrollLocation = new int[2];
        scroll.getLocationOnScreen(scrollLocation);
        int minValue = scrollLocation[1];
        for (int i = 0; i < thumbnailImages.size(); ++i) {
            ImageView thumbnail = thumbnailImages.get(i);
            int[] location = new int[2];
            thumbnail.getLocationOnScreen(location);
            float value = location[1];
            value -= minValue;
            value /= (scroll.getHeight() - thumbnail.getHeight());
            value = Math.max(0.0f, Math.min(1.0f, value));
            int maxValue = -(int)(thumbnail.getWidth() * 0.2f);
            thumbnail.setTranslationY(value * (float)maxValue);
        }
    }


    /**
     * Hides both the lock and the suggestion title on every card. The isAdded check keeps this
     * from running once the fragment is detached.
     */
    public void errorUpdateSuggestion(){
        if(isAdded()) {
            for(int i = 0; i < mainView.getChildCount(); i++){
                View v = mainView.getChildAt(i);
                if(v != null){
                    View lockRecommendations = (View) v.findViewById(R.id.recommendation_lock);
                    TextView recommendations = (TextView) v.findViewById(R.id.recommendation_title);
                    lockRecommendations.setVisibility(View.GONE);
                    recommendations.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is not attached to the container here. The LinearLayout that is returned
        // becomes mainView, which update fills with cards.
        mainView = (LinearLayout)inflater.inflate(R.layout.fragment_card_meals, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each scroll change reapplies the parallax, and one pass runs right away so the thumbnails
     * already shown are offset.
     */
    public void setScroll(ObservableScrollView scroll) {
        this.scroll = scroll;
        scroll.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int left, int top) {
                updateScroll();
            }
        });
        updateScroll();
    }

    /**
     * Rebuilds from the last model with no suggestions, so subscribers' cards end up with the
     * recommendation hidden.
     */
    public void update() {
        update(this.diaryObject, null);
    }

    /**
     * Views and thumbnail lists are cleared together so the lists match the new cards. A null
     * model returns after the clearing and leaves the container empty.
     */
    public void update(DiaryHomeModel diaryObject, List<MealSuggestion> listMealSuggestions) {
        this.diaryObject = diaryObject;

        mainView.removeAllViews();
        thumbnailImages.clear();
        thumbnailFrames.clear();

        TextView title;
        TextView calories;
        TextView carbo;
        TextView protein;
        TextView fat;
        TextView carnetCarb;
        TextView address;
        TextView fiber;
        TextView recommendationsTitle;
        View lockRecommendations;
        TableLayout table;


        FoodsNutrients foodsNutrients;
        MealLogDetail meal;

        Date date = getDateCurrent();
        if (diaryObject == null) {
            return;
        }
        for (final Meal mealId : Meal.values()) {
            meal = getMeal(mealId.ordinal(), diaryObject);
            foodsNutrients = DiaryHelper.getMealNutrients(mealId.ordinal(), diaryObject);

            final View mainCardView = getActivity().getLayoutInflater().inflate(R.layout.card_diary_meals, mainView, false);

            title = (TextView) mainCardView.findViewById(R.id.toolbar_title);
            table = (TableLayout) mainCardView.findViewById(R.id.tableInfoNutriMeals);
            lockRecommendations = (View) mainCardView.findViewById(R.id.recommendation_lock);
            calories = (TextView) mainCardView.findViewById(R.id.tvResumoCalorias);
            recommendationsTitle = (TextView) mainCardView.findViewById(R.id.recommendation_title);
            carbo = (TextView) mainCardView.findViewById(R.id.tvResumoCarboidratos);
            protein = (TextView) mainCardView.findViewById(R.id.tvResumoProteinas);
            carnetCarb = (TextView) mainCardView.findViewById(R.id.carbOrNetCarb);
            fat = (TextView) mainCardView.findViewById(R.id.tvResumoGorduras);
            fiber = (TextView) mainCardView.findViewById(R.id.tvResumoFiber);
            address = (TextView) mainCardView.findViewById(R.id.tvPlaceAddress);

            // There are three cases. Non-subscribers see the lock and the "check our suggestions"
            // text. Subscribers who have suggestions and whose language is not "en" see the first
            // suggestion whose meal equals mealId.getValue(), or nothing when none matches. All
            // other subscribers see nothing.
            if (BillingManager.userIsSubscriber()) {
                if(listMealSuggestions != null && !LocaleChangeHelper.INSTANCE.getLanguage(getActivity()).equals("en")){
                    lockRecommendations.setVisibility(View.GONE);
                    MealSuggestion  mealSuggestion = null;
                    for (MealSuggestion suggestion : listMealSuggestions) {
                        if (suggestion.getMeal() == mealId.getValue()) {
                            mealSuggestion = suggestion;
                            break;
                        }
                    }
                    if (mealSuggestion != null) {
                        recommendationsTitle.setVisibility(View.VISIBLE);
                        recommendationsTitle.setText(Html.fromHtml(getResources().getString(R.string.suggestion_meal , mealSuggestion.getText())));
                    }else {
                        recommendationsTitle.setVisibility(View.GONE);
                        lockRecommendations.setVisibility(View.GONE);
                    }
                }else {
                    recommendationsTitle.setVisibility(View.GONE);
                    lockRecommendations.setVisibility(View.GONE);
                }
            }else {
                recommendationsTitle.setVisibility(View.VISIBLE);
                lockRecommendations.setVisibility(View.VISIBLE);
                recommendationsTitle.setText(getResources().getString(R.string.check_our_suggestions));
            }

            String comment = "";

            displayThumbnailImage(mainCardView, date, mealId.ordinal(), "", meal.getImage());

            mainCardView.findViewById(R.id.linear_place_address).setVisibility(View.GONE);
            // A meal with no foods shows the empty text and hides both the food summary and the
            // nutrient table.
            if (foodsNutrients.getFoodCount() > 0) {
                if (meal.getComment() != null) {
                    comment += meal.getComment();
                }

                calories.setText(foodsNutrients.getCalories() + getString(R.string.kcal));

                // Diet type 1 shows the liquid-carb label and value in place of total
                // carbohydrates.
                if (Profile.getProfile().getDietType() == 1) {
                    carnetCarb.setText(getString(R.string.carb_liquid));
                    carbo.setText(foodsNutrients.getCarbLiq() + getString(R.string.g));
                } else {
                    carnetCarb.setText(getString(R.string.carbo));
                    carbo.setText(foodsNutrients.getCarbohydrate() + getString(R.string.g));
                }

                protein.setText(foodsNutrients.getProtein() + getString(R.string.g));
                fat.setText(foodsNutrients.getFat() + getString(R.string.g));
                fiber.setText(foodsNutrients.getFiber() + getString(R.string.g));

                mainCardView.findViewById(R.id.ll_foods).setVisibility(View.VISIBLE);
                mainCardView.findViewById(R.id.tx_empty_meals).setVisibility(View.GONE);
            } else {
                mainCardView.findViewById(R.id.ll_foods).setVisibility(View.GONE);
                table.setVisibility(View.GONE);
                mainCardView.findViewById(R.id.tx_empty_meals).setVisibility(View.VISIBLE);
            }

            title.setText(TNtextUtil.Companion.setTNText(mealId.toString()));

            // Copied into a final local so the click listener can capture the date that was used
            // for this card.
            final Date finalDate = date;
            int resId = getResources().getIdentifier("meal_" + mealId.ordinal() + "_toolbar", "drawable", getActivity().getPackageName());

            mainCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.INSTANCE.logMealClick(mealId);
                    callDiaryMealDetails(mainCardView,mealId, finalDate);
                }
            });

            mainView.addView(mainCardView);
        }
    }

    /**
     * Takes the meal directly and follows the same empty, loading, loaded and error states as the
     * other overload. It checks only meal.getImage(), not a separate thumbnail string.
     */
    private void displayThumbnailImage(final View view, final MealLogDetail meal) {

        final ImageView imageView = (ImageView)view.findViewById(R.id.img_thumbnail);
        final ImageView thumbnailEmpty = (ImageView)view.findViewById(R.id.img_empty_thumbnail);
        final FrameLayout imgFrame = (FrameLayout)view.findViewById(R.id.img_thumbnail_frame);
        final View progressBar = view.findViewById(R.id.progressBar);

        thumbnailImages.add(imageView);
        thumbnailFrames.add(imgFrame);
        progressBar.setVisibility(View.VISIBLE);

        thumbnailEmpty.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        if(meal.getImage() != null){
            thumbnailEmpty.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(meal.getImage()).resize(ViewUtils.dpToPx(100), ViewUtils.dpToPx(120)).centerCrop().into(imageView, new Callback() {

                @Override
                public void onSuccess() {
                    updateScroll();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    thumbnailEmpty.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }else{
            thumbnailEmpty.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }
}
