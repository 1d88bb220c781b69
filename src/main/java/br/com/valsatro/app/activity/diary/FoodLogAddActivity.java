/*
 * Shows one food's nutrients for a chosen amount and measure, then adds that food to the diary as
 * a new entry or saves changes to an existing entry. onCreate restores the portion from saved
 * state, injects the presenter and calls getIntentParams. The food comes either from a search
 * result in the intent or from a presenter fetch, and both paths end in handleGetFoodSuccess. That
 * method stores the food, and setupFoodInfos then picks the measure and builds the amount fields,
 * buttons and tip panel. The shared fields amount, amountFrac, measures and measure feed
 * updateInfo and getValue, which rescale the nutrients after each change to the whole part, the
 * fraction or the measure.
 */
package br.com.valsatro.app.activity.diary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.activity.diary.adapter.FoodAlertTagsAdapter;
import br.com.valsatro.app.activity.diary.adapter.FoodTagsAdapter;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.api.RxApi.model.JessicaTipEntity;
import br.com.valsatro.app.api.RxApi.model.TagAlertFoodList;
import br.com.valsatro.app.api.RxApi.model.TagFood;
import br.com.valsatro.app.api.RxApi.model.TagFoodList;
import br.com.valsatro.app.api.model.FoodLogApi;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.FoodLogDetailsFragment;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.food.DaggerFoodListComponent;
import br.com.valsatro.app.material.screens.food.FoodListModule;
import br.com.valsatro.app.material.screens.food.FoodListPresenter;
import br.com.valsatro.app.model.EventFoodUpdate;
import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.Measure;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.FoodFont;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.mvp.data.model.FoodEntity;
import br.com.valsatro.app.mvp.data.model.ItemResultEntity;
import br.com.valsatro.app.mvp.data.model.MeasureEntity;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.Nutrients;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.dialog.TNDialogField;
import br.com.valsatro.app.view.dialog.TNDialogSelect;
import br.com.valsatro.app.view.dialog.TNDialogSelectWithNumberPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FoodLogAddActivity extends ValsaTroBaseActivity {

    /**
     * Null until handleGetFoodSuccess runs, so updateInfo, the buttons and the tip panel must not
     * run before the food has loaded.
     */
    private FoodEntity food;
    public static final String EDIT_FOOD = "edit_food";
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate, so the portion survives the activity
     * being recreated.
     */
    private static final String AMOUNT = "amount";
    private static final String MEASURE = "measure";

    /**
     * Total portion including its fraction, e.g. 2.75 for "2" plus three quarters. It starts at 1
     * and is replaced by saved state or a log's amount, or set to 100 when grams is the default
     * measure.
     */
    private float amount = 1;
    /**
     * Fractional part only, kept apart so that an edit of the whole number can add it back: 2.75
     * gives 0.75.
     */
    private float amountFrac = 0;

    private Date dateCurrent;

    private TextView amountFieldFraction;
    private EditText amountInteger;
    private TextView portionField;

    /**
     * Measures of the loaded food, in the order the selection dialog lists them.
     */
    private List<MeasureEntity> measures;
    /**
     * Index into measures, not an id. Readers check it through SafeList and fall back to
     * Measure.getDefaultMeasure() when it cannot be used.
     */
    private int measure = 0;
    /**
     * Set when measure came from saved state; setupFoodInfos then skips the default choice and
     * setPortionField skips the switch to 100 g.
     */
    private boolean measureRestored = false;
    private int foodId;
    /**
     * -1 when the intent has no log extra; setupFoodInfos reads any negative value as a new entry.
     */
    private int foodLogId;
    private int mealCurrent;

    /**
     * Tag lists read from the intent; either may be null, and the configure methods then leave
     * their views untouched.
     */
    private TagFoodList tagFoodList = null;
    private TagAlertFoodList alertTagFoodList = null;
    private LinearLayout containerDetailsFoodTags;
    private RecyclerView recyclerViewFoodTags;

    private boolean editFood;

    /**
     * Created in setPortionField; onSaveInstanceState reads its selected position, so it stays
     * null until the food has loaded.
     */
    private TNDialogSelect<MeasureEntity> selectMeasure;

    private FoodLogApi foodLogDetail;
    /**
     * Non-null means an existing entry is being edited, set from FOOD_LOG_EXTRAS or loaded by id.
     * Add is hidden and Save is wired only in that case.
     */
    private FoodLog foodLog;
    private Activity activity;

    private FoodLogDetailsFragment tableFragment;

    @Inject
    public FoodListPresenter presenter;

    private TNDialogSelectWithNumberPicker tnd;

    /**
     * Passed to presenter.getFoodById; false when the intent lacks the extra.
     */
    private Boolean isFoodIBGE;

    @Override
    public void configureView() {
        setContentView(R.layout.activity_foodlog_add);

        // updateInfo uses this fragment with no null check, so it must be found here before any
        // food arrives.
        tableFragment = (FoodLogDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.food_nt_table_fragment);
        // The meal defaults to 0 when the extra is absent; setupFoodInfos reads it again.
        mealCurrent = getIntent().getIntExtra(DiaryFragment.Companion.getPARAM_MEAL(), 0);

        tableFragment.setMeal(Meal.valueOf(mealCurrent));
    }

    private void configureAlertFoodTags(){
        // Alert tags appear only when the intent carried a non-empty list marked visible, as one
        // sideways-scrolling row.
        if (alertTagFoodList != null && !alertTagFoodList.getTags().isEmpty() && alertTagFoodList.getVisible()) {
            RecyclerView recyclerViewAlertFoodTags = (RecyclerView) findViewById(R.id.recyclerViewAlertFoodTags);
            FoodAlertTagsAdapter mAdapter = new FoodAlertTagsAdapter();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewAlertFoodTags.setLayoutManager(mLayoutManager);
            recyclerViewAlertFoodTags.setAdapter(mAdapter);
            mAdapter.setFoodAlertTagList(alertTagFoodList.getTags());
        }
    }

    private void configureFoodTags(){
        // Runs from onCreate after getIntentParams, so tagFoodList already holds whatever the
        // intent carried; an empty or missing list adds nothing.
        if (tagFoodList != null && !tagFoodList.getTags().isEmpty()) {

            containerDetailsFoodTags = (LinearLayout) findViewById(R.id.containerDetailsFoodTags);
            if (BillingManager.userIsSubscriber()){

                recyclerViewFoodTags = (RecyclerView) findViewById(R.id.recyclerViewFoodTags);

                //set the number of rows to do the logic of the 3 columns, but using the horizontal orientation.
                int rows = (int) Math.ceil(tagFoodList.getTags().size() /3.0);

                // With 7 tags, rows = ceil(7/3.0) = 3, so the horizontal staggered grid spreads
                // the tags over 3 rows that scroll sideways.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager    (rows, StaggeredGridLayoutManager.HORIZONTAL);
                layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                recyclerViewFoodTags.setLayoutManager(layoutManager);
                FoodTagsAdapter mAdapter = new FoodTagsAdapter();
                recyclerViewFoodTags.setAdapter(mAdapter);
                mAdapter.setFoodTagList(tagFoodList.getTags());

            } else {

                // Non-subscribers get a locked placeholder added to the container instead of the
                // grid; a tap routes to the subscribe screen with a purchase origin for this spot.
                View foodTagDetailsLocked = getLayoutInflater().inflate(R.layout.item_food_tag_details_locked, null);
                foodTagDetailsLocked.findViewById(R.id.layoutFoodTagDetailsLocked).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("PLG_PURCHASE_ORIGIN","food_tag_details");

                        RouTN.route(FoodLogAddActivity.this, "subscribe", bundle);
                    }
                });

                containerDetailsFoodTags.addView(foodTagDetailsLocked);
            }
        }
    }

    private Integer getCarbLiq(Food food){
        // carboidrato bruto - fibras
        int fiber = getValue(food.getNutritionalInfoValue(NutritionalInfoType.Fiber));
        fiber = fiber < 0 ? 0 : fiber;
        int carb = getValue(food.getNutritionalInfoValue(NutritionalInfoType.Carbohydrate));
        return Nutrients.HELPER.roundNutrients(carb, fiber);
    }

    /**
     * On success it continues in handleGetFoodSuccess with the given log id. On failure it shows
     * an internet-access error, built from a plain Throwable when offline or from one with the
     * message "response error" when online.
     */
    private void getFoodFromServer(final int logId, int id) {
        presenter.getFoodById(String.valueOf(id), isFoodIBGE,
            new Function1<ItemResultEntity, Unit>(){
                @Override
                public Unit invoke(ItemResultEntity item) {
                    handleGetFoodSuccess(logId, item);
                    return null;
                }
            },
            new Function0<Unit>(){
                @Override
                public Unit invoke() {

                    if (!TNUtil.isOnline(  )){
                        DialogHelper.Static.internetAccessError(activity, DialogHelper.Static.errorCode(new Throwable()));
                    }
                    else {
                        DialogHelper.Static.internetAccessError(activity, DialogHelper.Static.errorCode(new Throwable("response error")));
                    }

                    return null;
                }
            }
        );
    }

    private boolean isUserFood(){
        // True when no food is loaded, the font is empty, or the font matches FoodFont.User
        // ignoring case; the tip panel is fetched only when this is false.
        return (food == null || food.getFont().isEmpty() || food.getFont().toLowerCase().equals(FoodFont.User.name().toLowerCase()));
    }

    /**
     * Reads every screen input from the intent. A FOOD_LOG_EXTRAS object is copied into a new
     * FoodLog and supplies the amount, which makes the screen an edit. The food is taken from
     * FOOD_SEARCH_RESULT when that extra is present and non-null, with no request; otherwise it is
     * fetched by foodId.
     */
    private void getIntentParams(){
        Intent intent = getIntent();
        foodLogId = intent.getIntExtra(DiaryFragment.Companion.getPARAM_FOOD_LOG(), -1);
        foodId = getIntent().getExtras().getInt(DiaryFragment.Companion.getPARAM_FOOD());
        isFoodIBGE = getIntent().getExtras().getBoolean(DiaryFragment.Companion.getPARAM_FOOD_IBGE(), false);
        tagFoodList = (TagFoodList) getIntent().getSerializableExtra("FOOD_TAGS");
        alertTagFoodList = (TagAlertFoodList) getIntent().getSerializableExtra("FOOD_ALERT_TAGS");
        foodLogDetail = (FoodLogApi)getIntent().getSerializableExtra("FOOD_LOG_EXTRAS");

        if(foodLogDetail != null){
            foodLog = new FoodLog();
            foodLogDetail.clone(foodLog);
            amount = foodLogDetail.amount;
        }


        if(getIntent().getExtras().containsKey("FOOD_SEARCH_RESULT")){
            ItemResultEntity item = (ItemResultEntity)getIntent().getSerializableExtra("FOOD_SEARCH_RESULT");
            if (item != null) {
                handleGetFoodSuccess(foodLogId, item);
            } else {
                getFoodFromServer(foodLogId, foodId);
            }
        } else {
            getFoodFromServer(foodLogId, foodId);
        }

    }

    /**
     * Common end of both food sources. food is stored before setupFoodInfos because that method
     * and all it calls read it. The loading shown by onCreate or onFoodUpdate is dismissed here.
     */
    private void handleGetFoodSuccess(int logId, ItemResultEntity item) {
        if (tableFragment != null) {
            tableFragment.setFoodResult(item);
        }

        food = item.getFood();
        setupFoodInfos(item, logId);

        dismissLoading();
    }

    /**
     * Add is wired only while foodLog is null, meaning a new entry. When run from setupFoodInfos,
     * toggleFabButton comes later and sets the final visibility from editFood.
     */
    private void setAddButon(){

        View button = findViewById(R.id.btn_add);
        if(button != null) {
            if (foodLog != null) {
                button.setVisibility(View.GONE);
            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A zero amount, e.g. a cleared whole number with no fraction, is rejected
                        // with a toast instead of inserted.
                        if(amount > 0){
                            showLoading();
                            foodLog = new FoodLog();
                            foodLog.date = dateCurrent;
                            foodLog.meal = Meal.valueOf(mealCurrent);
                            foodLog.food = Food.getFoodByModel(food);
                            foodLog.amount = amount;
                            // Falls back to the default measure when the index can't be used, e.g.
                            // for a food with no measures.
                            foodLog.measure = SafeList.INSTANCE.isSafeToGet(measures, measure)?
                                    Measure.getByModel(measures.get(measure)) : Measure.getDefaultMeasure();
                            // The result and finish wait for this callback. The toast below
                            // appears as soon as the insert starts, before it completes.
                            foodLog.insertWithCallback(new ClientAPI.AfterCallback() {
                                @Override
                                public void onAfterCallback() {
                                    dismissLoading();

                                    Analytics.INSTANCE.addFood(foodLog.meal, true);
                                    Analytics.INSTANCE.addFood();
                                    Analytics.INSTANCE.addFood(foodLog.meal, false);

                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                            Toast.makeText(activity, R.string.foodlog_added, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.foodlog_error_amount_empty, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Shows the fraction of amount and opens a quarter picker on tap. The picker counts in
     * quarters: amountFrac 0.5 gives setNpValue(2.0), which selects the half.
     */
    private void setAmountFieldFraction(){

        amountFieldFraction = (TextView) findViewById(R.id.field_fraction);
        amountFieldFraction.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getFractions()[TNUtil.INSTANCE.indexFractionsWithFloat(amount)]));

        amountFrac = amount - (int) amount; // ex 1.5 fica 0.5

        amountFieldFraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout container = new LinearLayout(v.getContext());
                container.setMeasureWithLargestChildEnabled(true);
                container.setGravity(Gravity.CENTER_HORIZONTAL);

                // The setters run in this order because setNpList builds its picker from the
                // context and adds it to the root view. setNpValue needs that picker, and
                // createAlert builds the dialog shown below.
                CustomTNDialogSelectWithNumberPicker tnc = new CustomTNDialogSelectWithNumberPicker();
                tnc.setContext(v.getContext());
                tnc.setRootViewDialog(container);
                List<NumberPicker> list = new ArrayList<>();
                tnc.setNpList(list);
                tnc.setTitle(v.getContext().getString(R.string.diet_meal_portion_msg));
                tnc.setNpValue(amountFrac * 4);

                TNDialogSelectWithNumberPicker.onValueSelectedListener listener = new TNDialogSelectWithNumberPicker.onValueSelectedListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onValueSelected(double ret) {
                        amountFieldFraction.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getFractions()[(int) ret]));

                        String textBoxAMount = amountInteger.getText().toString();
                        // ret is the picker index 0 to 3, so amount becomes index/4 plus the typed
                        // whole number: index 3 with "2" gives 0.75 + 2 = 2.75. amountFrac keeps
                        // just 0.75.
                        amount = (int) ret * (1F / 4F);
                        amountFrac = amount;
                        if(!(textBoxAMount.isEmpty() || textBoxAMount.equals(""))){
                            amount += (float)Integer.parseInt(amountInteger.getText().toString());
                        }
                        Log.d("debug", "amount = " + amount);
                        updateInfo();
                    }
                };
                tnc.createAlert(listener);

                // No dialog is opened over an activity that is finishing. The buttons are
                // recoloured after showing, because AlertDialog.getButton returns them only once
                // the dialog is shown.
                if (!isFinishing()) {
                    AlertDialog tempDialog = tnc.showAlert();
                    tempDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                    int color = Color.rgb(0xFF, 0x89, 0x56);
                    tempDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
                }
            }
        });
    }

    /**
     * Shows the whole part of amount and edits it in a number dialog; the validator accepts an
     * empty value or an integer up to 1000.
     */
    private void setAmountFieldInteger(){
        amountInteger = (EditText) findViewById(R.id.field_integer);

        amountInteger.setText(TNtextUtil.Companion.setTNText(((int)amount) + ""));
        amountInteger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                TNDialogField.make(v.getContext())
                        .setTitleDialog(v.getContext().getString(R.string.diet_meal_portion_msg))
                        .setDefaultValue(TNUtil.INSTANCE.getTxtAmountInteger(amount))
                        .setType(TNDialogField.Type.Integer)
                        .setCallback(new TNDialogField.Callback() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onInput(String str) {
                                // Empty input becomes 0. The field shows the whole number, then
                                // amountFrac is added back so the fraction is kept: "3" with
                                // amountFrac 0.25 gives 3.25.
                                amount = str.isEmpty() ? 0 : Integer.parseInt(str);
                                amountInteger.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getTxtAmountInteger(amount)));
                                amount += amountFrac;
                                updateInfo();

                                Log.d("debug", "value amount =  " + amount );
                            }
                        })
                        .setValidation(new TNDialogField.Validation() {
                            @Override
                            public boolean validate(TNDialogField.Validator validator) {
                                // Empty passes here and becomes 0 in onInput. Text that does not
                                // parse as an int, or exceeds 1000, shows the portion error and
                                // blocks the input.
                                String val = validator.getValue();
                                if (val.isEmpty())
                                    return true;

                                int n;

                                try {
                                    n = Integer.parseInt(val);
                                } catch (Exception e) {
                                    validator.showError(R.string.edittext_portion_amount_error);
                                    return false;
                                }

                                if (n > 1000) {
                                    validator.showError(R.string.edittext_portion_amount_error);
                                    return false;
                                }
                                return true;
                            }
                        })
                        .open();
            }
        });
    }

    private void setJessicaInfo() {
        final LinearLayout jessicaInfoContainer = (LinearLayout) findViewById(R.id.jessicaInfoContainer);
        final LinearLayout jessicaInfoRootLocked = (LinearLayout) findViewById(R.id.jessicaInfoRootLocked);
        final LinearLayout jessicaInfoLocked = (LinearLayout) findViewById(R.id.jessicaInfoLocked);
        final TextView jessicaInfoDescription = (TextView) findViewById(R.id.jessicaInfoDescription);
        // The tip panel is filled only for foods not entered by the user that have a positive API
        // id. Subscribers get the tip from the API; others see the locked panel, whose tap routes
        // to subscribe with a tips URL.
        if (!isUserFood() && food.getIdApi() > 0) {
            if (BillingManager.userIsSubscriber()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override protected Void doInBackground(Void... params) {
                        // The request is started from the AsyncTask's background method; results
                        // arrive through the Retrofit callback below.
                        ClientAPI.getProtocol().jessicaInfoFood(String.valueOf(food.getIdApi()), new Callback<JessicaTipEntity>() {
                            @Override
                            public void failure(RetrofitError error) {
                                jessicaInfoContainer.setVisibility(View.GONE);
                                // A RetrofitError carrying a response means the server answered
                                // with an error. Without one no answer came back, and a different
                                // error code is shown.
                                if (error.getResponse() != null)
                                    DialogHelper.Static.internetAccessError(activity, DialogHelper.Static.errorCode(new Throwable("response error")));
                                else
                                    DialogHelper.Static.internetAccessError(activity, DialogHelper.Static.errorCode(new Throwable()));
                            }
                            @Override public void success(JessicaTipEntity jessicaTip, Response response) {
                                // A 204 reply or a missing tip counts as having no tip, so the
                                // panel is hidden instead of showing empty text.
                                if (jessicaTip != null && response != null && response.getStatus() != 204) {
                                    jessicaInfoContainer.setVisibility(View.VISIBLE);
                                    jessicaInfoRootLocked.setVisibility(View.GONE);
                                    jessicaInfoDescription.setText(TNtextUtil.Companion.setTNText(jessicaTip.hint));
                                } else {
                                    jessicaInfoContainer.setVisibility(View.GONE);
                                }
                            }
                        });
                        return null;
                    }
                }.execute();
            } else {
                jessicaInfoContainer.setVisibility(View.GONE);
                jessicaInfoRootLocked.setVisibility(View.VISIBLE);

                jessicaInfoLocked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.INSTANCE.logSubscribeJessicaTips();
                        ValsaTroApplication.getCountry();
                        String url  = getResources().getString(R.string.root_url) + "/subscription/tips";
                        Bundle bundle = new Bundle();
                        bundle.putString("webViewUrl",url);
                        bundle.putString("PLG_PURCHASE_ORIGIN","add_food_tips_cta");
                        RouTN.route(FoodLogAddActivity.this, "subscribe", bundle);
                    }
                });
            }
        }
    }

    /**
     * Settles the measure index first: the log's measureId when editing, otherwise the grams
     * check, which may set 100. Then it sets the label and creates selectMeasure at that index,
     * and updateInfo redraws with the result.
     */
    private void setPortionField(final ItemResultEntity foodResult){

        portionField = (TextView) findViewById(R.id.field_portion);

        portionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    selectMeasure.show();
            }
        });


        if(foodLogDetail != null) {

            // The measure whose id equals the log's measureId is chosen. With no match, measure
            // keeps the value setupFoodInfos gave it.
            for(int i = 0; i < foodResult.getMeasures().size(); i++) {
                if(foodResult.getMeasures().get(i).getId() == foodLogDetail.measureId){
                    measure = i;
                    break;
                }
            }
        } else {
            MeasureEntity ms = SafeList.INSTANCE.safeGet(measures, measure);
            // For a new entry with no restored measure, a current measure whose text equals the
            // grama string ignoring case sets the portion to 100. Both fields are rebuilt, giving
            // "100" and no fraction.
            if (foodLog == null && !measureRestored && ms != null && ms.toString().equalsIgnoreCase(ValsaTroApplication.context.getString(R.string.grama))){
                amount = 100;

                setAmountFieldFraction();
                setAmountFieldInteger();
            }
        }

        portionField.setText(TNtextUtil.Companion.setTNText(!SafeList.INSTANCE.isSafeToGet(measures, measure) ? "" : SafeList.INSTANCE.safeGet(measures, measure).toString()));

        // The dialog lists the same measures. A pick stores its index, relabels the field and
        // recalculates through updateInfo.
        selectMeasure = new TNDialogSelect<>(this, R.string.foodlog_form_portion_field_msg, measures);
        selectMeasure.setOnItemSelectedListener(new TNDialogSelect.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(TNDialogSelect<?> dialog, int which) {
                measure = which;

                // An index that can't be used shows a copy of the default measure, matching the
                // fallback in updateInfo and the buttons.
                MeasureEntity measureEntity = SafeList.INSTANCE.isSafeToGet(measures, which) ?
                        measures.get(which) : MeasureEntity.Companion.clone(Measure.getDefaultMeasure());
                portionField.setText(TNtextUtil.Companion.setTNText(measureEntity.toString()));

                updateInfo();
            }
        });
        selectMeasure.setPositionSelected(measure);

        MeasureEntity msn = SafeList.INSTANCE.safeGet(measures, measure);
        portionField.setText(TNtextUtil.Companion.setTNText((msn != null) ? msn.toString() : ""));

        updateInfo();

    }

    private void setSaveButon(){
        View button = findViewById(R.id.btn_save);

        // Save is hidden for a new entry and wired only when foodLog exists, whether from the
        // intent extra or loaded by id in setupFoodInfos.
        if(foodLog == null){
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(amount > 0){
                        showLoading();
                        foodLog.date = dateCurrent;
                        foodLog.meal = Meal.valueOf(mealCurrent);
                        foodLog.food = Food.getFoodByModel(food);
                        foodLog.amount = amount;
                        foodLog.measure = SafeList.INSTANCE.isSafeToGet(measures, measure)?
                         Measure.getByModel(measures.get(measure)) : Measure.getDefaultMeasure();
                        // As with Add, finishing waits for the callback, while the toast appears
                        // when the update starts.
                        foodLog.updateWithCallback(new ClientAPI.AfterCallback() {
                            @Override
                            public void onAfterCallback() {
                                dismissLoading();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        Toast.makeText(activity, R.string.foodlog_saved, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, R.string.foodlog_error_amount_empty, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }











    private void setupFoodInfos(ItemResultEntity foodResult, int logId){

        // A negative logId (the intent default is -1) means a new log. A measure restored from the
        // saved state is kept; otherwise the default measure is the first one not described as
        // "grama" or "quilo". If every measure is one of those, measure keeps its earlier value (0).
        if(logId < 0) {
            measures = foodResult.getMeasures();
            for (int i = 0; !measureRestored && i < measures.size(); i++) {
                if(!(SafeList.INSTANCE.isSafeToGet(measures, i) && !measures.get(i).getDescription().equalsIgnoreCase("grama") && !measures.get(i).getDescription().equalsIgnoreCase("quilo"))) {
                    continue;
                }

                measure = i;
                break;
            }

        } else {

            // Editing by id: the stored log gives the amount, and its measure is matched by
            // description. With several matches the last one wins; with none, measure stays 0.
            foodLog = FoodLog.getFoodLogById(logId);
            measures = foodResult.getMeasures();

            amount = foodLog.amount;
            measure = 0;

            for (int i = 0; i < measures.size(); i++) {
                if((foodLog.measure != null && foodLog.measure.description != null && SafeList.INSTANCE.isSafeToGet(measures, i) &&
                        measures.get(i).getDescription() != null) && (foodLog.measure != null && measures.get(i).getDescription().equals(foodLog.measure.description))){
                    measure = i;
                }
            }
        }

        long dateTime = getIntent().getLongExtra(DiaryFragment.Companion.getPARAM_DATE(), 0);

        // A missing date extra reads as 0 and means now.
        dateCurrent = (dateTime == 0 ? new Date() : new Date(dateTime));
        mealCurrent = getIntent().getIntExtra(DiaryFragment.Companion.getPARAM_MEAL(), 0);

        // editFood only decides which action button toggleFabButton leaves visible at the end.
        editFood = getIntent().getBooleanExtra(EDIT_FOOD, false);

        if(food.getDescription() != null){
            setupToolbar(food.getDescription());
        }

        // The tip panel is requested only when online; offline it keeps the visibility the layout
        // gives it.
        if (TNUtil.INSTANCE.isOnline()){
            setJessicaInfo();
        }

        // Order matters: nutrients are filled first, and Add and Save are wired from the current
        // foodLog. The amount fields exist before setPortionField, which may set 100 g and rebuild
        // them. setPortionField creates selectMeasure, and toggleFabButton runs last so its choice
        // wins.
        updateInfo();
        setAddButon();
        setSaveButon();
        setAmountFieldInteger();
        setAmountFieldFraction();
        setPortionField(foodResult);

        toggleFabButton();
    }

    private void testMultipleTags(){

        TagFood tag1 = new TagFood(191, "Consum\u00EDvel em jejum", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
        TagFood tag2 = new TagFood(191, "Vegan", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
        TagFood tag3 = new TagFood(191, "desafio Vegan", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
        TagFood tag4 = new TagFood(191, "desafio jejum", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");

        tagFoodList.getTags().add(tag1);
        tagFoodList.getTags().add(tag2);
        tagFoodList.getTags().add(tag3);
        tagFoodList.getTags().add(tag4);

        if (SafeList.INSTANCE.isSafeToGet(tagFoodList.getTags(), 0) && tagFoodList.getTags().get(0).getId() == 3489) {

            TagFood tag5 = new TagFood(191, "Termog\u00EAnico", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
            TagFood tag6 = new TagFood(191, "Verificado", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
            TagFood tag7 = new TagFood(191, "Termog\u00EAnico", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");
            TagFood tag8 = new TagFood(191, "Verificado", "","https://uploads.example/images/Industrial.png","https://uploads.example/images/Industrial.png","#F7F1CD", "https://landing.example/industrializado-tag-detalhe/");

            tagFoodList.getTags().add(tag5);
            tagFoodList.getTags().add(tag6);
            tagFoodList.getTags().add(tag7);
            tagFoodList.getTags().add(tag8);
        }
    }

    private void toggleFabButton(){
        // Overrides whatever visibility setAddButon and setSaveButon left, going only by the
        // intent's EDIT_FOOD flag.
        if(editFood){
            findViewById(R.id.btn_add).setVisibility(View.GONE);
            findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
        }
    }
    //region food nutritional info
    @SuppressLint("SetTextI18n")
    private void updateInfo(){

        // Runs after every change to food, amount or measure. The fragment gets the raw inputs,
        // while the labels below use getValue to scale each nutrient.
        tableFragment.setFood(food);
        tableFragment.setAmount(amount);

        // Same fallback as the buttons, so the table and the saved entry agree on the measure.
        MeasureEntity actualMeasure = SafeList.INSTANCE.isSafeToGet(measures, measure) ? measures.get(measure) :
                MeasureEntity.Companion.clone(Measure.getDefaultMeasure());
        tableFragment.setMeasure(actualMeasure);

        // carbo; diet type 1 shows liquid carbs
        if(Profile.getProfile().getDietType() == 1 ){
            ((TextView)findViewById(R.id.carb_label_changer)).setText(getString(R.string.carb_liquid));
            // Carbohydrate and fiber are each scaled by getValue before roundNutrients combines
            // them into the shown figure.
            int carbLiq = Nutrients.HELPER.roundNutrients(getValue(food.getCarbohydrate()), getValue(food.getFiber()));
            ((TextView) findViewById(R.id.value_carb)).setText(carbLiq + getString(R.string.g));
        }
        else{
            ((TextView)findViewById(R.id.carb_label_changer)).setText(getString(R.string.carbo));
            ((TextView) findViewById(R.id.value_carb)).setText(Math.round(getValue(food.getCarbohydrate())) + getString(R.string.g));
        }

        // protein
        ((TextView) findViewById(R.id.value_protein)).setText(getValue(food.getProtein()) + getString(R.string.g));

        // fat
        ((TextView) findViewById(R.id.value_fat)).setText(getValue(food.getFat()) + getString(R.string.g));

        // fiber
        int fiber = getValue(food.getFiber());
        ((TextView) findViewById(R.id.value_fiber)).setText(fiber + getString(R.string.g));

        // kCal
        int kcal = getValue(food.getEnergy());
        ((TextView) findViewById(R.id.value_calories)).setText(kcal + getString(R.string.kcal));

        ((TextView) findViewById(R.id.how_to_burn)).setText(getString(R.string.how_to_burn, kcal));

        // Minutes = kcal × 60 / (weight × factor), with factors 5, 10 and 8: kcal 300 and weight
        // 60 give 60, 30 and round(37.5) = 38.
        float weight = Profile.getProfile().getWeight();

        ((TextView) findViewById(R.id.ex_1200)).setText(getString(R.string.exercise_reference_minutes, Math.round(((kcal * 60F) / (weight * 5F)))));
        ((TextView) findViewById(R.id.ex_600)).setText(getString(R.string.exercise_reference_minutes, Math.round(((kcal * 60F) / (weight * 10F)))));
        ((TextView) findViewById(R.id.ex_400)).setText(getString(R.string.exercise_reference_minutes, Math.round(((kcal * 60F) / (weight * 8F)))));

    }
    //endregion
    public int getValue(float value){
        // Scales a value by the measure's amount over 100 and by the portion: 20 with a 30-unit
        // measure and amount 2 gives round(20 × 0.3 × 2) = 12. With no usable measure the factor
        // is 1; -1 skips scaling and goes to roundNutrients as is.
        if (value != -1f){
            return Math.round(value * (SafeList.INSTANCE.safeGet(measures, measure) != null ? (measures.get(measure).getAmount() / 100F) : 1F) * amount);
        }

        return Nutrients.HELPER.roundNutrients(value);
    }

    //region Activity callbacks
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // -1 equals Activity.RESULT_OK; this screen closes only when that result also carries
        // DELETE_FOOD set to true.
        if(resultCode == -1){// item foi removido
            Boolean eventDelete = intent.getBooleanExtra("DELETE_FOOD", false);
            if(eventDelete){
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the toasts and error dialogs raised from the listeners and callbacks.
        activity = this;

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Injection fills presenter, which getFoodFromServer uses, so it must come before
        // getIntentParams.
        DaggerFoodListComponent.builder().applicationComponent(ValsaTroApplication.component)
                .foodListModule(new FoodListModule(this))
                .build().inject(this);

        // Paired with unregister in onDestroy, so onFoodUpdate receives events only while the
        // activity exists.
        EventBus.getDefault().register(this);

        if(savedInstanceState != null) {
            amount = savedInstanceState.getFloat(AMOUNT);
            amountFrac = amount;
            // A restored amount of 2.75 gives amountFrac 0.75, which the fraction picker and the
            // integer dialog both rely on.
            amountFrac = amount - (int) amount;
            // MEASURE is saved only once the food has loaded, so a screen rotated while loading
            // still picks the default measure.
            if (savedInstanceState.containsKey(MEASURE)) {
                measure = savedInstanceState.getInt(MEASURE);
                measureRestored = true;
            }
        }

        BannerManager.createInstance(ValsaTroApplication.context);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Shown before the food is requested and dismissed in handleGetFoodSuccess.
        showLoading();
        getIntentParams();

        // The tag sections use the lists that getIntentParams just read from the intent.
        configureFoodTags();
        configureAlertFoodTags();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFoodUpdate(EventFoodUpdate eventFoodUpdate){
        // Reloads the food by the event's id while keeping foodLogId, so setupFoodInfos takes the
        // same new-or-edit branch as before.
        showLoading();
        getFoodFromServer(foodLogId, eventFoodUpdate.getFoodId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this screen as the application's current activity each time it returns to the
        // front.
        ValsaTroApplication.activity = this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putFloat(AMOUNT, amount);
        // The position comes from the measure dialog, which holds the user's last pick. It is not
        // saved if the food has not loaded yet and the dialog does not exist.
        if (selectMeasure != null) {
            outState.putInt(MEASURE, selectMeasure.getPositionSelected());
        }

        super.onSaveInstanceState(outState);
    }
    //endregion

    public void setupToolbar(String name){
        // Puts the food name in the toolbar's centred title and hides the default title.
        // setupFoodInfos calls this only when the description is non-null.
        Toolbar defaultToolbar = (Toolbar) findViewById(br.com.quarenex.sdk.R.id.defaultToolbar);
        TextView title = (TextView) defaultToolbar.findViewById(com.example.callrtc.R.id.centerTitleToolbar);
        title.setText(TNtextUtil.Companion.setTNText(name));
        setSupportActionBar(defaultToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private Boolean isFoodIbge() {
        return null;
    }

    /**
     * Quarter-step picker dialog: one picker with a blank and three fractions at values 0 to 3,
     * and an OK button that reports the picker's value.
     */
    public static class CustomTNDialogSelectWithNumberPicker extends TNDialogSelectWithNumberPicker {

        @Override
        public void createAlert(final onValueSelectedListener listener){
            this.alertBuilder = new AlertDialog.Builder(context);
            this.alertBuilder.setView(dialogRootView);
            this.alertBuilder.setTitle(getTitle());
            this.alertBuilder.setCancelable(true);

            this.alertBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK reports the first picker's value, or 0 when there is no picker; Cancel
                    // only closes the dialog.
                    listener.onValueSelected(SafeList.INSTANCE.isSafeToGet(getNpList(), 0) ? getNpList().get(0).getValue() : 0);
                }
            });
            this.alertBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        }

        @Override
        public void setNpList(List<NumberPicker> np) {
            // Drops any earlier pickers and appends one new picker to the list passed in, so the
            // caller's list ends up holding it. The context and root view must be set before this
            // call.
            clearNumberPickers();
            NumberPicker np1 = new NumberPicker(this.context);

            final String[] nums = new String[] {" ", "\u00BC", "\u00BD",  "\u00BE"};
            np1.setMinValue(0);
            np1.setMaxValue(nums.length - 1);
            np1.setMinimumWidth(200);
            np1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np1.setGravity(Gravity.CENTER_HORIZONTAL);

            np1.setDisplayedValues(nums);
            try {
                // Reflection calls NumberPicker's non-public changeValueByOne(true) to step the
                // picker once; any failure is ignored and the value stays where it was.
                Method method = np1.getClass().getDeclaredMethod("changeValueByOne", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(np1, true);
            } catch (Exception e) {}

            this.numberPickers = np;
            this.numberPickers.add(np1);
            getNumberPickerRootView().addView(np1);
        }

        @Override
        public void setNpValue(double during){
            // Truncates to an int index, so 2.0 selects index 2. It does nothing when no picker
            // exists yet, so setNpList must run first.
            double x = during;

            NumberPicker picker = SafeList.INSTANCE.safeGet(getNpList(), 0);
            if (picker != null)
                picker.setValue((int) x);
        }
    }
}
