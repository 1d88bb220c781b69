/*
 * Shows a searchable, filterable list of foods to log to a date and meal taken from the launching
 * intent. An action-bar spinner picks the filter type and a debounced SearchView supplies the
 * text; both go through update, which clears the adapter and, 10 ms later, calls
 * FoodAdapter.setFilter. setFilter counts the matching foods on an AsyncTask while a loading
 * header shows and the "new food" footer hides, and getItem then fetches rows from Food in pages
 * as the list asks for them. Tapping a row routes to the add screen with date, meal and food id,
 * and when ads are on a native sponsored row sits under the loading header.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FoodLogListFragment extends ScreenFragment {

    /**
     * Date the chosen food is logged to; it falls back to the current time when the intent carries
     * no date extra.
     */
    private Date dateCurrent;
    /**
     * Meal value from the intent, passed to Food.getList and put into the add route and the ad
     * keywords.
     */
    private int mealCurrent;
    private FoodAdapter adapter;
    /**
     * Last text handed to update(String); the no-argument update reuses it when only the filter
     * type changes.
     */
    private String searchQuery = "";
    private ListView list;
    /**
     * Spinner position, used directly as the filter type, so 0, 1 and 2 follow the order of
     * spinnerItem in onCreateView.
     */
    private int selectedFilter = 0;
    private SearchView searchView;
    private View listSponsored;
    private View listLoading;
    private View listFooter;
    public static final int REQUEST_ADD_NEW_FOOD = 1112;
    public static final int REQUEST_CHANGE_FOOD = 1001;

    public static final String PARAM_FOOD = "food";


    /**
     * A missing date extra reads as 0 millis, which is treated as "today"; a missing meal extra
     * gives 0.
     */
    private void getIntentParams() {
        Intent intent = getActivity().getIntent();
        this.dateCurrent = new Date(intent.getLongExtra(DiaryFragment.Companion.getPARAM_DATE(), 0));
        if (this.dateCurrent.getTime() == 0) {
            this.dateCurrent = new Date();
        }
        this.mealCurrent = getActivity().getIntent().getIntExtra(DiaryFragment.Companion.getPARAM_MEAL(), 0);
    }

    /**
     * Keys and value types here match what getIntentParams reads: the date as epoch millis and the
     * meal as its int value. The optional bundle is merged last, so its keys can overwrite these.
     */
    public static void open(AppCompatActivity context, Date date, Meal meal, Bundle bundle) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "FoodLogListFragment");
        intentMain.putExtra("internal_key", true);
        intentMain.putExtra(DiaryFragment.Companion.getPARAM_DATE(), date.getTime());
        intentMain.putExtra(DiaryFragment.Companion.getPARAM_MEAL(), meal.getValue());
        if (bundle != null) intentMain.putExtras(bundle);
        context.startActivity(intentMain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first because the ad keywords below use mealCurrent.
        getIntentParams();

        ActionBar bar = getAppCompatActivity().getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            // The spinner view takes the place of the hidden title.
            View v = inflater.inflate(R.layout.foods_list_filter_spinner, null);
            bar.setCustomView(v);


            Spinner spinnerCollection = (Spinner) v.findViewById(R.id.spinner);
            String[] spinnerItem = new String[]{
                    getString(R.string.filter_all_foods),
                    getString(R.string.filter_my_food),
                    getString(R.string.filter_recent),
            };

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getAppCompatActivity(),
                    android.R.layout.simple_spinner_item, spinnerItem);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinnerCollection.setAdapter(dataAdapter);

            // Each choice stores the position and re-runs update with the current query; update
            // returns early when neither query nor type changed.
            spinnerCollection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int position, long id) {
                    Log.d("TN-SELECTED", position + "");
                    selectedFilter = position;
                    update();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.d("TN-SELECTED", "nothing");
                }
            });

            spinnerCollection.setSelection(selectedFilter);
        }

        View layout = inflater.inflate(R.layout.activity_foods, null);

        this.list = (ListView) layout.findViewById(R.id.foods_list);
        listLoading = View.inflate(getActivity(), R.layout.activity_foods_list_loading, null);
        // The loading header is added first so it stays above the sponsored row; header views
        // shift click positions, but the click handler looks foods up by id, not position.
        list.addHeaderView(listLoading);

        // The sponsored row is only inflated, requested and added as a header when BannerManager
        // allows ads.
        if (BannerManager.showAds()) {
            listSponsored = View.inflate(getActivity(), R.layout.row_food_sponsored, null);

            ViewBinder viewBinder = new ViewBinder.Builder(R.layout.row_food_sponsored)
                    .mainImageId(R.id.imgAdMainImage)
                    .build();

            MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            String urlMopub = getString(R.string.ad_unit_id_mopub_sponsored_food);

            MoPubNative moPubNative = new MoPubNative(getContext(), urlMopub, new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {

                    // Render the ad into the view
                    nativeAd.renderAdView(listSponsored);

                    // You can also prepare for click targets in the view
                    nativeAd.prepare(listSponsored);
                    final View imgAdMainImage = listSponsored.findViewById(R.id.imgAdMainImage);

                    // The ad can arrive after the fragment has left its activity, so the resize is
                    // skipped then.
                    if (getActivity() != null) {
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;

                        // The image height is a fifth of the screen width; on a 1080 px wide
                        // display it becomes 216 px.
                        imgAdMainImage.getLayoutParams().height = width / 5;

                        // Calling requestLayout() is needed, as we're changing the size of the ImageView.
                        imgAdMainImage.requestLayout();
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {

                }
            });

            moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
            // Keywords are BannerManager's list followed by the meal, for example ",meal:2" for
            // meal 2.
            moPubNative.makeRequest(new RequestParameters.Builder()
                    .keywords(BannerManager.createKeywords() + ",meal:" +mealCurrent)
                    .build()
            );
            list.addHeaderView(listSponsored);
        }

        // Footer row opens the add-food route; setFilter hides it while a count is loading and
        // shows it again afterwards.
        listFooter = View.inflate(getActivity(), R.layout.row_new_food, null);
        listFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route(getAppCompatActivity(), "food/add");
            }
        });
        list.addFooterView(listFooter);

        return layout;
    }

    /**
     * Empties the list at once, then reloads it with empty text and the current filter type 10 ms
     * later, and clears the search box without submitting it.
     */
    private void resetSearch() {
        adapter.clear();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setFilter("", selectedFilter);
            }
        }, 10);

        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is only created here, so update and resetSearch must not run before this
        // point.
        this.adapter = new FoodAdapter();
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The id comes from FoodAdapter.getItemId: the food's id, or 0 for positions past
                // count.
                int idFood = (int) id;

                Food food = Food.getFoodById(idFood);
                if (food != null) {


                    if (searchQuery != null) {
                        // The index sent with the query counts header views too, because ListView
                        // click positions include headers.
                        AnalyticsEvents.sendEvent("food_list", "search", searchQuery, (long) index);
                    }

                    // Builds a route such as "food/<date param>/meal/2/add/345" from the formatted
                    // date, the meal value and the food id.
                    RouTN.route(getAppCompatActivity(), "food/" + TNUtil.INSTANCE.dateFormatToParam(dateCurrent) + "/meal/" + mealCurrent + "/add/" + idFood);
                }
            }
        });

        resetSearch();

        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a food was changed elsewhere, the list is rebuilt from scratch with an empty
        // query.
        if (requestCode == REQUEST_CHANGE_FOOD && resultCode == Activity.RESULT_OK) {
            resetSearch();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.food_action_bar, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.item_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setQueryHint(getActivity().getString(R.string.type_to_filter));
        // Debounce: each keystroke cancels the pending update and schedules it 500 ms later, so
        // typing "rice" quickly gives a single update("rice"); submit posts the update
        // immediately.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            private String queryText;
            private int delayMillis = 500;
            private Handler handler = new Handler();

            // Debounced search: applies the latest query on the UI thread
            private Runnable pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    // The delay may outlast the fragment, so the update is dropped once it is
                    // detached.
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update(queryText);
                            }
                        });
                    }
                }
            };

            @Override
            public boolean onQueryTextSubmit(String query) {
                queryText = query;
                handler.removeCallbacksAndMessages(pendingUpdate);
                handler.post(pendingUpdate);
                // Returning false leaves the SearchView's own default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                queryText = newText;
                handler.removeCallbacks(pendingUpdate);
                handler.postDelayed(pendingUpdate, delayMillis);
                return false;
            }
        });

        SearchView.SearchAutoComplete searchAutoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // Sets the query text color to white.
        searchAutoCompleteTextView.setTextColor(Color.WHITE);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.food_add:
                RouTN.route(getAppCompatActivity(), "food/add");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_food_log_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide keyboard
        ViewUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Re-applies the stored query with whatever filter type is selected now; the spinner uses
     * this.
     */
    public void update() {
        update(this.searchQuery);
    }

    public void update(final String text) {
        this.searchQuery = text;
        // adapter.filter is only assigned when a count finishes, while filterType is assigned as
        // soon as setFilter starts.
        if (adapter.filter.equals(text) && adapter.filterType == selectedFilter) {
            return;
        }
        // Jump back to the top so the new result starts at its first row.
        this.list.setSelection(0);
        adapter.clear();

        // The 10 ms delay runs setFilter on a later pass of the message loop, after the clear
        // above has been applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setFilter(text, selectedFilter);
            }
        }, 10);
    }

    /**
     * count is the total of matching rows from the last finished count; foods holds the rows
     * loaded so far, always a prefix of that result, and getItem grows it on demand.
     */
    public class FoodAdapter extends BaseAdapter {
        public int count = 0;
        public List<Food> foods = new ArrayList<Food>();
        public String filter = "";
        public int filterType = 0;
        private boolean isLoading = false;

        public void clear() {
            this.count = 0;
            this.foods.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // While a count runs the list reports no rows, so rows from the old filter are not
            // shown.
            if (isLoading) return 0;
            return this.count;
        }

        @Override
        public long getItemId(int position) {
            // Positions past the count get id 0.
            if (position >= count) return 0;
            Food food = getItem(position);
            return food == null ? 0 : food.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Food food = getItem(position);

            // Recycled rows are reused; only the description text is reset.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.activity_foods_list_item, null);
            }

            TextView descriptionView = ((TextView) convertView.findViewById(R.id.text));
            descriptionView.setText(food == null ? "" : food.description);

            return convertView;
        }


        /**
         * Returns early only when a nonzero count is already loaded for the same text and type, so
         * an empty result is always counted again.
         */
        public synchronized void setFilter(final String filter, final int filterType) {
            long time = System.currentTimeMillis();
            if (this.count != 0 && filter.equals(this.filter) && this.filterType == filterType) return;
            this.filterType = filterType;

            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected void onPreExecute() {
                    listLoading.findViewById(R.id.loadingWrapper).setVisibility(View.VISIBLE);
                    listFooter.setVisibility(View.GONE);
                    Log.d("TN-STACK", "Pre execute...");
                    isLoading = true;
                    clear();
                    notifyDataSetChanged();
                }

                @Override
                protected Integer doInBackground(Void... unused) {
                    // Only the count runs in the background; the rows themselves are fetched in
                    // getItem on the calling thread.
                    return Food.getFilteredCount(filter, filterType);
                }

                @Override
                protected void onPostExecute(Integer count) {
                    FoodAdapter.this.filter = filter;
                    // Drops any rows fetched under the previous filter before the new count takes
                    // effect.
                    FoodAdapter.this.foods.clear();
                    FoodAdapter.this.count = count;
                    listFooter.setVisibility(View.VISIBLE);
                    listLoading.findViewById(R.id.loadingWrapper).setVisibility(View.GONE);
                    Log.d("TN-STACK", "Post execute...");
                    isLoading = false;
                    FoodAdapter.this.notifyDataSetChanged();
                    // The logged time is measured from the setFilter call, so it includes the
                    // background count.
                    Log.d("TN-STACK", "Set filter time: " + (System.currentTimeMillis() - time));
                }
            }.execute();
        }

        // Loads the next page of foods lazily when a position past the loaded ones is requested
        @Override
        public synchronized Food getItem(int position) {
            if (position >= count) return null;
            if (position >= this.foods.size()) {
                long time = System.currentTimeMillis();
                int offset = this.foods.size();
                // Fetches from the current size up to 20 rows past the requested position: with 40
                // rows loaded and position 45 asked for, offset is 40 and the limit is 45 - 40 +
                // 20 = 25, covering positions 40 to 64.
                this.foods.addAll(Food.getList(this.filter, this.filterType, mealCurrent, offset, position - offset + 20));
                Log.d("TN-STACK", "Size: " + this.foods.size());
                Log.d("TN-STACK", "Get item new: " + (System.currentTimeMillis() - time));
            }
            // If the fetch returned fewer rows than count promised, the result is null, and
            // getView then shows that row empty.
            if (position >= this.foods.size()) return null;
            return this.foods.get(position);
        }
    }
}
