/*
 * Builds a card list of diet plan offers from a remote JSON string that Gson parses into
 * ResponsePlan, DietPlan and InfoItems. onCreate wires the RecyclerView and toolbar. The list is
 * rebuilt again in onResume and whenever an EventBus "user"/"fetch" event arrives. A card button
 * either calls generateDiet, which waits for Profile to finish and then routes to the diary, or
 * routes to the subscription web page. EventBus registration spans onStart to onDestroy, and back
 * or up navigation also leads to the diary route.
 */
package br.com.valsatro.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.Callback;
import br.com.valsatro.app.util.InappEvents;
import br.com.valsatro.app.util.InappEventsHelper;
import br.com.valsatro.app.util.LocaleChangeHelper;
import br.com.valsatro.app.util.TNSubscriptionUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the plan offers read as JSON from the "valsatro_plans" remote config key. Picking an
 * offer either generates a diet and returns to the diary, or opens the subscription page.
 */
public class DietPlansActivity extends AppCompatActivity {
    public static final int CODE = 1;
    public static final String DIET_PLANS_PARAM_FRAGMENT = "DietPlansActivity";
    private Toolbar mToolbar;
    private RecyclerView recyclerViewPlans;
    private TextView screenSubtitle;

    /**
     * One offer card. Gson fills its fields by their Java names, so the JSON keys must match these
     * field names exactly.
     */
    private class DietPlan {
        private String buttonActionText;
        private boolean hasIcon;
        private String iconUrl;
        private List<InfoItems> infoItems;
        private String text;
        private String title;
        private int titleIconId;
        /**
         * The default is 0, so an offer whose JSON has no dietType takes the generate-free-diet
         * branch in onBindViewHolder.
         */
        private short dietType = 0;
        public DietPlan() {
        }

        public List<InfoItems> getInfoItems() {
            return this.infoItems;
        }

        public void setInfoItems(List<InfoItems> list) {
            this.infoItems = list;
        }

        public int getTitleIconId() {
            return this.titleIconId;
        }

        /**
         * Clearing hasIcon here makes onBindViewHolder skip the Glide icon load for this plan.
         */
        public void setTitleIconId(int titleIconId) {
            this.titleIconId = titleIconId;
            this.hasIcon = false;
        }

        public String getIconUrl() {
            return this.iconUrl;
        }

        public void setIconUrl(String str) {
            this.iconUrl = str;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String str) {
            this.title = str;
        }

        public String getText() {
            return this.text;
        }

        /**
         * Gson writes fields directly rather than through setters, so text loaded from JSON does
         * not pass through this TNtextUtil conversion; only explicit setText calls do.
         */
        public void setText(String str) {
            this.text = TNtextUtil.Companion.setTNText(str);
        }

        public String getButtonActionText() {
            return this.buttonActionText;
        }

        public void setButtonActionText(String str) {
            this.buttonActionText = str;
        }

        public int getDietType() {
            return this.dietType;
        }

        public void setDietType(short s) {
            this.dietType = s;
        }

    }

    /**
     * Root of the remote JSON: a screen title and subtitle plus the list of offers.
     */
    class ResponsePlan {
        private List<DietPlan> offerList;
        private String screenSubTitle;
        private String screenTitle;

        ResponsePlan() {
        }

        public String getScreenSubTitle() {
            return this.screenSubTitle;
        }

        public void setScreenSubTitle(String str) {
            this.screenSubTitle = str;
        }

        public String getScreenTitle() {
            return this.screenTitle;
        }

        public void setScreenTitle(String str) {
            this.screenTitle = str;
        }

        public List<DietPlan> getOfferList() {
            return this.offerList;
        }

        public void setOfferList(List<DietPlan> list) {
            this.offerList = list;
        }
    }

    /**
     * One feature row of a card. enabled chooses a check icon versus a close icon with
     * strike-through, and itemIcon decides whether any icon is shown.
     */
    private class InfoItems {
        private Boolean enabled;
        private Boolean itemIcon;
        private String text;

        private InfoItems() {
        }

        public Boolean getEnabled() {
            return this.enabled;
        }

        public void setEnabled(Boolean bool) {
            this.enabled = bool;
        }

        public Boolean getItemIcon() {
            return this.itemIcon;
        }

        public void setItemIcon(Boolean bool) {
            this.itemIcon = bool;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String str) {
            this.text = str;
        }
    }

    /**
     * Binds each DietPlan to a card_diet_plan view. It chooses the button label and click action
     * from the plan's dietType and the user's subscription state.
     */
    private class DietPlansAdapter extends RecyclerView.Adapter<DietPlansAdapter.ViewHolder> {
        private List<DietPlan> dataSet;
        private View viewRoot;

        class ViewHolder extends RecyclerView.ViewHolder {
            Button buttonBuy;
            TextView dietText;
            ImageView icon;
            LinearLayout infoLayout;
            TextView textFree;
            TextView title;

            ViewHolder(View view) {
                super(view);
                this.title = (TextView) view.findViewById(R.id.plan_title);
                this.dietText = (TextView) view.findViewById(R.id.diet_text);
                this.infoLayout = (LinearLayout) view.findViewById(R.id.layout_diet_info);
                this.icon = (ImageView) view.findViewById(R.id.diet_icon);
                this.textFree = (TextView) view.findViewById(R.id.text_free);
                this.buttonBuy = (Button) view.findViewById(R.id.buttonBuy);
            }
        }

        DietPlansAdapter(List<DietPlan> list) {
            this.dataSet = list;
        }

        /**
         * Adds one feature row to the card. For example, enabled=false and itemIcon=true produces
         * a close icon and struck-through text, while itemIcon=null or false hides the icon
         * whatever enabled is.
         */
        private void addRow(String str, ViewHolder viewHolder, Boolean bool, Boolean bool2) {
            // This is the same service as Context.LAYOUT_INFLATER_SERVICE; the row is inflated
            // with no parent and attached manually below.
            LayoutInflater layoutInflater = (LayoutInflater) DietPlansActivity.this.getSystemService("layout_inflater");
            View inflate = layoutInflater.inflate(R.layout.diet_info_row, (ViewGroup) null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.ic_plan_img);
            LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.layout_diet_item_info);
            TextView textView = (TextView) linearLayout.findViewById(R.id.tv_diet_info);
            if (bool.booleanValue()) {
                if (bool2 == null || !bool2.booleanValue()) {
                    imageView.setVisibility(8);
                } else {
                    Glide.with(DietPlansActivity.this).load(Integer.valueOf(R.drawable.check_primary)).into(imageView);
                }
                textView.setText(str);
            } else {
                if (bool2 == null || !bool2.booleanValue()) {
                    imageView.setVisibility(8);
                } else {
                    Glide.with(DietPlansActivity.this).load(Integer.valueOf(R.drawable.vector_close_primary)).into(imageView);
                }
                textView.setText(str);
                // Strike-through for items not included in the plan
                textView.setPaintFlags(textView.getPaintFlags() | 16);
            }
            // Only the inner item layout is added to the card's info container.
            viewHolder.infoLayout.addView(linearLayout);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView attaches the view itself; passing the
            // parent still applies its layout params.
            this.viewRoot = LayoutInflater.from(DietPlansActivity.this).inflate(R.layout.card_diet_plan, viewGroup, false);
            return new ViewHolder(this.viewRoot);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            DietPlan dietPlan = this.dataSet.get(i);
            viewHolder.title.setText(dietPlan.getTitle());
            viewHolder.dietText.setText(dietPlan.getText());
            // When hasIcon is set, a null or empty iconUrl falls back to the bundled
            // subscribe_onboarding drawable, and the free label is hidden. Otherwise the icon and
            // free label keep their layout defaults.
            if (dietPlan.hasIcon) {
                Glide.with(DietPlansActivity.this).load((dietPlan.getIconUrl() == null || dietPlan.getIconUrl().isEmpty()) ? (Object) Integer.valueOf(R.drawable.subscribe_onboarding) : (Object) dietPlan.getIconUrl()).into(viewHolder.icon);
                viewHolder.textFree.setVisibility(8);
            }
            for (InfoItems infoItems : dietPlan.getInfoItems()) {
                addRow(infoItems.text, viewHolder, infoItems.enabled, infoItems.itemIcon);
            }
            // There are three button modes. Any dietType other than 1 (e.g. 0 or 2) generates a
            // diet of type 0. Type 1 for a user who is neither subscriber nor temporary subscriber
            // opens the subscription page. Type 1 for a subscriber generates a diet of type 1.
            if (dietPlan.getDietType() != 1) {
                if (dietPlan.getButtonActionText() != null) {
                    viewHolder.buttonBuy.setText(dietPlan.text = dietPlan.getButtonActionText());
                } else {
                    // Without a remote buttonActionText, the localized "select" string is used.
                    viewHolder.buttonBuy.setText(DietPlansActivity.this.getString(R.string.select));
                }
                viewHolder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DietPlansActivity.this.generateDiet((short) 0);
                    }
                });
                return;
            }
            // Both the billing state and the temporary-subscriber flag must be false for the
            // subscribe path.
            if (!BillingManager.userIsSubscriber() && !TNSubscriptionUtil.userTemporarySubscriber) {
                if (dietPlan.getButtonActionText() != null) {
                    viewHolder.buttonBuy.setText(dietPlan.text = dietPlan.getButtonActionText());
                } else {
                    viewHolder.buttonBuy.setText(DietPlansActivity.this.getString(R.string.subscribe));
                }
                viewHolder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("debug", "/subscription/generate");
                        String country = ValsaTroApplication.getCountry();
                        if (!ValsaTroApplication.getLocale().equals("pt") && !"PT".equals(country)) {
                            "BR".equals(country);
                        }
                        // The page address is the root_url resource plus the path, handed to the
                        // router as webViewUrl.
                        String str = DietPlansActivity.this.getResources().getString(R.string.root_url) + "/subscription/generate";
                        Bundle bundle = new Bundle();
                        bundle.putString("webViewUrl", str);
                        // The purchase origin is "free_login" for logged-in users and "onboarding"
                        // otherwise. Only the not-logged-in case also records an offer-viewed
                        // in-app event.
                        if (InappEventsHelper.Static.isUserLogged()) {
                            bundle.putString("PLG_PURCHASE_ORIGIN", "free_login");
                            Analytics.INSTANCE.customEvent("see_diet_plans_from_diary");
                        } else {
                            InappEvents.EVENTS.offerViewed("onboarding");
                            bundle.putString("PLG_PURCHASE_ORIGIN", "onboarding");
                            Analytics.INSTANCE.customEvent("see_diet_plans_from_onboarding");
                        }
                        RouTN.route(DietPlansActivity.this, "subscribe", bundle);
                    }
                });
                return;
            }
            // Subscribers get the "select" label regardless of buttonActionText.
            viewHolder.buttonBuy.setText(DietPlansActivity.this.getString(R.string.select));
            viewHolder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DietPlansActivity.this.generateDiet((short) 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.dataSet.size();
        }
    }

    /**
     * Starts diet generation for the given type and leaves the screen only after Profile reports
     * completion.
     */
    private void generateDiet(final short dietType) {
        AnalyticsEvents.sendEvent("plan", "generate_plan");
        Profile.getProfile().generateDiet(dietType, new Callback() {
            @Override
            public void onComplete() {
                // The callback may arrive after the user has left. Skipping it then avoids routing
                // from, and finishing, an activity that is already closing.
                if (DietPlansActivity.this.isFinishing()) {
                    return;
                }
                // The diet type is stored only after generation completes, so a run that never
                // completes leaves the previous type in place.
                Profile.getProfile().setDietType(dietType);
                RouTN.route(DietPlansActivity.this, "diary");
                // The activity finishes after routing so that back from the diary does not return
                // to the plan list.
                DietPlansActivity.this.finish();
            }
        });
    }

    /**
     * Re-reads and parses the remote config string on every call. As a side effect it replaces the
     * toolbar title and subtitle with the remote values, and it returns the offer list as parsed.
     */
    private List<DietPlan> getDietPlans() {
        new ResponsePlan();
        ResponsePlan responsePlan = (ResponsePlan) new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("valsatro_plans"), ResponsePlan.class);
        if (!(this.screenSubtitle == null || this.screenSubtitle == null)) {
            // When the subtitle view exists, the remote screen title replaces the default "plans"
            // title set earlier in onCreate.
            setToolbarTitle(responsePlan.screenTitle);
            this.screenSubtitle.setText(responsePlan.getScreenSubTitle());
        }
        return responsePlan.getOfferList();
    }

    /**
     * Starts this activity from the given one with an explicit intent carrying no extras.
     */
    public static void open(AppCompatActivity appCompatActivity, Bundle bundle) {
        appCompatActivity.startActivity(new Intent(appCompatActivity, DietPlansActivity.class));
    }

    /**
     * The built-in title is turned off because setToolbarTitle shows the title in its own
     * TextView; up navigation is enabled and handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        this.mToolbar = (Toolbar) findViewById(R.id.dietplanstoolbar);
        setSupportActionBar(this.mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The locale helper wraps the base context before anything reads resources, so getString
        // returns text in the app's chosen locale.
        super.attachBaseContext(LocaleChangeHelper.INSTANCE.setLocale(context));
        MultiDex.install(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default handling finishes the activity, and the diary route is then opened
        // explicitly.
        RouTN.route(this, "diary");
    }

    @Override
    @SuppressLint({"WrongConstant"})
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Allows vector drawables to be loaded from resources by AppCompat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.fragment_diet_plans);
        this.recyclerViewPlans = (RecyclerView) findViewById(R.id.recyclerview_diet_plans);
        this.screenSubtitle = (TextView) findViewById(R.id.screen_subtitle);
        // The RecyclerView takes no part in nested scrolling with scrolling parents.
        ViewCompat.setNestedScrollingEnabled(this.recyclerViewPlans, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // An orientation of 1 is LinearLayoutManager.VERTICAL, so cards stack top to bottom.
        linearLayoutManager.setOrientation(1);
        this.recyclerViewPlans.setLayoutManager(linearLayoutManager);
        this.recyclerViewPlans.setHasFixedSize(false);
        // The default title must be set before getDietPlans, which may then overwrite it with the
        // remote screen title.
        setToolbarTitle(getString(R.string.plans));
        this.recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registration in onStart so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent busEvent) {
        // A user fetch may bring new remote values, so the list is rebuilt from a fresh parse.
        if (busEvent.getId().equals("user") && busEvent.getEvent().equals("fetch")) {
            this.recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up/home item is handled here; it opens the diary route without finishing this
        // activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        RouTN.route(this, "diary");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt every time the screen returns to the foreground. On first launch
        // this follows the one set in onCreate.
        this.recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the subscriber is already registered. This happens when onStart runs
        // again after onStop with no onDestroy in between, so the exception is swallowed.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    public void setToolbarTitle(String str) {
        // The toolbar is looked up and set as the action bar again on each call, so this works
        // even when called before any other toolbar setup.
        setupToolbar();
        TextView textView = (TextView) findViewById(R.id.dietPlansToolbarTitle);
        textView.setVisibility(0);
        // The title is passed through the same TNtextUtil conversion as plan text before it is
        // shown.
        textView.setText(TNtextUtil.Companion.setTNText(str));
    }
}
