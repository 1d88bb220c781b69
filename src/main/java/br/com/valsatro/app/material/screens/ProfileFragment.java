/*
 * Shows a user's profile as a three-column grid: a full-width header built from profile data,
 * followed by feed cards fetched page by page from the social API. onCreateView reads the profile
 * id from saved state or the launching intent and seeds mData with a locally built profile map. It
 * then builds the recycler view and calls refreshPage, which clears the list and requests page 0.
 * Scrolling calls loadMore for later pages, reusing the "t" value saved from the first response.
 * The onLoading flag stops a refresh from starting while another is pending, and the menu offers
 * editing for the signed-in user and reporting for other profiles.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.renderers.FeedMealRenderer;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.ObservableRecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends ScreenFragment {
    /**
     * Intent extra key for the profile id; open and openMyProfile write it, and getIntentParams
     * reads it when no saved state exists.
     */
    public static final String PARAM_PROFILE_ID = "profile_id";
    /**
     * View type values returned by FeedCardAdapter.getItemViewType: TYPE_HEADER only for position
     * 0, TYPE_CARD for every other position.
     */
    private static final int TYPE_CARD = 1;
    private static final int TYPE_HEADER = 3;
    /**
     * Set to true again by the edit menu item; loadI clears it when the first visible child sits
     * at adapter position 0 or less, and that is when it calls refreshPage.
     */
    private boolean flagRefresh = true;
    private FeedCardAdapter mFeedCardAdapter;
    /**
     * Starts as the map built by getIntentParams with "profile" and "success" keys; after a
     * successful first-page load it becomes the whole server response. setTitle, the header
     * binding and the report item read "profile" from it.
     */
    private LinkedTreeMap mData;
    private EndlessRecyclerOnScrollListener mScrollListener;
    private ObservableRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmpty;
    private View mError;
    private View mView;
    private View mOffline;
    private int profileId;
    /**
     * The "t" value from the last successful first-page response, sent with every page request; it
     * stays 0 until such a response arrives.
     */
    private long time;
    private GridLayoutManager manager;
    /**
     * True from the start of a refreshPage request until its callback runs, or until the offline
     * branch resets it.
     */
    private Boolean onLoading = Boolean.valueOf(false);
    private View progressView;
    /**
     * Kept from onCreateView so that loadI can pass the same bundle to getIntentParams.
     */
    private Bundle savedInstanceState;

    /**
     * The saved bundle takes precedence over the intent; without either, the id falls back to -1.
     * The "profileData" extra is written after the local profile, so it wins; for example, opening
     * your own profile with profileData shows the parsed JSON, not the local fields.
     */
    private void getIntentParams(Bundle savedInstanceState2) {
        Intent intent = getActivity().getIntent();
        if (savedInstanceState2 != null) {
            this.profileId = savedInstanceState2.getInt("PROFILE_ID");
        } else {
            this.profileId = intent.getIntExtra(PARAM_PROFILE_ID, -1);
        }
        LinkedTreeMap linkedTreeMap = new LinkedTreeMap();
        if (isCurrentUser()) {
            Profile pf = Profile.getProfile();
            LinkedTreeMap<String, Object> naiveProfile = new LinkedTreeMap();
            naiveProfile.put("id", pf.id);
            naiveProfile.put("name", pf.name);
            naiveProfile.put("image", pf.image);
            // With no general goal set, the map holds GeneralGoal.databaseValues itself rather
            // than a single goal string.
            if (pf.generalGoal != null) {
                naiveProfile.put("general_goal", pf.generalGoal.toDatabaseString());
            } else {
                naiveProfile.put("general_goal", GeneralGoal.databaseValues);
            }
            linkedTreeMap.put("profile", naiveProfile);
        }
        if (intent.hasExtra("profileData")) {
            linkedTreeMap.put("profile", (LinkedTreeMap) new Gson().fromJson(intent.getStringExtra("profileData"), LinkedTreeMap.class));
        }
        // Adds "success" so the seeded map has the same keys the header code reads from a server
        // response.
        linkedTreeMap.put("success", true);
        this.mData = linkedTreeMap;
    }

    private boolean isCurrentUser() {
        return this.profileId == Profile.getProfile().id;
    }

    /**
     * setupRecyclerView must run before refreshPage, because refreshPage uses the adapter, scroll
     * listener and swipe layout that it creates. When getActivity() is null, those fields keep any
     * earlier values.
     */
    private void loadI() {
        this.progressView.setVisibility(View.VISIBLE);
        this.progressView.bringToFront();
        if (getActivity() != null) {
            getIntentParams(this.savedInstanceState);
            setupRecyclerView(this.mView);
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.profile));
        }
        View firstVisibleItem = this.mRecyclerView.getChildAt(0);
        // If both calls run, the second refreshPage returns at once while the first request is
        // pending, because onLoading is already true. When offline, both calls take the offline
        // branch.
        if (this.mRecyclerView.getChildAdapterPosition(firstVisibleItem) <= 0 && this.flagRefresh) {
            this.flagRefresh = false;
            refreshPage();
        }
        refreshPage();
    }

    /**
     * The fragment_key, internal_key and profile-id extras are read back on the MainDrawerActivity
     * side; getIntentParams reads only the id.
     */
    public static void open(AppCompatActivity activity, int profileId2) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ProfileFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(PARAM_PROFILE_ID, profileId2);
        activity.startActivity(intent);
    }

    /**
     * The current user's id is put here, so the screen shows the own profile.
     */
    public static void openMyProfile(AppCompatActivity activity) {
        // Same extras as open, so isCurrentUser becomes true. The header is then seeded from the
        // local Profile, and the menu shows the edit item.
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ProfileFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(PARAM_PROFILE_ID, Profile.getProfile().id);
        activity.startActivity(intent);
    }

    /**
     * Later sources override earlier ones: the generic profile string, then the local user's name
     * for one's own profile, then "name" from mData's profile. So a server-supplied name always
     * wins when present.
     */
    private void setTitle() {
        String profileName = getActivity().getString(R.string.profile);
        if (isCurrentUser()) {
            profileName = Profile.getProfile().name;
        }
        if (this.mData != null && JsonUtil.hasKey(this.mData, "profile")) {
            LinkedTreeMap profile = JsonUtil.getObject(this.mData, "profile");
            if (JsonUtil.hasKey(profile, "name")) {
                profileName = JsonUtil.getString(profile, "name");
            }
        }
        getActivity().setTitle(profileName);
    }

    /**
     * Each call creates a new adapter, layout manager and scroll listener and attaches them to the
     * list. Any cards held by a previous adapter are dropped.
     */
    private View setupRecyclerView(View baseView) {
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) baseView.findViewById(R.id.mSwipeRefreshLayout);
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.my_accent, R.color.my_primary_light, R.color.my_primary, R.color.my_primary_light);
        this.mRecyclerView = (ObservableRecyclerView) baseView.findViewById(R.id.cardList);
        this.mRecyclerView.setHasFixedSize(true);
        this.manager = new GridLayoutManager(getActivity(), 3);
        // The header at position 0 spans the whole row.
        this.manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 3 spans, position 0 takes all 3 columns and each card takes 1, so cards
                // fill rows of three below the header.
                return position == 0 ? ProfileFragment.this.manager.getSpanCount() : 1;
            }
        });
        this.mRecyclerView.setLayoutManager(this.manager);
        this.mFeedCardAdapter = new FeedCardAdapter();
        this.mRecyclerView.setAdapter(this.mFeedCardAdapter);
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ProfileFragment.this.refreshPage();
            }
        });
        // The listener passes a page number to loadMore; refreshPage calls setInit to reset its
        // paging state whenever the list is cleared.
        this.mScrollListener = new EndlessRecyclerOnScrollListener(this.manager) {
            @Override
            public void onLoadMore(int current_page) {
                ProfileFragment.this.loadMore(current_page);
            }
        };
        this.mRecyclerView.addOnScrollListener(this.mScrollListener);
        return baseView;
    }

    /**
     * Appends the requested page to the current list, using the same profileId and time as the
     * first page. It does not touch onLoading or the spinner, and a network failure is ignored.
     */
    public void loadMore(int current_page) {
        ClientAPI.getSocialProtocol().getProfileFromId(this.profileId, this.time, current_page, new Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap data, Response response) {
                // A response without "success" counts as a failure, and the toast is shown only
                // while an activity is attached.
                boolean success = JsonUtil.getBoolean(data, "success", false);
                List<LinkedTreeMap> items = JsonUtil.getList(data, "items");
                if (!success || items == null) {
                    if (ProfileFragment.this.getActivity() != null) {
                        Toast.makeText(ProfileFragment.this.getActivity(), R.string.problem_trying_to_recover_more_groups_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ProfileFragment.this.mFeedCardAdapter.addAll(items);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState2) {
        super.onActivityCreated(savedInstanceState2);
        // Without this call, the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isCurrentUser()) {
            MenuItem add = menu.add("Editar");
            add.setIcon(R.drawable.ic_mode_edit_white);
            add.setShowAsAction(2);
            add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Setting flagRefresh re-arms the conditional refresh in loadI for the next
                    // time the view is created.
                    ProfileFragment.this.flagRefresh = true;
                    RouTN.route(ProfileFragment.this.getAppCompatActivity(), "profile_new");
                    // Returning false leaves the click unconsumed, so onOptionsItemSelected also
                    // receives it; that method handles only the home item.
                    return false;
                }
            });
            return;
        }
        MenuItem add2 = menu.add("Denunciar");
        add2.setIcon(R.drawable.ic_options);
        add2.setShowAsAction(2);
        add2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int idProfileDenunce;
                LinkedTreeMap collecton;
                String profileName = Profile.getProfile().name;
                // The reported id is 0 if mData, its "profile" object or that object's "id" is
                // missing. An id of 0, or one's own profile, only resets the title to the local
                // user's name.
                if (ProfileFragment.this.mData == null || !JsonUtil.hasKey(ProfileFragment.this.mData, "profile") || !JsonUtil.hasKey(collecton = JsonUtil.getObject(ProfileFragment.this.mData, "profile"), "id")) {
                    idProfileDenunce = 0;
                } else {
                    idProfileDenunce = JsonUtil.getInt(collecton, "id", 0);
                }
                if (idProfileDenunce == 0 || ProfileFragment.this.isCurrentUser()) {
                    ProfileFragment.this.getActivity().setTitle(profileName);
                    return false;
                }
                // If the activity is not a MainDrawerActivity, the cast throws and the exception
                // is swallowed, so the click does nothing.
                try {
                    ((MainDrawerActivity) ProfileFragment.this.getActivity()).openMenu(idProfileDenunce);
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState2) {
        // Stored for loadI, which runs getIntentParams again with this same bundle.
        this.savedInstanceState = savedInstanceState2;
        Analytics.INSTANCE.customEvent("Profile Viewed");
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.profile));
        }
        this.mView = inflater.inflate(R.layout.fragment_profile, null);
        this.mOffline = this.mView.findViewById(R.id.root_offline_layout);
        this.progressView = this.mView.findViewById(R.id.incl_loading_profile);
        // Brings the loading view to the front so it stays above the list until a load callback
        // hides it.
        this.progressView.bringToFront();
        ((ImageView) this.mOffline.findViewById(br.com.quarenex.sdk.R.id.imageRefreshOffline)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment.this.refreshPage();
            }
        });
        this.mEmpty = this.mView.findViewById(R.id.empty);
        this.mError = this.mView.findViewById(R.id.error_layout);
        // Sets profileId and mData before loadI builds the list and starts the first request.
        getIntentParams(savedInstanceState2);
        loadI();
        return this.mView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceSate) {
        super.onSaveInstanceState(saveInstanceSate);
        // Stored under the same key getIntentParams reads first, so a recreated fragment keeps the
        // profile it was showing.
        saveInstanceSate.putInt("PROFILE_ID", this.profileId);
    }

    public void refreshPage() {
        // Returns without doing anything while a request is pending. Otherwise, it either shows
        // the offline layout or clears the list and requests page 0 with the current time value.
        if (!this.onLoading.booleanValue()) {
            this.onLoading = Boolean.valueOf(true);
            if (!TNUtil.isOnline()) {
                this.onLoading = Boolean.valueOf(false);
                if (getAppCompatActivity() != null) {
                    DialogHelper.Static.internetAccessError(getAppCompatActivity(), DialogHelper.Static.errorCode(new Throwable()));
                }
                this.mEmpty.setVisibility(View.GONE);
                this.mError.setVisibility(View.GONE);
                this.mOffline.setVisibility(View.VISIBLE);
                this.mOffline.findViewById(br.com.quarenex.sdk.R.id.layoutOffline).setVisibility(View.VISIBLE);
                final View view = this.mOffline.findViewById(R.id.imageRefreshOffline);
                view.setVisibility(View.VISIBLE);
                // Both intervals are 500 ms, so onFinish hides the refresh image about half a
                // second after it appears.
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        view.setVisibility(View.GONE);
                    }
                }.start();
                return;
            }
            // Clearing first leaves only the header row while the request is pending; setInit
            // resets paging so the next loadMore starts again from the listener's first page.
            this.mFeedCardAdapter.clear();
            this.mScrollListener.setInit();
            this.mSwipeRefreshLayout.setRefreshing(true);
            this.mOffline.setVisibility(View.GONE);
            this.mEmpty.setVisibility(View.GONE);
            this.mError.setVisibility(View.GONE);
            ClientAPI.getSocialProtocol().getProfileFromId(this.profileId, this.time, 0, new Callback<LinkedTreeMap>() {
                @Override
                public void failure(RetrofitError retrofitError) {
                    ProfileFragment.this.onLoading = Boolean.valueOf(false);
                    // Views are touched only while the fragment is attached. Failure shows the
                    // error layout and rebuilds the menu.
                    if (ProfileFragment.this.isAdded() || ProfileFragment.this.isVisible()) {
                        ProfileFragment.this.progressView.setVisibility(View.GONE);
                        ProfileFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                        ProfileFragment.this.mError.setVisibility(View.VISIBLE);
                        ProfileFragment.this.getAppCompatActivity().invalidateOptionsMenu();
                    }
                }

                @Override
                public void success(LinkedTreeMap data, Response response) {
                    ProfileFragment.this.onLoading = Boolean.valueOf(false);
                    if (ProfileFragment.this.isAdded() || ProfileFragment.this.isVisible()) {
                        ProfileFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                        // Connectivity is checked again here; if it dropped during the request,
                        // the offline layout is shown and the response is discarded.
                        if (!TNUtil.isOnline()) {
                            ProfileFragment.this.mOffline.setVisibility(View.VISIBLE);
                            return;
                        }
                        ProfileFragment.this.progressView.setVisibility(View.GONE);
                        boolean success = JsonUtil.getBoolean(data, "success", false);
                        List<LinkedTreeMap> items = JsonUtil.getList(data, "items");
                        if (!success || items == null) {
                            ProfileFragment.this.mError.setVisibility(View.VISIBLE);
                            return;
                        }
                        // From here on the header reads "profile" from the server response. If the
                        // response has no "profile" key, the header binding returns early and
                        // setTitle falls back to the local or generic title.
                        ProfileFragment.this.mData = data;
                        // A missing "t" stores 0, and loadMore then sends that value.
                        ProfileFragment.this.time = JsonUtil.getInt(data, "t", 0);
                        ProfileFragment.this.mFeedCardAdapter.addAll(items);
                        ProfileFragment.this.getAppCompatActivity().invalidateOptionsMenu();
                    }
                }
            });
        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_profile;
    }

    /**
     * Holds only the cards; the header is virtual at position 0, so card index equals adapter
     * position minus one.
     */
    private class FeedCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LinkedTreeMap> feedCardlist = new LinkedList();

        public FeedCardAdapter() {
            notifyDataSetChanged();
        }

        /**
         * notifyDataSetChanged rebinds every row, including the header, so setTitle runs again
         * after each page is added.
         */
        public void addAll(List<LinkedTreeMap> data) {
            this.feedCardlist.addAll(data);
            notifyDataSetChanged();
        }

        public void clear() {
            this.feedCardlist.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_HEADER) {
                // The title is refreshed on every header bind, even when mData has no profile to
                // render.
                ProfileFragment.this.setTitle();
                if (ProfileFragment.this.mData == null || !JsonUtil.hasKey(ProfileFragment.this.mData, "profile")) {
                    return;
                }
                LinkedTreeMap data = JsonUtil.getObject(ProfileFragment.this.mData, "profile");
                ProfileRenderer.render(ProfileFragment.this.getAppCompatActivity(), holder.itemView, data, false, true, false);
            }
            if (viewType == TYPE_CARD) {
                // Position 0 is the header, so cards are shifted by one.
                ((FeedCardViewHolder) holder).render(this.feedCardlist.get(position - 1));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only TYPE_CARD and TYPE_HEADER are produced by getItemViewType; any other value
            // would return a null holder.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_CARD) {
                holder = new FeedCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grid_profile_feed, parent, false));
            }
            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_profile_feed, parent, false));
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // The extra row is the header: 5 cards give 6 items, and an empty list still gives 1,
            // so the header always shows.
            return this.feedCardlist.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_CARD;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        public class FeedCardViewHolder extends RecyclerView.ViewHolder {
            public FeedCardViewHolder(View view) {
                super(view);
            }

            public void render(LinkedTreeMap data) {
                // Every card is drawn by FeedMealRenderer with the activity, this row's view, the
                // card map and fixed arguments.
                FeedMealRenderer.render(ProfileFragment.this.getAppCompatActivity(), this.itemView, data, true, 300, 0, "profile");
            }
        }
    }
}
