/*
 * Lists two diet plans as cards in a vertical RecyclerView and lets the user pick one, inside
 * MainDrawerActivity opened for a result. Each card comes from getDietPlans, which builds it from
 * string resources. The adapter binds each card and wires its button either to generateDiet or,
 * for the type-1 plan when the user is not a subscriber, to a subscription route. generateDiet
 * stores the type on the shared Profile, asks it to build the diet and finishes the activity with
 * RESULT_OK, while back and home finish with RESULT_CANCELED. The list is rebuilt on resume and
 * whenever a user fetch event arrives on the EventBus, so the buttons follow the current
 * subscription state.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.Callback;
import br.com.valsatro.app.util.TNSubscriptionUtil;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DietPlansFragment extends ScreenFragment {
    public final static String DIET_PLANS_PARAM_FRAGMENT = "DietPlansFragment";
    public final static int CODE = 1;

    private RecyclerView recyclerViewPlans;
    private View root;
    /**
     * Static because open runs before any instance exists and must hand the onboarding flag to the
     * fragment that the new activity shows; it keeps its previous value when open gets a null
     * bundle.
     */
    private static boolean isOnboarding;

    @Override
    protected int getScreenId() {
        return R.string.screen_diet_plans;
    }

    /**
     * Starts MainDrawerActivity with extras that select this screen. The bundle's "code" becomes
     * the request code, and it is 0 when the key is absent. With a null bundle it stays -1, for
     * which startActivityForResult delivers no result to the caller.
     */
    public static void open(AppCompatActivity activity, Bundle intentBundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);

        intent.putExtra("fragment_key", DIET_PLANS_PARAM_FRAGMENT);
        intent.putExtra("internal_key", true);

        int code = -1;
        if (intentBundle != null) {
            isOnboarding = intentBundle.getBoolean("onboarding", false);
            code = intentBundle.getInt("code");
        }

        activity.startActivityForResult(intent, code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_diet_plans, null);

        getActivity().setTitle(getActivity().getString(R.string.diet_plans));

        recyclerViewPlans = (RecyclerView) root.findViewById(R.id.recyclerview_diet_plans);
        ViewCompat.setNestedScrollingEnabled(recyclerViewPlans, false); //disable scroll within another scroll

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewPlans.setLayoutManager(llm);
        recyclerViewPlans.setHasFixedSize(false);
        recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh adapter on each resume re-reads the subscription state, so a user who comes back
        // subscribed sees Select instead of Subscribe on the first card.
        recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));
    }

    /**
     * Builds the cards in display order: first the low-carb plan, type 1 with an icon, then the
     * second plan, left at type 0 and without an icon. Info strings are split on semicolons into
     * one row each, so a resource of "a;b;c" gives three rows.
     */
    private List<DietPlan> getDietPlans() {
        List<DietPlan> plans = new ArrayList<>();

        DietPlan diet = new DietPlan();
        diet.setTitle(getResources().getString(R.string.lowcarb_diet));
        List<String> items = new ArrayList<>();
        Collections.addAll(items, getResources().getString(R.string.lowcarb_diet_infos).split(";"));
        diet.setInfoItems(items);
        diet.setDietType((short) 1);
        diet.setTitleIconId(R.drawable.subscribe_onboarding);
        diet.setText(getResources().getString(R.string.lowcarb_diet_text));
        plans.add(diet);

        DietPlan diet1 = new DietPlan();
        diet1.setTitle(getResources().getString(R.string.valsatro_diet));
        diet1.setText(getResources().getString(R.string.valsatro_diet_text));
        List<String> items1 = new ArrayList<>();
        Collections.addAll(items1, getResources().getString(R.string.valsatro_diet_info2).split(";"));
        diet1.setInfoItems(items1);
        plans.add(diet1);

        return plans;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent returnIntent = new Intent();
        // A cancelled result tells the opener no diet was generated; generateDiet is the only path
        // here that returns RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow ends the screen the same way as back, then still passes
                // the item on to the superclass.
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                getActivity().finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the chosen type on the profile before generating, then waits for the callback.
     * isAdded guards the case where the fragment was detached while generation ran, when
     * getActivity could be null.
     */
    private void generateDiet(short dietType) {
        AnalyticsEvents.sendEvent("plan", "generate_plan");

        Profile.getProfile().setDietType(dietType);
        Profile.getProfile().generateDiet(dietType, new Callback() {
            @Override
            public void onComplete() {
                if (isAdded()) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

            }
        });
    }

    /**
     * Runs on the main thread, so it may touch views. A "user"/"fetch" event rebuilds the list,
     * letting the type-1 card switch between Subscribe and Select once the user data reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusEvent event) {
        if (event.id.equals("user") && event.event.equals("fetch")) {
            recyclerViewPlans.setAdapter(new DietPlansAdapter(getDietPlans()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart can run again before onDestroy, since unregistering happens only there; a second
        // register call throws and the empty catch ignores it.
        try{
        EventBus.getDefault().register(this);
    } catch (Exception e) { }
}

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private class DietPlan {
        private String title;
        private String text;
        private List<String> infoItems;

        private int titleIconId;
        private boolean hasIcon;
        /**
         * Zero selects the default branch in onBindViewHolder, which generates diet type 0 with no
         * subscription check.
         */
        private short dietType = 0;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getInfoItems() {
            return infoItems;
        }

        public void setInfoItems(List<String> infoItems) {
            this.infoItems = infoItems;
        }

        /**
         * Setting an icon is what marks the plan as having one; the binder reads hasIcon rather
         * than testing the id.
         */
        public void setTitleIconId(int titleIconId) {
            this.titleIconId = titleIconId;
            this.hasIcon = true;
        }

        public int getTitleIconId() {
            return titleIconId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setDietType(short dietType) {
            this.dietType = dietType;
        }

        public int getDietType() {
            return dietType;
        }
    }

    private class DietPlansAdapter extends RecyclerView.Adapter<DietPlansAdapter.ViewHolder> {
        private List<DietPlan> dataSet;
        private View viewRoot;

        DietPlansAdapter(List<DietPlan> dataSet) {
            this.dataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            viewRoot = LayoutInflater.from(getActivity()).inflate(R.layout.card_diet_plan, parent, false);
            ViewHolder dietPlanViewHolder = new ViewHolder(viewRoot);
            return dietPlanViewHolder;
        }

        /**
         * Replaces the contents of the held list in place and redraws every row; the fragment
         * itself sets a new adapter instead of calling this.
         */
        public void setDataset(List<DietPlan> dataSet) {
            this.dataSet.clear();
            this.dataSet.addAll(dataSet);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DietPlan diet = dataSet.get(position);
            holder.dietTitle.setText(diet.getTitle());
            holder.dietText.setText(diet.getText());

            // Plans with an icon show it and hide the free label; plans without an icon keep the
            // label as laid out.
            if (diet.hasIcon) {
                holder.imageIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), diet.getTitleIconId()));
                holder.textFree.setVisibility(View.GONE);
            }

            // Appends one inflated row per info item under the card.
            for(String text : diet.getInfoItems()) {
                addRow(text, holder);
            }

            switch (diet.getDietType()) {
                case 1:
                    // Either a billing subscription or the temporary flag lets the user generate
                    // the type-1 plan directly.
                    if (BillingManager.userIsSubscriber() || TNSubscriptionUtil.userTemporarySubscriber) {
                        holder.buttonBuy.setText(getString(R.string.select));
                        holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                generateDiet((short) 1);
                            }
                        });
                    } else {
                        holder.buttonBuy.setText(getString(R.string.subscribe));
                        holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The web path depends on whether the screen was opened during
                                // onboarding.
                                String route = isOnboarding ? "/subscription/onboarding" : "/subscription/generate";
                                Log.d("debug", route);

                                boolean isPtBR = false;
                                String country = ValsaTroApplication.getCountry();
                                // A Portuguese locale or a Portugal or Brazil country counts as
                                // pt-BR. Example: locale "en", country "BR" and the remote flag on
                                // give the web route with root_url plus "/subscription/generate"
                                // when not onboarding; any other case uses the native subscribe
                                // route.
                                if (ValsaTroApplication.getLocale().equals("pt") || "PT".equals(country) || "BR".equals(country)) {
                                    isPtBR = true;
                                }

                                if (FirebaseRemoteConfig.getInstance().getBoolean("android_webview_checkout") && isPtBR) {
                                    String url = getResources().getString(R.string.root_url) + route;
                                    Bundle intentBundle = new Bundle();
                                    intentBundle.putString("url", url);
                                    RouTN.route(getAppCompatActivity(), "subscribe_web", intentBundle);
                                } else {
                                    RouTN.route(getAppCompatActivity(), "subscribe");
                                }
                            }
                        });
                    }
                break;
                default:
                    holder.buttonBuy.setText(getString(R.string.select));
                    holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            generateDiet((short) 0);
                        }
                    });
                break;
            }
        }

        /**
         * Inflates diet_info_row without a parent and adds its inner LinearLayout to the card's
         * info container, so the row shows the given item text.
         */
        private void addRow (String text, ViewHolder holder) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.diet_info_row, null);
            LinearLayout ll = (LinearLayout) rowView.findViewById(R.id.layout_diet_item_info);
            TextView tv = (TextView) ll.findViewById(R.id.tv_diet_info);
            tv.setText(text);
            holder.dietInfoLayout.addView(ll);
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView dietTitle;
            TextView dietText;
            LinearLayout dietInfoLayout;
            ImageView imageIcon;
            TextView textFree;
            Button buttonBuy;

            ViewHolder(View itemView) {
                super(itemView);
                dietTitle = (TextView) itemView.findViewById(R.id.plan_title);
                dietText = (TextView) itemView.findViewById(R.id.diet_text);
                dietInfoLayout = (LinearLayout) itemView.findViewById(R.id.layout_diet_info);
                imageIcon = (ImageView) itemView.findViewById(R.id.diet_icon);
                textFree = (TextView) itemView.findViewById(R.id.text_free);
                buttonBuy = (Button) itemView.findViewById(R.id.buttonBuy);
            }
        }
    }
}
