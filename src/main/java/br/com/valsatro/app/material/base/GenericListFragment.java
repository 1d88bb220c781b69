/*
 * Base fragment for a configurable pull-to-refresh list whose item layouts, renderers, texts, URLs
 * and search behaviour come from the host activity's intent extras. onCreateView reads those
 * extras, inflates the shared list layout and builds the RecyclerView with a GenericListAdapter
 * and an endless-scroll listener. onResume then triggers refreshPage, which clears the adapter and
 * fetches the first page over OkHttp. Response callbacks run off the main thread and reach the
 * views and the adapter only through runOnUiThread. Later pages come from loadMore and carry the
 * "t" value of the first page. When SEARCH_URL is given, a search action view feeds debounced
 * queries into changeUrl, which reloads the list from the new URL.
 */
package br.com.valsatro.app.material.base;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.activity.groups.AddNewGroupActivity;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.renderers.RendererMap;
import br.com.valsatro.app.material.screens.Notifications.NotificationsSettingsActivity;
import br.com.valsatro.app.material.screens.ProfileSearchFragment;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.ObservableRecyclerView;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply the concrete screen and may override readIntentExtras, setupRecyclerView,
 * refreshPage and loadMore. The fields below carry state between the lifecycle callbacks, the menu
 * listeners and the network callbacks.
 */
public abstract class GenericListFragment extends ScreenFragment {

    /**
     * Intent extra keys read by getIntentParams. Layout extras are integer resource ids. Render
     * extras are names passed to RendererMap.renderFromName. The empty and error texts go through
     * TNtextUtil before they are displayed.
     */
    public static final String TITLE = "titleScreen";
    public static final String URL = "webViewUrl";
    public static final String ITEM_LAYOUT = "layout";
    public static final String ITEM_RENDER = "render";
    public static final String SEARCH_URL = "search_url";
    public static final String SEARCH_ITEM_LAYOUT = "layout_search";
    public static final String SEARCH_HINT_TEXT = "search_hint";
    public static final String MENU_LAYOUT = "layout_menu";
    public static final String SEARCH_START_OPENED = "search_opened";
    public static final String EMPTY_TEXT = "text_empty";
    public static final String ERROR_TEXT = "text_error";
    public static final String SEARCH_EMPTY_TEXT = "text_empty_search";
    public static final String PAGINATE = "paginate";

    public static final String HEADER_LAYOUT = "header";
    public static final String FOOTER_LAYOUT = "footer";
    public static final String HEADER_RENDER = "render_header";
    public static final String FOOTER_RENDER = "render_footer";
    public static final String FOOTER_STICKY_LAYOUT = "sticky_footer";
    public static final String FOOTER_STICKY_RENDER = "render_sticky_footer";
    public static final String FOOTER_STICKY_CONTENT = "content_sticky_footer";

    /**
     * PRELOAD holds a JSON string that is parsed into data, so the header and footer renderers
     * have a map before the first response arrives.
     */
    public static final String PRELOAD = "preload";
    public static final String CONTEXT = "context";

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ObservableRecyclerView recyclerView;
    protected GenericListAdapter adapter;
    protected EndlessRecyclerOnScrollListener scrollListener;
    /**
     * When false, the scroll listener still fires but loadMore is skipped, so only the first page
     * is shown. It is set from the PAGINATE extra.
     */
    protected boolean paginate = true;

    private View mEmptyView;
    private View mEmptySearchView;
    private View mErrorView;
    private TextView mEmptyTextView;
    private TextView mEmptySearchTextView;
    private TextView mErrorTextView;
    private RelativeLayout mStickyFooter;
    private String mEmptyText;
    private String mErrorText;
    private String mEmptySearchText;
    private View mOfflineView;
    private View mView;

    private String url;
    /**
     * Every renderFromName call receives this as its context argument. It holds the last 200
     * first-page response and is assigned on the network callback thread.
     */
    private LinkedTreeMap context;
    /**
     * The map given to the header and footer renderers. It starts as the PRELOAD extra, then
     * becomes the latest first-page response whose success is true and whose results list is
     * non-null.
     */
    private LinkedTreeMap data;
    private LinkedTreeMap contentStickyFooter;

    /**
     * The "t" field of the last non-empty first page, echoed as the t query parameter on every
     * loadMore request. It stays 0 until such a page arrives.
     */
    private long time;
    protected int itemLayoutId;
    private String rendererKey;
    private int layoutSearch;
    private int layoutMenu;
    String searchUrl;
    private String mSearchHintText;
    private boolean hasSearch;
    /**
     * isInitialized becomes true once refreshPage passes its online check. isRefreshing is true
     * from then until the first-page response or failure arrives, and while it is set, changeUrl
     * and onResume start no new load.
     */
    private boolean isInitialized;
    private boolean isRefreshing;

    private boolean isSearching;
    private boolean startSearchOpened;

    protected int headerLayoutId;
    protected int footerLayoutId;
    private int stickyFooterId;

    private String rendererHeaderKey;
    private String rendererFooterKey;
    private String rendererStickyFooterKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets this fragment contribute the custom and search menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);

        // Must run before setupRecyclerView and setStickyFooter, because the adapter is built from
        // the layout ids and the footer from the sticky-footer extras read here.
        getIntentParams();

        // Both field pairs are looked up from the same ids, so the empty-search case reuses the
        // empty view and only its text is swapped.
        mView = inflater.inflate(R.layout.fragment_generic_list, null);
        mEmptyView = mView.findViewById(R.id.empty);
        mEmptyTextView = (TextView) mView.findViewById(R.id.text_empty);
        mEmptySearchView = mView.findViewById(R.id.empty);
        mEmptySearchTextView = (TextView) mView.findViewById(R.id.text_empty);
        mErrorView = mView.findViewById(R.id.error_layout);
        mErrorTextView = (TextView) mView.findViewById(R.id.text_error);
        mOfflineView = mView.findViewById(R.id.root_offline_layout);

        // The refresh icon on the offline layout retries the load through refreshPage.
        ImageView imageRefresh = mOfflineView.findViewById(br.com.quarenex.sdk.R.id.imageRefreshOffline);
        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshPage();
            }
        });

        setupRecyclerView(mView);
        setStickyFooter(inflater);

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Cleared first so that repeated menu creation does not stack items from earlier
        // inflations.
        menu.clear();

        // A custom menu takes precedence over the stock search menu. When hasSearch is set it must
        // itself contain R.id.item_search, because the block below looks that item up without a
        // null check. The add-group item starts hidden and is shown only while search is expanded.
        if (layoutMenu != 0) {
            inflater.inflate(layoutMenu, menu);
            if (menu.findItem(R.id.item_add_group) != null) {
                menu.findItem(R.id.item_add_group).setVisible(false);
            }
        } else if (hasSearch) {
            inflater.inflate(R.menu.menu_search, menu);
        }

        Activity activity = getActivity();
        if (hasSearch) {
            // Ties the search view to the activity's searchable configuration through
            // SearchManager, then styles its text box with white text and the app font.
            SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
            final MenuItem searchItem = menu.findItem(R.id.item_search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setQueryHint(mSearchHintText);

            SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setHintTextColor(Color.WHITE);

            int fontGothanMedium = R.font.poppins_regular;
            Typeface typeface = Typeface.create(ResourcesCompat.getFont(getContext(), fontGothanMedium), Typeface.NORMAL);
            searchTextView.setTypeface(typeface);

            // This expansion happens before the expand listener below is registered, so it keeps
            // the item-layout adapter rather than swapping to the search one.
            if (startSearchOpened) {
                searchItem.expandActionView();
            }
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Opening search swaps in a fresh adapter with the search item layout and no
                    // header or footer. The old items are dropped, and the next search load fills
                    // the new adapter.
                    adapter = new GenericListAdapter(layoutSearch, 0, 0);
                    recyclerView.setAdapter(adapter);
                    if (menu.findItem(R.id.item_add_group) != null) {
                        menu.findItem(R.id.item_add_group).setVisible(true);
                        menu.findItem(R.id.item_add_group).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    Activity activity = getActivity();
                    // Closing search restores the normal item layout, still without a header or
                    // footer, and reloads the URL the activity was started with.
                    adapter = new GenericListAdapter(itemLayoutId, 0, 0);
                    recyclerView.setAdapter(adapter);
                    if (menu.findItem(R.id.item_add_group) != null) {
                        menu.findItem(R.id.item_add_group).setVisible(false);
                    }
                    // The reload goes through changeUrl, so it is skipped while a search load is
                    // still running.
                    changeUrl(activity.getIntent().getStringExtra(URL));

                    // For a ProfileSearchFragment, collapsing the search also finishes the host
                    // activity.
                    if (GenericListFragment.this instanceof ProfileSearchFragment)
                        activity.finish();
                    return true;
                }
            });
            // Typed text reaches changeUrl through SearchQueryListener.
            searchView.setOnQueryTextListener(new SearchQueryListener(this));
        }
    }

    /**
     * Entry point for loading a different list. The URL is stored even while a load is running,
     * but then no new load starts, so the list keeps the older response until the next refresh.
     */
    public void changeUrl(String url) {
        this.url = url;
        if (!isRefreshing) {
            refreshPage();
        }
    }

    /**
     * Posted to the SwipeRefreshLayout so that it can be called from OkHttp callback threads as
     * well as from the main thread.
     */
    private void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Needs mView to be set and the intent to be read; without a sticky layout id it does nothing.
     * The footer is rendered once, with the FOOTER_STICKY_CONTENT map and whatever context holds
     * at that moment, and is not re-rendered after loads.
     */
    private void setStickyFooter(LayoutInflater inflater) {
        if (stickyFooterId == 0) {
            return;
        }
        mStickyFooter = mView.findViewById(R.id.sticky_footer);
        View footer = inflater.inflate(stickyFooterId, null);
        mStickyFooter.addView(footer);
        if (rendererStickyFooterKey != null) {
            RendererMap.renderFromName(rendererStickyFooterKey, getAppCompatActivity(), footer, contentStickyFooter, context);
        }
    }

    /**
     * Hook for subclasses. It is called before any of the base extras are read.
     */
    protected void readIntentExtras(Intent extras) {
    }

    /**
     * A missing title, URL or item layout is only logged. The other extras are optional and leave
     * their fields at their defaults: 0, null, or true for paginate.
     */
    protected void getIntentParams() {
        Intent intent = getActivity().getIntent();
        readIntentExtras(intent);
        if (!intent.hasExtra(TITLE)) {
            Log.e("TN-Debug", "List activity must have '" + TITLE + "' extra");
        } else {
            getActivity().setTitle(intent.getStringExtra(TITLE));
        }
        if (!intent.hasExtra(URL)) {
            Log.e("TN-Debug", "List activity must have '" + URL + "' extra");
        } else {
            url = intent.getStringExtra(URL);
        }
        if (!intent.hasExtra(ITEM_LAYOUT)) {
            Log.e("TN-Debug", "List activity must have '" + ITEM_LAYOUT + "' extra");
        } else {
            itemLayoutId = intent.getIntExtra(ITEM_LAYOUT, 0);
        }
        if (intent.hasExtra(ITEM_RENDER)) {
            rendererKey = intent.getStringExtra(ITEM_RENDER);
        }
        if (intent.hasExtra(EMPTY_TEXT)) {
            mEmptyText = intent.getStringExtra(EMPTY_TEXT);
        }
        if (intent.hasExtra(ERROR_TEXT)) {
            mErrorText = intent.getStringExtra(ERROR_TEXT);
        }
        // A search layout of 0 falls back to the normal item layout, so search results reuse the
        // list's row layout.
        if (intent.hasExtra(SEARCH_ITEM_LAYOUT)) {
            layoutSearch = intent.getIntExtra(SEARCH_ITEM_LAYOUT, 0);
            if (layoutSearch == 0 && itemLayoutId != 0) {
                layoutSearch = itemLayoutId;
            }
        }
        if (intent.hasExtra(SEARCH_EMPTY_TEXT)) {
            mEmptySearchText = intent.getStringExtra(SEARCH_EMPTY_TEXT);
        }
        if (intent.hasExtra(MENU_LAYOUT)) {
            layoutMenu = intent.getIntExtra(MENU_LAYOUT, 0);
        }
        // A search URL is what enables search. SearchQueryListener appends the encoded query text
        // to it.
        if (intent.hasExtra(SEARCH_URL)) {
            searchUrl = intent.getStringExtra(SEARCH_URL);
            hasSearch = true;
        }
        if (intent.hasExtra(SEARCH_START_OPENED)) {
            startSearchOpened = intent.hasExtra(SEARCH_START_OPENED);
        }
        // Without a hint extra, the search box shows the app's default search string resource.
        if (intent.hasExtra(SEARCH_HINT_TEXT)) {
            mSearchHintText = intent.getStringExtra(SEARCH_HINT_TEXT);
        } else {
            mSearchHintText = getActivity().getString(R.string.search___);
        }
        // Read only when the extra is present, so paginate stays true unless the extra says
        // otherwise.
        if (intent.hasExtra(PAGINATE)) {
            paginate = intent.getBooleanExtra(PAGINATE, false);
        }

        if (intent.hasExtra(HEADER_LAYOUT)) {
            headerLayoutId = intent.getIntExtra(HEADER_LAYOUT, 0);
        }
        if (intent.hasExtra(HEADER_RENDER)) {
            rendererHeaderKey = intent.getStringExtra(HEADER_RENDER);
        }
        if (intent.hasExtra(FOOTER_LAYOUT)) {
            footerLayoutId = intent.getIntExtra(FOOTER_LAYOUT, 0);
        }
        if (intent.hasExtra(FOOTER_RENDER)) {
            rendererFooterKey = intent.getStringExtra(FOOTER_RENDER);
        }
        if (intent.hasExtra(FOOTER_STICKY_LAYOUT)) {
            stickyFooterId = intent.getIntExtra(FOOTER_STICKY_LAYOUT, 0);
        }
        if (intent.hasExtra(FOOTER_STICKY_RENDER)) {
            rendererStickyFooterKey = intent.getStringExtra(FOOTER_STICKY_RENDER);
        }
        if (intent.hasExtra(FOOTER_STICKY_CONTENT)) {
            // The JSON string is parsed into a LinkedTreeMap through JsonUtil, and the same is
            // done for PRELOAD below.
            contentStickyFooter = JsonUtil.fromString(intent.getStringExtra(FOOTER_STICKY_CONTENT));
        }
        if (intent.hasExtra(PRELOAD)) {
            data = JsonUtil.fromString(intent.getStringExtra(PRELOAD));
        }
    }

    /**
     * Called by the scroll listener with a page number; it appends that page to the adapter.
     * Example: url ".../list", time 42 and page 2 give ".../list?t=42&p=2". A failure or a success
     * value of false shows a toast. A non-200 code or an empty body is ignored without any
     * message.
     */
    protected void loadMore(int currentPage) {
        // Group, notification and profile lists are served by the social API
        if (url.contains("groups") || url.contains("notifications") || url.contains("profile")) {
            ClientAPI.getUrlSocial(url + "?t=" + time + "&p=" + currentPage, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.error_retrieving_results_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        // The body is read on the callback thread before switching to the UI
                        // thread, because reading an OkHttp response body blocks.
                        final LinkedTreeMap result = JsonUtil.fromString(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A page is appended only when the code is 200 and the body parsed
                                // to a non-empty map.
                                if (response.code() == 200 && result != null && result.size() > 0) {
                                    boolean ok = JsonUtil.getBoolean(result, "success", false);
                                    List<LinkedTreeMap> results = JsonUtil.getList(result, "results");
                                    if (!ok) {
                                        Toast.makeText(getActivity(), R.string.error_retrieving_results_try_again, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    adapter.addAll(results);
                                }
                            }
                        });
                    } else {
                        // When the fragment has left its activity, the body is closed unread so
                        // that the connection is released.
                        response.body().close();
                    }
                }
            });
        } else {
            // Same handling as the branch above, but through ClientAPI.getUrlNutri.
            ClientAPI.getUrlNutri(url + "?t=" + time + "&p=" + currentPage, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.error_retrieving_results_try_again, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        final LinkedTreeMap result = JsonUtil.fromString(response.body().string());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.code() == 200 && result != null && result.size() > 0) {
                                    boolean ok = JsonUtil.getBoolean(result, "success", false);
                                    List<LinkedTreeMap> results = JsonUtil.getList(result, "results");
                                    if (!ok) {
                                        Toast.makeText(getActivity(), R.string.error_retrieving_results_try_again, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    adapter.addAll(results);
                                }
                            }
                        });
                    } else {
                        response.body().close();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_notifications:
                Intent notificationsSettingsIntent = new Intent(getActivity(), NotificationsSettingsActivity.class);
                startActivity(notificationsSettingsIntent);
                return true;
            case R.id.item_add_group:
                // When the add-group screen returns RESULT_OK, onActivityResult reloads the list.
                startActivityForResult(new Intent(getActivity(), AddNewGroupActivity.class), 5134);
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The texts are reapplied on each resume. This also undoes the empty-search text that
     * refreshPage may have put into the shared empty TextView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mErrorText != null) {
            mErrorTextView.setText(TNtextUtil.Companion.setTNText(mErrorText));
        }
        if (mEmptyText != null) {
            mEmptyTextView.setText(TNtextUtil.Companion.setTNText(mEmptyText));
        }

        // The first resume loads the URL. Every later resume reloads, unless a load is still
        // running.
        if (!isInitialized && !isRefreshing) {
            changeUrl(url);
        } else if (!isRefreshing) {
            refreshPage();
        }
    }

    /**
     * Any RESULT_OK from a started screen reloads the current URL, unless a load is already
     * running.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (url != null && !url.isEmpty()) {
                changeUrl(url);
            }
        }
    }

    /**
     * Clears the list, fetches the first page of url, and then shows the items, the empty view or
     * the error view. It requires setupRecyclerView to have run, since it uses adapter and
     * scrollListener.
     */
    protected void refreshPage() {

        // When offline, the offline layout is shown with a 500 ms ripple, the spinner stops and no
        // flag changes. isInitialized therefore stays false, and the next onResume tries changeUrl
        // again.
        if (!TNUtil.INSTANCE.isOnline()) {
            mOfflineView.findViewById(br.com.quarenex.sdk.R.id.layoutOffline).setVisibility(View.VISIBLE);
            mOfflineView.findViewById(R.id.waterRipple).setVisibility(View.VISIBLE);
            setRefreshing(false);
            // Hides the ripple after 500 ms. Only onFinish matters, because the tick interval
            // equals the whole duration.
            new CountDownTimer(500, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    mOfflineView.findViewById(R.id.waterRipple).setVisibility(View.GONE);
                }
            }.start();
            return;
        }

        // The flags are set before the request, so changeUrl and onResume skip new loads until a
        // callback clears isRefreshing.
        isRefreshing = true;
        isInitialized = true;
        isSearching = false;
        adapter.clear();
        scrollListener.setInit();
        mOfflineView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mEmptySearchView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        setRefreshing(true);

        Log.d("GenericList", "Loading webViewUrl: " + url);

        // Uses the same URL test as loadMore, so a list uses the social client for both its first
        // page and its later pages.
        if (url.contains("groups") || url.contains("notifications") || url.contains("profile")) {
            ClientAPI.getUrlSocial(url, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mErrorView.setVisibility(View.VISIBLE);
                                setRefreshing(false);
                                isRefreshing = false;
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        // The spinner and the flag are reset on the callback thread for any
                        // response, before the status is checked.
                        setRefreshing(false);
                        isRefreshing = false;
                        // A 404 is treated as an empty list and any other non-200 code as an
                        // error. In both cases the body is still read and parsed below, but it is
                        // not shown.
                        if (response.code() == 404) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (response.code() != 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mErrorView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        final LinkedTreeMap result = JsonUtil.fromString(response.body().string());
                        if (response.code() == 200) {
                            // Stored for every 200 response, before the success check that runs on
                            // the UI thread.
                            context = result;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty map leaves the list empty, with neither the
                                    // empty view nor the error view shown.
                                    if (result != null && result.size() > 0) {
                                        boolean ok = JsonUtil.getBoolean(result, "success", false);
                                        List<LinkedTreeMap> results = JsonUtil.getList(result, "results");
                                        if (!ok || results == null) {
                                            mErrorView.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        // Set even when the results list is empty, so the header
                                        // and footer renderers see this response.
                                        data = result;
                                        if (results.isEmpty()) {
                                            mEmptyView.setVisibility(View.VISIBLE);
                                            // When the current URL starts with searchUrl, the
                                            // shared empty TextView shows the search empty text
                                            // instead. Example: searchUrl ".../search?q=" and url
                                            // ".../search?q=rice".
                                            if (url != null && searchUrl != null && url.startsWith(searchUrl) && isInitialized) {
                                                if (mEmptySearchText != null) {
                                                    mEmptyTextView.setText(TNtextUtil.Companion.setTNText(mEmptySearchText));
                                                }
                                            }
                                            return;
                                        }
                                        // Only a non-empty first page updates time, and a missing
                                        // "t" field gives 0.
                                        time = JsonUtil.getInt(result, "t", 0);
                                        adapter.addAll(results);
                                    }
                                }
                            });
                        }
                    } else {
                        // Closed unread when the fragment has left its activity, so that the
                        // connection is released.
                        response.body().close();
                    }
                }
            });
        } else {
            // Same handling as the social branch, but through ClientAPI.getUrl.
            ClientAPI.getUrl(url, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mErrorView.setVisibility(View.VISIBLE);
                                setRefreshing(false);
                                isRefreshing = false;
                            }
                        });
                    }
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    final Activity activity = getActivity();
                    if (activity != null && isAdded()) {
                        setRefreshing(false);
                        isRefreshing = false;
                        if (response.code() == 404) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (response.code() != 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mErrorView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        final LinkedTreeMap result = JsonUtil.fromString(response.body().string());
                        if (response.code() == 200) {
                            context = result;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null && result.size() > 0) {
                                        boolean ok = JsonUtil.getBoolean(result, "success", false);
                                        List<LinkedTreeMap> results = JsonUtil.getList(result, "results");
                                        if (!ok || results == null) {
                                            mErrorView.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        data = result;
                                        if (results.isEmpty()) {
                                            mEmptyView.setVisibility(View.VISIBLE);
                                            if (url != null && searchUrl != null && url.startsWith(searchUrl) && isInitialized) {
                                                if (mEmptySearchText != null) {
                                                    mEmptyTextView.setText(TNtextUtil.Companion.setTNText(mEmptySearchText));
                                                }

                                            }
                                            return;
                                        }
                                        time = JsonUtil.getInt(result, "t", 0);
                                        adapter.addAll(results);
                                    }
                                }
                            });
                        }
                    } else {
                        response.body().close();
                    }
                }
            });
        }
    }

    /* recycler view */
    protected View setupRecyclerView(View view) {
        // Builds the swipe-to-refresh wrapper, the vertical list, the adapter and the
        // endless-scroll listener. It is called from onCreateView after the intent has been read.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.my_accent, R.color.my_primary_light,
                R.color.my_primary, R.color.my_primary_light);

        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.cardList);

        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // This first adapter is the only one built with header and footer layouts. The adapters
        // created when search expands or collapses pass 0 for both.
        adapter = new GenericListAdapter(itemLayoutId, headerLayoutId, footerLayoutId);

        recyclerView.setAdapter(adapter);

        // Pull-to-refresh calls refreshPage directly, without the isRefreshing check that
        // changeUrl applies.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });

        // The paginate flag is checked at call time, so changing it later takes effect on the next
        // scroll.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (paginate) {
                    loadMore(currentPage);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    /**
     * Adapter over a list of JSON maps, with an optional header row at position 0 and an optional
     * footer row at the end. Each of these rows exists only when its layout id is non-zero.
     * RendererMap draws every row using the fragment's renderer keys, data and context.
     */
    public class GenericListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LinkedTreeMap> list;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private int mItemLayoutId;
        private int mHeaderLayoutId;
        private int mFooterLayoutId;
        private int lastKnownItem;

        /**
         * A header or footer id of 0 means the adapter has no such row.
         */
        public GenericListAdapter(int itemLayoutId, int headerLayoutId, int footerLayoutId) {
            list = new LinkedList<>();
            mItemLayoutId = itemLayoutId;
            mHeaderLayoutId = headerLayoutId;
            mFooterLayoutId = footerLayoutId;
            notifyDataSetChanged();
            lastKnownItem = 0;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(mHeaderLayoutId, parent, false));
            } else if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(mFooterLayoutId, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(mItemLayoutId, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Header and footer detection reads this adapter's own layout ids, and so does
            // getItemCount.
            if (mHeaderLayoutId != 0 && position == 0) {
                RendererMap.renderFromName(rendererHeaderKey, (AppCompatActivity) getActivity(),
                        holder.itemView, data, context);
                return;
            } else if (mFooterLayoutId != 0 && position == getItemCount() - 1) {
                RendererMap.renderFromName(rendererFooterKey, (AppCompatActivity) getActivity(),
                        holder.itemView, data, context);
                return;
            }

            // Example: with a header, a footer and three items, positions 1 to 3 read list entries
            // 0 to 2, and each item renderer gets its own map as data.
            RendererMap.renderFromName(rendererKey, (AppCompatActivity) getActivity(),
                    holder.itemView, list.get(mappedItemPosition(position)), context);
        }

        /**
         * Subtracts the header row when it is present. The footer needs no correction because it
         * sits after all the items.
         */
        private int mappedItemPosition(int position) {
            return (mHeaderLayoutId != 0) ? position - 1 : position;
        }

        /**
         * Counts the items plus one for each non-zero header or footer id. Three items with both
         * give 5, covering positions 0 to 4.
         */
        @Override
        public int getItemCount() {

            int len = list.size();
            if (mHeaderLayoutId != 0) {
                len++;
            }
            if (mFooterLayoutId != 0) {
                len++;
            }
            return len;
        }

        /**
         * Must agree with onBindViewHolder: the header is at 0 and the footer at getItemCount() -
         * 1. Example: with a header, a footer and no items, position 0 is the header and position
         * 1 is the footer.
         */
        @Override
        public int getItemViewType(int position) {

            if (mHeaderLayoutId != 0 && position == 0) {
                return TYPE_HEADER;
            } else if (mFooterLayoutId != 0 && position == getItemCount() - 1) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Appends the results and redraws everything through notifyDataSetChanged. It is used both
         * for the first page and for loadMore pages.
         */
        public void addAll(List<LinkedTreeMap> results) {
            list.addAll(results);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            lastKnownItem = 0;
            notifyDataSetChanged();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);

            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }

    }
}
