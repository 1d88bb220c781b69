/*
 * Shows one diary meal, picked by date and meal index, and lets the user change it. The injected
 * MealPresenter loads the meal log and answers through the MealView callbacks. The screen lists
 * the foods with their nutrients, a meal summary, a comment and an optional photo. From here the
 * user can add, edit or remove foods, edit the comment, take or delete a photo, copy the meal to
 * another day, and publish, unpublish or share it on the feed. mealObject holds the shared state:
 * it stays null until the first setMealItem, and the comment, removal and photo flows change it in
 * place before handing it to the presenter. A photo takes two activity results: a camera or
 * gallery result starts a crop into a file named after the date and meal, and the crop result
 * uploads that file.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.diary.TimePicker;
import br.com.valsatro.app.activity.diary.TimePickerSelect;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.helpers.DiaryHelper;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.Foods;
import br.com.valsatro.app.material.screens.diary.FoodsDescription;
import br.com.valsatro.app.material.screens.diary.FoodsNutrients;
import br.com.valsatro.app.material.screens.diary.MealLogDetail;
import br.com.valsatro.app.material.screens.diary.MealResponse;
import br.com.valsatro.app.material.screens.diary.MealView;
import br.com.valsatro.app.material.screens.meal.DaggerMealComponent;
import br.com.valsatro.app.material.screens.meal.MealModule;
import br.com.valsatro.app.material.screens.meal.MealPresenter;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.DialogListFragment;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.Nutrients;
import br.com.valsatro.app.util.PhotoManagerUtil;
import br.com.valsatro.app.util.RateHelper;
import br.com.valsatro.app.util.ShareImage;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogField;

import com.google.gson.internal.LinkedTreeMap;
import com.mopub.mobileads.MoPubInterstitial;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class MealDetailsFragment extends ScreenFragment implements MealView {

    /**
     * Bundle key for the Serializable food log that a row click passes when routing to the food or
     * recipe edit screen.
     */
    public static final String FOOD_LOG_EXTRAS = "FOOD_LOG_EXTRAS";
    /**
     * Used for both the Picasso resize and the crop output; 500 by 600 is the same 5:6 ratio
     * passed to crop.
     */
    private static final int IMAGE_WIDTH = 500;
    private static final int IMAGE_HEIGHT = 600;
    /**
     * Saved-state key for the camera photo path, so the path chosen before the camera starts is
     * still known when its result arrives after the fragment is recreated.
     */
    private static final String PARAN_PHOTO_MANAGER = "PHOTO";
    /**
     * Null until the Dagger injection in onCreateView, so nothing may call it before the view is
     * created.
     */
    @Inject MealPresenter mealPresenter;
    View loadingView;
    /**
     * Null until the presenter first delivers the meal; click handlers and the comment callback
     * check it before use.
     */
    MealLogDetail mealObject;
    /**
     * yyyy-MM-dd form of dateCurrent, used for presenter calls, the photo file name, the upload
     * name and feed and group routes.
     */
    String dateString;
    /**
     * Locale.US keeps the formatted date in ASCII digits whatever the user's locale, so the same
     * date always yields the same file names and routes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private View mView;
    private LayoutInflater mInflater;
    private ImageView imageView;
    private ImageView imageViewCamera;
    private TextView buttonAddFood;
    private ImageView imageViewEditFood;
    private ImageView imageViewEditComment;
    private MoPubInterstitial interstitialFoto;
    /**
     * Meal index; getMealName maps 0 to 6 to names and sends any other value to the last name.
     */
    private int mealCurrent;
    private Date dateCurrent;
    /**
     * Camera output path from PhotoManagerUtil; the crop reads it and the crop result deletes it
     * as a temporary file.
     */
    private String pathPhotoManager;

    /**
     * Opens this screen inside MainDrawerActivity, which picks the fragment from fragment_key; the
     * date travels as epoch milliseconds. Only the null check on passwordBundle matters: any
     * non-null bundle sets the suggest flag to true, and its contents are never read.
     */
    public static void open(AppCompatActivity activity, Date date, int meal, Bundle passwordBundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "MealDetailsFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), date.getTime());
        intent.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), meal);
        if (passwordBundle != null) {
            intent.putExtra(DiaryFragment.Companion.getPARAM_SUGGEST(), true);
        }
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Fires on every view creation, including after recreation, not just on first entry.
        Analytics.INSTANCE.customEvent("Meal Details Viewed");

        // Date and meal must be known before setupMealToolbar, which uses mealCurrent to build the
        // toolbar title.
        if ( savedInstanceState == null ) {
            getIntentParams();
        } else {
            getSavedParams(savedInstanceState);
        }
        setupMealToolbar();

        // Injection must come before onResume, which calls mealPresenter right away.
        DaggerMealComponent.builder()
                .applicationComponent(ValsaTroApplication.component)
                .mealModule(new MealModule(this, ValsaTroApplication.context))
                .build()
                .inject(this);
        //Guardando o LayoutInflater para usar dinamicamente
        this.mInflater = mInflater;

        //inflando nossa view
        this.mView = mInflater.inflate(R.layout.fragment_diary_meal_details, container, false);

        this.imageView = mView.findViewById(R.id.img_image);
        this.imageViewCamera = mView.findViewById(R.id.img_image_camera);
        this.buttonAddFood = mView.findViewById(R.id.textView_add_food);
        this.loadingView = mView.findViewById(R.id.list_meal_loading);
        // The loading overlay stays visible until setMealItem or displayError hides it.
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
        setClickListeners();

        // The interstitial is released in onDestroy.
        this.interstitialFoto = BannerManager.createInstance(ValsaTroApplication.context).loadInterstitial(getActivity());

        bindEdits();
        return mView;
    }

    @Override
    public void onDestroy() {
        if(interstitialFoto  != null){
            interstitialFoto.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume (){
        super.onResume();

        // The meal is fetched again on every resume, so changes made on screens routed to from
        // here show up on return.
        loadingView.setVisibility(View.VISIBLE);
        mealPresenter.getMealLog(this.dateString, this.mealCurrent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // dateCurrent is set in onCreateView before this can run; it is stored as epoch
        // milliseconds, and getSavedParams reads 0 as today.
        outState.putLong(DiaryFragment.Companion.getPARAM_DATE(),this.dateCurrent.getTime());
        outState.putInt (DiaryFragment.Companion.getPARAM_MEAL(), this.mealCurrent );
        outState.putString(PARAN_PHOTO_MANAGER, this.pathPhotoManager);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_meal_details;
    }

    @Override
    public void displayError(Throwable e) {
        // Presenter callbacks can arrive after the fragment is detached; touching views or
        // resources then would fail, so it returns.
        if (!isAdded())
            return;

        this.loadingView.setVisibility(View.GONE);
        // The error is not shown here; it is posted on the EventBus as a BusEvent that carries
        // DialogHelper's error code under the application's dialog-error event name.
        BusEvent busEvent = new BusEvent(DialogHelper.Static.errorCode(e), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
        EventBus.getDefault().post(busEvent);
    }

    @Override
    public void setMealItem(@NotNull MealLogDetail meal) {
        if (!isAdded())
            return;

        // The options menu is enabled only now because onCreateOptionsMenu reads mealObject, which
        // is null before the first load.
        setHasOptionsMenu(true);
        loadingView.setVisibility(View.GONE);
        mealObject = meal;
        String mealObjectImage = mealObject.getImage();
        populateFields();
        updateInfo();
        calculateSummary(this.mealObject.getFoods());
        // With no image, clearImage also unpublishes the meal when it is marked published with an
        // image.
        if (mealObjectImage != null) {
            this.displayImage(mealObjectImage);
        } else {
            this.clearImage();
        }

    }

    @Override
    public void updateMealLog(@NotNull MealResponse response) {
       if (!isAdded())
            return;
        // The response body is ignored; the whole meal log is fetched again and drawn by
        // setMealItem.
        this.mealPresenter.getMealLog(this.dateString, this.mealCurrent);
    }

    @Override
    public void createMealLog(@NotNull DiaryHomeModel response) {
        if (!isAdded())
            return;
    }

    @Override
    public void displayCopySuccess(@NotNull String date) {
        if (!isAdded()) return;

        loadingView.setVisibility(View.GONE);

        // The message is the copied-to-day text followed by the date string exactly as the
        // presenter passed it.
        Toast.makeText(ValsaTroApplication.context, getString(R.string.meal_copied_to_the_day) + " " + date, Toast.LENGTH_SHORT).show();
    }

    /**
     * Totals come from DiaryHelper.getMealNutrients on the whole meal, not from the foods
     * argument. The calorie view set here is also read back as text by clickShareCallback.
     */
    private void calculateSummary(List<Foods> foods) {
        FoodsNutrients nutrients = DiaryHelper.getMealNutrients(this.mealCurrent, this.mealObject);
        // Meal summary views: calories, carbohydrate, protein, fat, fiber
        ((TextView) this.mView.findViewById(2131364239)).setText(nutrients.getCalories() + getActivity().getString(R.string.kcal));
        // Diet type 1 relabels the carb row as liquid carbs and shows carbLiq in place of total
        // carbohydrate; the food rows make the same switch.
        if(Profile.getProfile().getDietType() == 1){
            ((TextView) mView.findViewById(R.id.text_carb)).setText(getString(R.string.carb_liquid));
            ((TextView) this.mView.findViewById(2131364238)).setText(nutrients.getCarbLiq() + getActivity().getString(R.string.g));
        }else{
            ((TextView) mView.findViewById(R.id.text_carb)).setText(getString(R.string.carbo));
            ((TextView) this.mView.findViewById(2131364238)).setText(nutrients.getCarbohydrate() + getActivity().getString(R.string.g));
        }
        ((TextView) this.mView.findViewById(2131364242)).setText(nutrients.getProtein() + getActivity().getString(R.string.g));
        ((TextView) this.mView.findViewById(2131364240)).setText(nutrients.getFat() + getActivity().getString(R.string.g));
        ((TextView) this.mView.findViewById(2131364241)).setText(nutrients.getFiber() + getActivity().getString(R.string.g));
    }

    /**
     * The RateHelper counter uses today's date, not the meal's date, then the food list is
     * rebuilt. Each local change (comment, removal, publish) calls this.
     */
    final void updateInfo(){
        RateHelper.incrementDaysMealNumber(getAppCompatActivity(), new Date());
        populateList();
    }

    private void populateFields() {
        if (this.mealObject == null || !isAdded()) {
            return;
        }
        // A null or whitespace-only comment shows the add-caption placeholder in place of the
        // text.
        setTextOrPlaceholder(R.id.txt_description, R.string.adicionar_legenda_modo_preparo, this.mealObject == null && this.mealObject.getComment() == null ? "" : this.mealObject.getComment());
    }

    /**
     * Rows are rebuilt from scratch on each call. position is the index in getFoods(), which
     * removeFoodItem uses to find the item, so rows must be built in list order.
     */
    final void populateList() {
        LinearLayout childContainer = ((LinearLayout) mView.findViewById(R.id.foods_list));
        childContainer.removeAllViews();
        if (this.mealObject != null && this.mealObject.getFoods() != null) {
            int index = 0;
            for (final Foods item : this.mealObject.getFoods()) {
                // Inflated with no parent; the row only joins the container through addView below.
                View row = mInflater.inflate(R.layout.row_food, null);
                final int position = index++;
                bindFoodRow(row, item, position);
                // The theme's selectableItemBackground is resolved to a drawable resource id so
                // each row shows touch feedback.
                if (Build.VERSION.SDK_INT >= 11) {
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                    row.setBackgroundResource(typedValue.resourceId);
                }
                childContainer.addView(row);
            }
        }
    }

    private void bindFoodRow(View view, final Foods foodWrapper, final int position) {
        final FoodsDescription food = foodWrapper.getFoodDescription();

        ((TextView) view.findViewById(R.id.txt_food_description)).setText(food.getDescription());
        ((ImageView) view.findViewById(R.id.foodRecipeImage)).setVisibility("recipe".equals(food.getCategory()) ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.txt_quantity)).setText(foodWrapper.getAmount() + " " + foodWrapper.getMeasure().getDescription() + " (" + foodWrapper.getGrams() + getActivity().getString(R.string.g) + ")");
        ((TextView) view.findViewById(R.id.txt_energy)).setText(Nutrients.HELPER.roundNutrients(food.getEnergy()) + getActivity().getString(R.string.kcal));
        if(Profile.getProfile().getDietType() == 1){
            ((TextView) view.findViewById(R.id.carb_label_changer)).setText(getString(R.string.carb_liquid));
            ((TextView) view.findViewById(R.id.txt_carbohydrate)).setText(Nutrients.HELPER.roundNutrients(food.getCarbohydrate(), food.getFiber()) + getActivity().getString(R.string.g));
        }else{
            ((TextView) view.findViewById(R.id.carb_label_changer)).setText(getString(R.string.carbo));
            ((TextView) view.findViewById(R.id.txt_carbohydrate)).setText(Nutrients.HELPER.roundNutrients(food.getCarbohydrate()) + getActivity().getString(R.string.g));
        }

        ((TextView) view.findViewById(R.id.txt_protein)).setText(Nutrients.HELPER.roundNutrients(food.getProtein()) + getActivity().getString(R.string.g));
        ((TextView) view.findViewById(R.id.txt_fat)).setText(Nutrients.HELPER.roundNutrients(food.getFat()) + getActivity().getString(R.string.g));
        ((TextView) view.findViewById(R.id.txt_fiber)).setText(Nutrients.HELPER.roundNutrients(food.getFiber()) + getActivity().getString(R.string.g));
        // Removal needs a confirmation dialog; the food is only marked after the user presses OK.
        view.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder fragmentDialog = new AlertDialog.Builder(getActivity(), R.style.TNDialogStyle);
                fragmentDialog.setTitle(getActivity().getString(R.string.confirm));
                fragmentDialog.setMessage(getActivity().getString(R.string.are_you_sure_you_want_to_remove_this_food));
                fragmentDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // removeFoodItem only stamps removedAt on the item and keeps it in the
                        // list. The whole meal then goes to deleteFood, and the refreshed log
                        // comes back through the presenter.
                        MealLogDetail meal = removeFoodItem(mealObject, position);
                        loadingView.setVisibility(View.VISIBLE);
                        mealPresenter.deleteFood(meal, dateString);
                        updateInfo();
                        populateList();
                    }
                });
                fragmentDialog.setNegativeButton(getActivity().getString(R.string.cancel), null);
                // Showing a dialog for a detached fragment or a finishing activity would fail on
                // the missing window, so the click is dropped then.
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()){
                    fragmentDialog.show();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The food log is serialized into the bundle so the edit screen gets the current
                // date, meal and food without loading them again.
                bundle.putSerializable(FOOD_LOG_EXTRAS, foodWrapper.toFoodLogApi(dateCurrent, mealCurrent, food));
                if(TNUtil.isOnline()) {
                    if ("recipe".equals(food.getCategory())) {
                        // For example, meal 2 gives "recipe/<date
                        // param>/meal/2/foodLog/<id>/food/0"; non-recipe foods use the
                        // "food/.../edit/<id>" route.
                        RouTN.route(getAppCompatActivity(), "recipe/" + TNUtil.INSTANCE.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/foodLog/" + food.getId() + "/food/" + 0, bundle);
                    } else {
                        RouTN.route(getAppCompatActivity(), "food/" + TNUtil.INSTANCE.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/edit/" + food.getId(), bundle);
                    }
                }else{
                    // Offline there is no routing. A generic Throwable is used only to get an
                    // error code for the connection dialog.
                    DialogHelper.Static.internetAccessError(getAppCompatActivity(),DialogHelper.Static.errorCode(new Throwable()));
                }
            }
        });
    }

    private void getSavedParams(@NonNull Bundle savedInstanceState){
        // A missing key reads as 0 milliseconds, which is taken as "no date" and replaced by
        // today; a missing meal becomes 0.
        Date dateSaved = new Date(savedInstanceState.getLong(DiaryFragment.Companion.getPARAM_DATE(), 0L));
        this.dateCurrent = dateSaved.getTime() == 0L ? new Date() : dateSaved;
        this.dateString = this.sdf.format(dateCurrent);
        this.mealCurrent = savedInstanceState.getInt(DiaryFragment.Companion.getPARAM_MEAL(), 0);
        this.pathPhotoManager = savedInstanceState.getString(PARAN_PHOTO_MANAGER);
    }

    private void getIntentParams(){
        // Same defaults as the saved-state path: date 0 becomes today, and a missing meal extra
        // becomes 0.
        Intent intent = getActivity().getIntent();
        long dateLong = intent.getLongExtra(DiaryFragment.Companion.getPARAM_DATE(), 0L);
        dateCurrent = dateLong == 0L ? new Date() : new Date(dateLong);
        dateString = this.sdf.format(dateCurrent);
        mealCurrent = getActivity().getIntent().getIntExtra(DiaryFragment.Companion.getPARAM_MEAL(), 0);
    }

    /**
     * The add_food icon and the add-food text both lead to clickAddFood; the add_comment icon and
     * the comment row both lead to clickAddComment.
     */
    private void bindEdits() {
        this.imageViewEditFood = mView.findViewById(R.id.add_food);
        this.imageViewEditFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAddFood();
            }
        });
        this.imageViewEditComment = mView.findViewById(R.id.add_comment);
        this.imageViewEditComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAddComment();
            }
        });
    }

    private void setClickListeners() {
        this.buttonAddFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAddFood();
            }
        });
        // The photo and the camera placeholder open the same dialog and do nothing until the meal
        // is loaded. mealCamClickCallback handles the chosen index.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mealObject == null) {
                    return;
                }
                DialogHelper.Static.callMealCustomCamDialog(getActivity(), MealDetailsFragment.this, mealObject.getImage());
            }
        });
        this.imageViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mealObject == null) {
                    return;
                }
                DialogHelper.Static.callMealCustomCamDialog(getActivity(), MealDetailsFragment.this, mealObject.getImage());
            }
        });
        mView.findViewById(R.id.linear_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAddComment();
            }
        });
    }

    private void setupMealToolbar() {
        // The title is Meal.valueOf(mealCurrent), so mealCurrent must already be read. The cast
        // requires the host to be MainDrawerActivity, as open() arranges.
        if(getAppCompatActivity().getSupportActionBar() != null && getActivity() != null)  {
            ((MainDrawerActivity)getActivity()).setToolbarBackTitle(br.com.valsatro.app.model.consts.Meal.valueOf(mealCurrent).toString());
        }
    }

    private void clickAddFood() {
        // For example, meal 3 routes to "newFood/<date param>/meal/3".
        RouTN.route(getAppCompatActivity(), "newFood/" + TNUtil.INSTANCE.dateFormatToParam(this.dateCurrent) + "/meal/" + this.mealCurrent);
    }

    private void clickAddComment() {
        TNDialogField.make(getActivity())
                .setDefaultValue(this.mealObject != null && this.mealObject.getComment() != null && !this.mealObject.getComment().equals("null") ? this.mealObject.getComment() : "")
                .setTitleDialog(getString(R.string.title_edit_comment))
                .setSubtitle(br.com.valsatro.app.model.consts.Meal.valueOf(mealCurrent).toString()  + " " + TNUtil.INSTANCE.dateFormatLocaleUser(this.dateCurrent))
                .setCallback(value -> {
                    // The dialog can outlive a reload, so an unloaded meal drops the edit.
                    if (mealObject == null) {
                        return;
                    }
                    Analytics.INSTANCE.addComment(getMealName(), false);
                    // The comment is changed in place on mealObject before the whole meal goes to
                    // updateComment.
                    mealObject.setComment(value);
                    loadingView.setVisibility(View.VISIBLE);
                    mealPresenter.updateComment(mealObject, dateString, mealCurrent);
                    updateInfo();
                })
                .open();
    }

    private void clearImage() {
        // Shows the placeholder and the camera icon in place of the photo.
        imageView.setImageResource(R.drawable.snap_photo_placeholder);
        imageView.setVisibility(View.GONE);
        imageViewCamera.setVisibility(View.VISIBLE);
        // Visibility 0 with an image is the published state that onCreateOptionsMenu also tests;
        // only then is an unpublish sent.
        if (mealObject.getVisibility() == 0 && mealObject.getImage() != null) {
            this.onClickButtonUnpublish();
        }
        // Rebuilds the menu, because its items depend on visibility and image.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The name feeds analytics and the photo file name; index 7 and any other value fall to
     * "postwkt".
     */
    private String getMealName() {
        switch (mealCurrent) {
            case 0:
                return "breakfast";
            case 1:
                return "morningsnack";
            case 2:
                return "lunch";
            case 3:
                return "afternoon_snack";
            case 4:
                return "dinner";
            case 5:
                return "midnight";
            case 6:
                return "prewkt";
            default:
                return "postwkt";
        }
    }

    private void setTextOrPlaceholder(int textViewId, int stringId, Object value) {
        ((TextView) mView.findViewById(textViewId)).setText(value == null || value.toString().trim().equals("") ? getString(stringId) : value.toString());
    }

    @Override
    public void displayImage(String urlImage) {
        // A detached fragment skips loading. Otherwise Picasso resizes to 500 by 600 with
        // centerCrop and the camera icon gives way to the image.
        if (getActivity() != null) {
            Picasso.get().load(urlImage).resize(IMAGE_WIDTH, IMAGE_HEIGHT).centerCrop().into(imageView);
            imageViewCamera.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////// feature image ////////////////////////////////////
    public void mealCamClickCallback(int indexItem) {
        // Index 0 starts the camera and keeps its output path for the crop step, 1 opens the
        // gallery, and 2 asks the presenter to delete the meal photo; any other index does
        // nothing.
        switch (indexItem) {
            case 0: {
                this.pathPhotoManager = PhotoManagerUtil.getFromCamera(getActivity());
                break;
            }
            case 1: {
                PhotoManagerUtil.getFromGallery(getActivity());
                break;
            }
            case 2: {
                // Excluir a foto do prato
                this.loadingView.setVisibility(View.VISIBLE);
                this.mealPresenter.deleteImage(this.mealObject, this.mealCurrent, this.dateString);
                break;
            }
            default:
                break;
        }
    }

    public File getImageFile() {
        // Builds <files dir>/Fotos/<dateString>-<meal name>.jpg; for meal 2 the name ends in
        // "-lunch.jpg". Returns null when the folder is missing and cannot be created. Each call
        // makes a new File with the same path.
        String filesDirPath = ValsaTroApplication.context.getFilesDir().getAbsolutePath();
        String separator = File.separator;
        String fileLocalPath = filesDirPath + separator + "Fotos";
        File fileLocal = new File(fileLocalPath);
        if (!fileLocal.exists()) {
            if (!fileLocal.mkdirs()) {
                return null;
            }
        }
        String name = this.dateString + "-" + this.getMealName();
        String path = fileLocal.getPath() + separator + name + ".jpg";
        return new File(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results that arrive before the meal is loaded are ignored.
        if (resultCode == Activity.RESULT_OK && this.mealObject != null) {
            if (requestCode == 22222) { // Tirou foto da camera
                if (this.pathPhotoManager != null && getActivity() != null && this.mealObject != null && this.getImageFile() != null) {
                    // Crops the camera photo into the meal file at 500 by 600 with a 5:6 aspect;
                    // the third result branch below handles the crop's own result.
                    PhotoManagerUtil.crop(getActivity(), this.pathPhotoManager, this.getImageFile().getAbsolutePath(), IMAGE_WIDTH, IMAGE_HEIGHT, true, 5, 6);
                }
            } else if (requestCode == 22223) { // Escolheu foto da galeria
                try {
                    // The gallery gives a content Uri, not a path. The image is decoded through a
                    // file descriptor and saved to a temporary file because crop works on file
                    // paths.
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        return;
                    } else {
                        ParcelFileDescriptor parcelFileDescriptor = ValsaTroApplication.context.getContentResolver().openFileDescriptor(imageUri, "r");
                        try {
                            FileDescriptor fileDescriptor = parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
                            Bitmap bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                            File tempImage = PhotoManagerUtil.createTemporaryImage();
                            PhotoManagerUtil.saveBitmapToFile(getActivity(), bmp, tempImage);
                            if (getActivity() != null && this.mealObject != null && this.getImageFile() != null) {
                                PhotoManagerUtil.crop(getActivity(), tempImage.getAbsolutePath(), this.getImageFile().getAbsolutePath(), IMAGE_WIDTH, IMAGE_HEIGHT, true, 5, 6);
                            }
                        } finally {
                            // The descriptor is closed after the crop call, even when a step
                            // throws; an IOException is logged and reported rather than swallowed.
                            if (parcelFileDescriptor != null) {
                                parcelFileDescriptor.close();
                            }
                        }
                    }
                } catch (IOException ex) {
                    Log.e("TN-Error", ex.getMessage(), ex);
                    displayError(ex);
                }
            }

            // This sits outside the else-if chain, but the request codes differ, so a result takes
            // only one branch.
            if (requestCode == 69) { // Depois de editar o crop da foto

                // Invalidar a foto para forçar o picasso a pegar a foto alterada em disco.
                if (getActivity() != null) {
                    Picasso.get().invalidate(this.getImageFile());
                }

                // The camera file in pathPhotoManager is temporary and is deleted once the crop
                // has written the meal file.
                PhotoManagerUtil.deleteTemporaryImageFile(this.pathPhotoManager);
                // onCreateOptionsMenu treats only 0 as published, so a new photo leaves the meal
                // unpublished.
                mealObject.setVisibility(1);

                loadingView.setVisibility(View.VISIBLE);
                // The upload name is "<profile id>-<dateString>-<meal>.jpg"; for profile 42 and
                // meal 2 it is "42-<dateString>-2.jpg". Feed routes use the same key.
                this.mealPresenter.updatePicture(Profile.getProfile().id + "-" + this.dateString + "-" + this.mealCurrent + ".jpg", this.getImageFile(), this.mealObject, this.dateString);
                Analytics.INSTANCE.addMealPicture();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper's return value replaces pathPhotoManager whatever the request code, so a
        // camera started from here keeps its path for the crop step.
        this.pathPhotoManager = PhotoManagerUtil.handleRequestPermissionsResult(getAppCompatActivity(), requestCode, permissions, grantResults);
    }

    private void onClickButtonUnpublish() {
        loadingView.setVisibility(View.VISIBLE);
        // The list is redrawn right away; the loading overlay stays until the presenter answers.
        mealPresenter.unpublishedOnFeed(mealObject, this.mealCurrent, this.dateString);
        updateInfo();
    }

    private void onClickPublishFeed() {
        // Publishing needs a photo. The feed route opens at once and does not wait for the
        // presenter's answer.
        if (mealObject.getImage() != null) {
            loadingView.setVisibility(View.VISIBLE);
            mealPresenter.publishOnFeed(mealObject, this.mealCurrent, this.dateString);
            updateInfo();
            // Feed entries are keyed "<profile id>-<dateString>-<meal>", the same key as the
            // upload name without ".jpg".
            RouTN.route(getAppCompatActivity(), "feed/" + Profile.getProfile().id + "-" + this.dateString + "-" + this.mealCurrent);
        } else {
            Toast.makeText(getContext(), R.string.you_must_have_a_picture_to_post_this_meal_in_feed, Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickSeePublishFeed() {
        if (mealObject.getImage() != null) {
            RouTN.route(getAppCompatActivity(), "feed/" + Profile.getProfile().id + "-" + this.dateString + "-" + this.mealCurrent);
        } else {
            Toast.makeText(getContext(), R.string.this_meal_is_not_yet_in_the_feed_it_needs_an_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickSharePublish() {
        // Offers two targets; the chosen index comes back to clickShareCallback, with 0 for
        // another app and 1 for a group.
        if (mealObject.getImage() != null) {

            ArrayList<String> shareItems = new ArrayList<>();
            shareItems.add(getActivity().getString(R.string.In_another_app));
            shareItems.add(getActivity().getString(R.string.in_a_group));
            DialogHelper.Static.bottomListDialog(shareItems, getActivity(), this);

        } else {
            Toast.makeText(getContext(), R.string.you_must_have_a_picture_to_share, Toast.LENGTH_SHORT).show();
        }
    }

    public void clickShareCallback(int indexTitle) {
        // The meal title is looked up by resource name "Meal_<index>", for example "Meal_2" for
        // meal 2.
        int mealStringId = getContext().getResources().getIdentifier("Meal_" + this.mealCurrent, "string", ValsaTroApplication.context.getPackageName());

        switch (indexTitle) {
            case 0:
                // The shared caption uses the calorie text already shown in the summary, so
                // calculateSummary must have run first.
                new ShareImage(getAppCompatActivity(), getContext().getString(mealStringId), this.dateCurrent,
                        ((TextView)this.mView.findViewById(2131364239)).getText().toString(),
                        this.mealObject.getImage(), false).execute();
                Analytics.INSTANCE.share("intent");
                break;
            case 1:
                final DialogListFragment dialogListFragment = new DialogListFragment();
                dialogListFragment.show(getAppCompatActivity().getSupportFragmentManager(), "dialogListFragment");
                // The group list and its click are handled by DialogListFragment; the route is
                // "group/<id>/meal/<meal>/<dateString>", and a group without an id gives 0.
                dialogListFragment.setOnItemClickListener(new DialogListFragment.OnItemClickListener() {
                    @Override
                    public void onClick(LinkedTreeMap groupItem, View v) {
                        final String groupName = JsonUtil.getString(groupItem, "name");
                        Toast.makeText(getContext(), getActivity().getString(R.string.meal_will_be_published_in_the_group) + " " +  groupName, Toast.LENGTH_SHORT).show();
                        Log.i("map", groupItem.toString());
                        RouTN.route(getAppCompatActivity(), "group/" + JsonUtil.getInt(groupItem, "id", 0) + "/meal/" + MealDetailsFragment.this.mealCurrent + "/" + MealDetailsFragment.this.dateString);
                    }
                });
                Analytics.INSTANCE.share("groups");
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem copyMeal = menu.add(R.string.menu_copy);
        copyMeal.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        copyMeal.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                TimePicker timePicker = new TimePicker(getActivity());
                timePicker.setListener(new TimePickerSelect() {
                    @Override
                    public void onPickTime(Date date) {
                        loadingView.setVisibility(View.VISIBLE);
                        // Copies from the current date to the picked date; success comes back
                        // through displayCopySuccess, which hides the overlay.
                        mealPresenter.copyMeal(dateCurrent, date, mealCurrent);
                    }
                });
                timePicker.show();
                return true;
            }
        });

        if (this.mealObject.getVisibility() == 0 && this.mealObject.getImage() != null) {
            MenuItem menuItemSeePublish = menu.add(R.string.publish_previewfeed);
            menuItemSeePublish.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItemSeePublish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onClickSeePublishFeed();
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
            });

            MenuItem menuItemRemovePublish = menu.add(R.string.remove_publication_of_feed);
            menuItemRemovePublish.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItemRemovePublish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Checked again at click time because the meal may have changed since the menu
                    // was built.
                    if (mealObject.getVisibility() == 0 && mealObject.getImage() != null) {
                        onClickButtonUnpublish();
                    }
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
            });
            MenuItem menuItemSharePublish = menu.add(R.string.share_publication);
            menuItemSharePublish.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItemSharePublish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onClickSharePublish();
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
            });
        } else {
            MenuItem menuItemPublish = menu.add(R.string.public_meal_in_feed);
            menuItemPublish.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menuItemPublish.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onClickPublishFeed();
                    getActivity().invalidateOptionsMenu();
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up or Home is handled as a back press; other items go to the superclass.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Soft removal: the item stays in the list with removedAt set to now, and the same meal object
     * is returned, changed in place. An index outside the foods list throws.
     */
    final MealLogDetail removeFoodItem(MealLogDetail meal, int index) {
        Foods item = meal.getFoods().get(index);
        item.setRemovedAt(FastingPeriodShared.Static.calendarToInstant(Calendar.getInstance()));
        return meal;
    }

}
