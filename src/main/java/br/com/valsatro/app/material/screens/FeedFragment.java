/*
 * Shows a social feed of meal cards in a RecyclerView, filled from a network API and from a cached
 * copy of the last reply, and starts a meal-photo flow from its floating button. Loading goes
 * through reload, which reads the saved filter and runs CarregaNovos to fetch the first page,
 * cache it and pass it to setContentFeed. EndlessRecyclerOnScrollListener adds older pages through
 * CarregaAntigos, using the server time from the last parse as its anchor. Both paths use
 * parseResponseToListCards and loadCardToRecycler, which share feedHashSet to drop repeated ids.
 * The photo flow loads a meal log through the presenter, then chains activity results through crop
 * and upload before routing to the meal detail screen.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.feed.EndlessRecyclerOnScrollListener;
import br.com.valsatro.app.activity.feed.FilterHelper;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.banner.BannerManager;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.renderers.AlertRenderer;
import br.com.valsatro.app.material.renderers.FeedMealRenderer;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.MealLogDetail;
import br.com.valsatro.app.material.screens.diary.MealResponse;
import br.com.valsatro.app.material.screens.diary.MealView;
import br.com.valsatro.app.material.screens.meal.DaggerMealComponent;
import br.com.valsatro.app.material.screens.meal.MealModule;
import br.com.valsatro.app.material.screens.meal.MealPresenter;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.LevelVisibility;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.CacheUtil;
import br.com.valsatro.app.util.Connectivity;
import br.com.valsatro.app.util.DateUtils;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.PhotoManagerUtil;
import br.com.valsatro.app.util.RateHelper;
import br.com.valsatro.app.util.SharedPreferenceFeedUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.ObservableRecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.internal.LinkedTreeMap;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Listens for connectivity changes through Connectivity and serves as the MealView of the injected
 * presenter, though only the picture and meal-log callbacks below do any work.
 */
public class FeedFragment extends ScreenFragment implements Connectivity.NetworkStateReceiverListener, MealView {

	/**
	 * Injected in onCreateView by the Dagger component before any other use; onDestroy releases
	 * it.
	 */
	@Inject
	public MealPresenter presenter;

	/**
	 * View types returned by getItemViewType: the envelope is fixed at row 0, the filter row at 1
	 * and the alert at 2 when one is set.
	 */
	private static final int TYPE_CARD = 1;
	private static final int TYPE_ALERT = 3;
	private static final int TYPE_FILTER_SHORTCUTS = 0;
	private static final int TYPE_ENVELOPE = 4;
	/**
	 * True until the first onResume, so the title and the interstitial are set up once per
	 * fragment instance.
	 */
	private boolean firstResume = true;
	/**
	 * Set by onBackPressed; the top-of-list scroll listener reloads once and then clears it.
	 */
	private boolean shouldReload;
	/**
	 * Highest adapter row bound so far, so an interstitial fires only when scrolling reaches a new
	 * row, not when it passes back over one.
	 */
	private int maxPosition;
	TextView seeNewText;

	/**
	 * Current interstitial; it is replaced by a newly loaded one each time it is shown and
	 * destroyed in onDestroy.
	 */
	private MoPubInterstitial moPubInterstitial;
	private long interstitialStartNumber;
	/**
	 * Read from remote config in loadRemoteConfigs; onBindViewHolder uses it as the modulus for
	 * interstitial rows.
	 */
	private long interstitialFrequencyNumber;
	/**
	 * Square banner placement from remote config: bindCard mounts a square wherever the list index
	 * minus the start number is a multiple of the frequency.
	 */
	private long squareStartNumber, squareFrequencyNumber;
	private boolean squareAlwaysReload;


	/**
	 * Binds the banner that offers new content; tapping it hides the banner and reloads the whole
	 * feed.
	 */
	private void bindTextViewSeeNew() {
		seeNewText = (TextView) rootView.findViewById(R.id.see_new);
		seeNewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				seeNewText.setVisibility(View.GONE);
				reload();
			}
		});
	}

	/**
	 * Loads the first interstitial and attaches the banner manager's listener. If the manager
	 * returns null there is no interstitial, and the null checks in onBindViewHolder and onDestroy
	 * then skip it.
	 */
	private void firstResume(){
		moPubInterstitial = bannerManager.loadInterstitial(getActivity());

		if(moPubInterstitial != null){
			bannerManager.setInterstitialListener(moPubInterstitial);
		}

	}

	/**
	 * Fills the list from the cached feed string so cards appear before the network reply arrives.
	 * The cache is read only when the FEED preference key holds a non-empty string. A cached reply
	 * whose success flag is false parses to null and shows the error snackbar. setupNativeAd
	 * attaches the adapter only after the cards are in.
	 */
	private void getFeedCache() {
		SharedPreferenceFeedUtil key = SharedPreferenceFeedUtil.FEED;
		if (!key.getString().equals("")) {
			String feedCached = CacheUtil.getStringCache(key);
			LinkedTreeMap feedData = JsonUtil.fromString(feedCached);
			LinkedList<LinkedTreeMap> cards = parseResponseToListCards(feedData);
			if (!isAdded() && !isVisible())
				return;

			if (cards == null) {
				Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.there_was_a_problem_try_again_later, Snackbar.LENGTH_SHORT).show();
				return;
			}
			loadCardToRecycler(cards);
			setupNativeAd();
		}

	}

	/**
	 * Restores mMealLog after recreation from the saved meal index, where -1 means nothing was
	 * saved. The log is looked up by the current date, not by any saved date.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		int mealIndex = -1;
		if(savedInstanceState != null) {
			mealIndex = savedInstanceState.getInt("mealIndex", -1);
			if (mealIndex > -1) {
				currentDate = new Date();
				mMealLog = MealLog.getByDateAndMeal(currentDate, Meal.valueOf(mealIndex));
			}
			mealIndex = savedInstanceState.getInt("mealIndex", -1);
		}
		Log.d("TN-PictureFlow", "onActivityCreated " + mealIndex);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("TN-PictureFlow", "onActivityResult " + requestCode);

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 13321) {
			reload();
		}

		// Update the card with the data returned from the details page
		if(requestCode == RESULT_DETAILS) {
			// The feed_data extra holds card JSON; updateItem swaps in the card with the same id
			// and ignores an id of 0.
			Log.d("TN-Result",data.getStringExtra("feed_data"));
			feedCardAdapter.updateItem(JsonUtil.fromString(data.getStringExtra("feed_data")));
		}

		Log.d("TN-PictureFlow", "has mealLog? " + (mMealLog != null));

		if(mMealLog == null){
			return;
		}

		// This branch, logged as the camera path, crops the file at pathPhotoManager into the meal
		// log's own image file. pathPhotoManager comes from onRequestPermissionsResult,
		// setPathPhotoManager or the saved state.
		if (requestCode == 22222) {
			Log.d("TN-PictureFlow", "Get From Camera...");
			Log.d("TN-PictureFlow", "Temporary image file not null? " + (pathPhotoManager != null));
			if (pathPhotoManager != null) {
				PhotoManagerUtil.crop(getActivity(), pathPhotoManager, mMealLog.getImageFile().getAbsolutePath(), 500, 600, true, 5, 6);
			}
		}else if (requestCode == 22223) {
			// Decodes the image behind the URI in the result intent, writes it to a new temporary
			// file and crops that file into the meal log's image file. An IOException from opening
			// or saving is rethrown unchecked.
			Uri imageUri = data.getData();
			try {
				ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(imageUri, "r");
				FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
				Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

				File f = PhotoManagerUtil.createTemporaryImage();
				PhotoManagerUtil.saveBitmapToFile(getActivity(), image, f);

				PhotoManagerUtil.crop(getActivity(), f.getAbsolutePath(), mMealLog.getImageFile().getAbsolutePath(), 500, 600, true, 5, 6);

				parcelFileDescriptor.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// After the crop result, the log is marked Public and uploaded with today's date in the
		// MySQL date format. loadingView stays visible until onPictureUpdated or
		// onPictureUpdateFailed hides it.
		if (requestCode == 69) {
			mMealLog.visibility = LevelVisibility.Public;
			String date = DateUtils.INSTANCE.formatToMySQLDate(currentDate);
			loadingView.setVisibility(View.VISIBLE);
			presenter.updatePicture(mMealLog.getImageName(), mMealLog.getImageFile(), mealLog, date, new FeedMealLogDetailCallback(this), new FeedPictureUpdateFailedCallback(this));
		}
	}

	/**
	 * Fetches one page of older cards in the background for the endless scroll, sending time from
	 * the last parsed reply as the paging anchor.
	 */
	private class CarregaAntigos extends AsyncTask<Object, Void, LinkedTreeMap> {

        private LinkedTreeMap getOldFeedCardByPage(int page, String filter, String sort, int min, int max, String period) {
			return ClientAPI.getSocialProtocol().getOldFeedCards(time, page, filter, sort, min, max, period);
		}

		@Override
		protected LinkedTreeMap doInBackground(Object... data) {
			try {
				return getOldFeedCardByPage(
						(Integer) data[0],
						String.valueOf(data[1]),
						String.valueOf(data[2]),
						Integer.parseInt(String.valueOf(data[3])),
						Integer.parseInt(String.valueOf(data[4])),
						String.valueOf(data[5])
				);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(LinkedTreeMap feedData) {
			super.onPostExecute(feedData);
			LinkedList<LinkedTreeMap> cards = parseResponseToListCards(feedData);

			if (cards == null || cards.isEmpty())
				return;

			Log.d("Feed", "carregando mais: " + cards.size());
			loadCardToRecycler(cards);
		}
	}

	/**
	 * Turns a feed reply into its list of card maps. As side effects it stores the server time,
	 * replaces the filter shortcuts and may set the alert. It returns null for a null reply or one
	 * whose success flag is missing or false, and an empty list when items is absent.
	 */
	private LinkedList<LinkedTreeMap> parseResponseToListCards(LinkedTreeMap response) {

		if (response == null)
			return null;

		LinkedList<LinkedTreeMap> out = new LinkedList<LinkedTreeMap>();
		if (JsonUtil.getBoolean(response, "success", false)) {

			// Kept for CarregaAntigos, which sends it with every older-page request; reload resets
			// it to 0 first.
			time = JsonUtil.getInt(response, "t", 0);

			feedCardAdapter.setFilterShortcuts(JsonUtil.getList(response, "filter_shortcuts"));

			if(response.containsKey("alert")) {
				// The alert is taken only while the adapter holds no cards, which is true right
				// after setContentFeed clears it, so older pages never replace an alert.
				if (feedCardAdapter.getList().size() == 0) {
					LinkedTreeMap alert = JsonUtil.getObject(response, "alert");
					if (alert != null) {
						int alertId = JsonUtil.getInt(alert, "id", 0);

                        // An alert with id 0, or one TNUtil already records as answered, is not
                        // shown.
                        if (alertId != 0 && !TNUtil.INSTANCE.existsAnswerId(alertId)) {
							feedCardAdapter.addAlert(alert);
						}
					}
				}
			}

			List<LinkedTreeMap> items = JsonUtil.getList(response, "items");
			if(items != null) {
				for (LinkedTreeMap item : items) {
					out.add(item);
				}
			}

			return out;

		} else {
			return null;
		}
	}


	/**
	 * Appends only the cards whose id is not yet in feedHashSet. A missing id reads as 0, so three
	 * cards without ids add only the first, and repeats across pages are skipped the same way.
	 * Each add notifies the whole adapter.
	 */
	private void loadCardToRecycler(LinkedList<LinkedTreeMap> cards) {
		for (LinkedTreeMap item : cards) {
			int id = JsonUtil.getInt(item, "id", 0);

			if (!feedHashSet.contains(id)) {
				feedHashSet.add(id);
				feedCardAdapter.add(item);
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(networkStateReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}

		if(moPubInterstitial != null){
			moPubInterstitial.destroy();
		}

		presenter.destroy();
		super.onDestroy();
	}

	private View emptyView;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The photo helper returns the temporary image path to use, and that path replaces
		// pathPhotoManager even when it is null.
		this.pathPhotoManager = PhotoManagerUtil.handleRequestPermissionsResult(getAppCompatActivity(), requestCode, permissions, grantResults);
	}

	/**
	 * Fetches the first page for the current filter fields, then caches the reply and shows it.
	 */
	private class CarregaNovos extends AsyncTask<String, Void, LinkedTreeMap> {

		/**
		 * Comma-joined answer ids from TNUtil's preferences, filled on the UI thread in
		 * onPreExecute and sent with the request.
		 */
		String answerIds = "";

		@Override
		protected LinkedTreeMap doInBackground(String... data) {
			try {
				Log.i("TN-Feed", "doInBackground" + filter + sort + min + max + period + answerIds);

				return ClientAPI.getSocialProtocol().getNewFeedCards(filter, sort, min, max, period, answerIds);
			} catch (Exception e) {
				if (isAdded() && isVisible()) {
					getActivity().runOnUiThread(() -> {
						if (getActivity() != null && isAdded()) {
							Toast.makeText(getActivity(), R.string.there_was_a_problem_try_again_later, Toast.LENGTH_SHORT).show();
						}
					});
				}

				return null;
			}
		}


		@Override
		protected void onCancelled(LinkedTreeMap feedData) {
			Log.i("TN-Feed", "onCancelled" + filter + sort + min + max + period + answerIds);
			super.onCancelled(feedData);
		}

		@Override
		protected void onPostExecute(LinkedTreeMap feedData) {
			super.onPostExecute(feedData);
			setRefreshing(false);
			Log.i("TN-Feed", "onPostExecute");

			if (feedData != null && !feedData.isEmpty()) {
				// A shallow copy, so blanking the shortcuts and the alert affects only the cached
				// string, and setContentFeed still finds them in feedData.
				LinkedTreeMap copy = new LinkedTreeMap();
				copy.putAll(feedData);
				copy.put("filter_shortcuts", null);
				copy.put("alert", null);

				String jsonFromString = JsonUtil.toString(copy);
				Log.d("FEEDC jsonFromString", jsonFromString);

				CacheUtil.saveStringCache(jsonFromString, SharedPreferenceFeedUtil.FEED);
			}

			setContentFeed(feedData);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emptyView.setVisibility(View.GONE);
			setRefreshing(true);
			
			scrollListener.setInit();
			feedHashSet.clear();
			answerIds = TextUtils.join(",", TNUtil.getSetAnswerPreferences().toArray());

			Log.i("TN-Feed", "onPreExecute");
		}

		@Override
		protected void onCancelled() {
			Log.i("TN-Feed", "onCancelled" + filter + sort + min + max + period + answerIds);
			super.onCancelled();
		}
	}

	/**
	 * Reloads from the first page using the filter saved in FilterHelper, then attaches the
	 * adapter. When offline it only stops the spinner and shows the offline snackbar, moving the
	 * fab up once. networkAvailable moves the fab back down when it dismisses the snackbar, so the
	 * two moves stay paired.
	 */
	private void reload() {
		if (Connectivity.statusConnection(getActivity())) {
			// Resets the paging anchor so the next parse sets a fresh server time.
			time = 0;

			sort = FilterHelper.getSort();
			filter = FilterHelper.getFilter();
			min = FilterHelper.getMin();
			max = FilterHelper.getMax();
			period = FilterHelper.getPeriod();
			new CarregaNovos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					filter, sort, min + "", max + "", period);
			setupNativeAd();

		} else {
			setRefreshing(false);
			if (!snackbarOffline.isShown()) {
				snackbarOffline.show();
				fab.moveUp(moveDistance);
			}
		}
	}

	/**
	 * Rebuilds the list from a new reply, or from the cached reply when the new one is null or
	 * empty. The adapter is cleared first, so with neither reply the list stays empty and no
	 * message shows. A reply with success false shows the error snackbar, and a successful reply
	 * with no items shows the empty view.
	 */
	private void setContentFeed(LinkedTreeMap feedData) {
		feedCardAdapter.clear();

		SharedPreferenceFeedUtil key = SharedPreferenceFeedUtil.FEED;

		LinkedTreeMap feedCached = null;
		if (!key.getString().equals("")) {
			String stringCache = CacheUtil.getStringCache(key);
			feedCached = JsonUtil.fromString(stringCache);
		}

		LinkedList<LinkedTreeMap> cards;
		if (feedData == null || feedData.isEmpty()) {
			if (feedCached != null) {
				cards = parseResponseToListCards(feedCached);
			}else{
				return;
			}
		} else {
			cards = parseResponseToListCards(feedData);
		}

		if (!isAdded() && !isVisible())
			return;

		if (cards == null) {
			Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.there_was_a_problem_try_again_later, Snackbar.LENGTH_SHORT).show();
			return;
		}
		if (cards.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}

		loadCardToRecycler(cards);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			((MainDrawerActivity) getActivity()).hideSellPointOnFreeFeatures();
			((MainDrawerActivity) getActivity()).setFeedToolbar(getString(R.string.toolbar_title_menu_label_social));
		}

		if (firstResume) {
			setTitle();
			firstResume();
			firstResume = false;
		}

		getActivity().registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Override
	public void onPause() {
		try {
			getActivity().unregisterReceiver(networkStateReceiver);
		} catch (IllegalArgumentException e) {
			// receiver was not registered
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if(adapter == null) {
			getAppCompatActivity().finish();
			return;
		}

		if (llm.findFirstVisibleItemPosition() != 0) {
			if (adapter.getItemCount() >= 5) {
				swipeRefreshLayout.setRefreshing(true);
				llm.scrollToPosition(4);
			}
			recyclerView.smoothScrollToPosition(0);
			shouldReload = true;
		} else {
			getAppCompatActivity().finish();
		}
	}

	@Override
	public void networkAvailable() {
		llm.findFirstVisibleItemPosition();

		if (snackbarOffline.isShown()) {
			snackbarOffline.dismiss();
			fab.moveDown(moveDistance);
		}
	}

	@Override
	public void networkUnavailable() {
		if (!snackbarOffline.isShown()) {
			snackbarOffline.show();
			fab.moveUp(moveDistance);
		}
	}

	/**
	 * Adapter whose rows are the ad envelope at 0, the filter row at 1, the alert at 2 when set,
	 * and the cards after that. listPositionMap and bindCard convert between list index and row.
	 */
	public class FeedCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LinkedList<LinkedTreeMap> list;
		private List<LinkedTreeMap> filterShortcuts;

		private LinkedTreeMap alert;

		public FeedCardAdapter() {
			list = new LinkedList<LinkedTreeMap>();
		}

		/**
		 * Maps a card's list index to its adapter row by skipping the two fixed rows and the
		 * alert. For example, index 0 is row 2, or row 3 with an alert.
		 */
		private int listPositionMap(int i){
			i++;
			i++;

			if (alert != null) {
				i++;
			}

			return i;
		}

		@Override
		public int getItemCount() {
			// One past the last card. With an empty list this is listPositionMap(0): 2 rows, or 3
			// with an alert, so the ad and filter rows still show when there are no cards.
			return listPositionMap(list.size());
		}

		public class StandardViewHolder extends RecyclerView.ViewHolder {
			public StandardViewHolder(View itemView) {
				super(itemView);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;

			if (viewType == TYPE_FILTER_SHORTCUTS) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_card_filter, viewGroup, false);
				viewHolder = new StandardViewHolder(view);
			}

			if (viewType == TYPE_ALERT) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_alert, viewGroup, false);
				viewHolder = new StandardViewHolder(view);
			}

			if (viewType == TYPE_CARD) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_card, viewGroup, false);
				viewHolder = new StandardViewHolder(view);
			}

			if (viewType == TYPE_ENVELOPE) {
				final View envelope = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_card_envelope, viewGroup, false);

				ViewBinder binder = new ViewBinder.Builder(R.layout.feed_card_envelope)
						.mainImageId(R.id.imgAdMainImage)
						.build();

				MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(binder);

				String adUnitId = getString(R.string.ad_unit_id_mopub_enveloping);
				MoPubNative mpn = new MoPubNative(getContext(), adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
					@Override
					public void onNativeLoad(NativeAd nativeAd) {
						nativeAd.renderAdView(envelope);
						nativeAd.prepare(envelope);

						View imgView = envelope.findViewById(R.id.imgAdMainImage);

						if (getActivity() != null) {
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							android.graphics.Point size = new android.graphics.Point();
							display.getSize(size);

							int width = size.x;

							// Makes the ad image half the screen width tall, for example 540 px on
							// a display 1080 px wide.
							imgView.getLayoutParams().height = width / 2;
							imgView.requestLayout();
						}
					}

					@Override
					public void onNativeFail(NativeErrorCode nativeErrorCode) {

					}
				});

				mpn.registerAdRenderer(renderer);

				if (BannerManager.showAds()) {
					mpn.makeRequest();
				}

				viewHolder = new StandardViewHolder(envelope);
			}

			return viewHolder;
		}

		@Override
		public int getItemViewType(int position) {
			if (position  == 0) {
				return TYPE_ENVELOPE;
			}

			if (position  == 1) {
				return TYPE_FILTER_SHORTCUTS;
			}

			if (position  == 2 && alert != null) {
				return TYPE_ALERT;
			}

			return TYPE_CARD;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

			// May show an interstitial before binding. This happens only for a row beyond any
			// bound before, above 0 and a multiple of the frequency; with frequency 10 that is
			// rows 10, 20 and 30, the first time each is reached. Showing consumes the ad, so a
			// new one is loaded and gets the listener. The envelope row gets no bind.
			if(i > maxPosition && i > 0 && i % interstitialFrequencyNumber == 0){
				if(moPubInterstitial != null && moPubInterstitial.isReady()){
					moPubInterstitial.show();
					moPubInterstitial = bannerManager.loadInterstitial(getActivity());
					if(moPubInterstitial != null){
						bannerManager.setInterstitialListener(moPubInterstitial);
					}
				}
			}

			maxPosition = Math.max(i, maxPosition);

			int type = getItemViewType(i);

			if (type == TYPE_FILTER_SHORTCUTS){
				bindFilterShortcutsCard(viewHolder, i);
			}

			if (type == TYPE_ALERT) {
				bindAlertCard(viewHolder, i);
			}

			if (type == TYPE_CARD) {
				bindCard(viewHolder, i);
			}
		}

		/**
		 * Returns the live list, not a copy; parseResponseToListCards reads its size to decide on
		 * the alert.
		 */
		public LinkedList<LinkedTreeMap> getList(){
			return list;
		}

		/**
		 * Each change redraws the whole list, since the alert and the cards share row numbering.
		 */
		public void add(LinkedTreeMap item) {
			list.add(item);
			notifyDataSetChanged();
		}

		public void addAlert(LinkedTreeMap alert) {
			this.alert = alert;
			notifyDataSetChanged();
		}

		
		public void clearAlert() {
			this.alert = null;
			notifyDataSetChanged();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void setFilterShortcuts(List<LinkedTreeMap> filterShortcuts) {
			this.filterShortcuts = filterShortcuts;
			notifyDataSetChanged();
		}

		public void bindCard(final RecyclerView.ViewHolder viewHolder, final int i) {
			// Reverses listPositionMap: row 5 is list index 3, or 2 with an alert. It renders the
			// meal card, then the profile when present, then decides the square banner slot.
			int position = i - 1 - 1;

			if(alert != null) {
				position = position - 1;
			}

			LinkedTreeMap item = list.get(position);

			if(item != null) {
				FeedMealRenderer.render(getAppCompatActivity(), viewHolder.itemView, item, true, 400, i, "item");
			}

			LinkedTreeMap profile = JsonUtil.getObject(item, "profile");

			if(profile != null ) {
				ProfileRenderer.render(getAppCompatActivity(), viewHolder.itemView, profile, true, true, false);
			}

			LinearLayout squareSlot = (LinearLayout) viewHolder.itemView.findViewById(R.id.square_slot);

			// Both branches run on every bind because holders are recycled and may still carry a
			// square from an earlier card. With start 2 and frequency 5, squares mount at indices
			// 2, 7 and 12.
			if((position-squareStartNumber) % squareFrequencyNumber == 0){
				Log.d("TN-Debug", "Mount Square");
				BannerManager.mountSquare(squareSlot);
			}else{
				Log.d("TN-Debug", "Unmount");
				BannerManager.unmount(squareSlot);
			}
		}

		/**
		 * Shows either the active filter description or the suggested shortcuts. The filter counts
		 * as active when it is non-null and differs from the default set: the filter string shown,
		 * sort 0, min 0, max 3000 and period all. The active filter's remove button resets the
		 * saved filter and reloads.
		 */
		public void bindFilterShortcutsCard(final RecyclerView.ViewHolder viewHolder, final int i) {
			View filterView = viewHolder.itemView.findViewById(R.id.active_filter_description_container);
			View shortcutsView = viewHolder.itemView.findViewById(R.id.filter_shortcuts_container);

			if(filter != null && !(filter.equals("1111111111111") && sort.equals("0") && min == 0 && max == 3000 && period.equals("all"))){
				// Neste caso não mostra mais Filtros Sugeridos; mostra somente o Filtrado Atualmente
				filterView.setVisibility(View.VISIBLE);
				shortcutsView.setVisibility(View.GONE);

				filterView.findViewById(R.id.remove_filter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FilterHelper.resetFilter();
						reload();
					}
				});

				TextView filterDescriptionTxt = filterView.findViewById(R.id.active_filter_descritpion);

				filterDescriptionTxt.setText(FilterHelper.getTextFromFilter(filter, sort, min, max, period));
			}else{
				// With no shortcuts from the server, the row keeps whatever visibility it had
				// before.
				if (filterShortcuts == null) {
					return;
				}

				filterView.setVisibility(View.GONE);
				shortcutsView.setVisibility(View.VISIBLE);

				LinearLayout filterShortcutsContainer = (LinearLayout) viewHolder.itemView.findViewById(R.id.filter_shortcuts);
				// Cleared before adding so a rebound holder does not stack the shortcut views
				// twice.
				filterShortcutsContainer.removeAllViews();

				for (final LinkedTreeMap shortcut : filterShortcuts) {
					LinearLayout itemShortCut = (LinearLayout) inflater.inflate(R.layout.text_filter_shortcuts, null);

					TextView shortCutFilter = (TextView) itemShortCut.findViewById(R.id.filter_shortcut_label);
					String title = (String) shortcut.get("title");
					if (title == null) {
						title = "";
					}
					shortCutFilter.setText(title);
					shortCutFilter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// A shortcut's params override only the keys they contain; min and max
							// count as present when they are not -1. Params holding only s change
							// the sort and keep the rest. The merged filter is saved, and reload
							// reads it back through FilterHelper.
							AnalyticsEvents.sendEvent("feed", "click_shortcut", JsonUtil.getString(shortcut, "titleScreen"));

							LinkedTreeMap params = JsonUtil.getObject(shortcut, "params");

							if(JsonUtil.getString(params, "f") != null){
								filter = JsonUtil.getString(params, "f");
							}

							if(JsonUtil.getString(params, "s") != null){
								sort = JsonUtil.getString(params, "s");
							}

							if(JsonUtil.getInt(params, "min", -1) != -1){
								min = JsonUtil.getInt(params, "min", 0);
							}

							if(JsonUtil.getInt(params, "max", -1) != -1){
								max = JsonUtil.getInt(params, "max", 3000);
							}

							if(JsonUtil.getString(params, "period") != null){					
								period = JsonUtil.getString(params, "period", "all");
							}

							FilterHelper.saveFilter(filter, sort, min, max, period);
							reload();
						}
					});
					filterShortcutsContainer.addView(itemShortCut);
				}
			}
		}

		public void bindAlertCard(final RecyclerView.ViewHolder viewHolder, final int i) {
			AlertRenderer.render(getAppCompatActivity(), viewHolder.itemView, alert, feedCardAdapter);
		}

		public void updateItem(LinkedTreeMap item) {
			// Replaces the first card with the same id and refreshes only its row. An id of 0, or
			// an id not in the list, changes nothing. A match at list index 1 with an alert
			// refreshes row 4.
			int id = JsonUtil.getInt(item, "id", 0);

			if(id == 0){
				return;
			}

			for(int i = 0; i < list.size(); i++){

				if(JsonUtil.getInt(list.get(i), "id", 0) == id){
					list.set(i, item);

					notifyItemChanged(listPositionMap(i));
					return;
				}
			}
		}
	}

	private int getTitleResource() {
		return R.string.dashboard_feed;
	}


	private void setTitle() {
		getActivity().setTitle(getTitleResource());
	}

	private void setRefreshing(final boolean refreshing) {
		// Posts the change to the refresh layout's queue, so calls from onCreateView and the
		// AsyncTask callbacks all apply on the UI thread in the order posted.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(refreshing);
			}
		});
	}

	private LayoutInflater inflater;
	private FeedCardAdapter feedCardAdapter;
	private View rootView, loadingView;
	/**
	 * Ids of cards already in the list; cleared at the start of each CarregaNovos run.
	 */
	private HashSet<Integer> feedHashSet;
	/**
	 * Current filter state. The defaults match the values bindFilterShortcutsCard treats as no
	 * filter, and reload overwrites them from FilterHelper.
	 */
	private String sort = "0", filter;
	private int min = 0, max = 3000;
	private String period = "all";
	/**
	 * Server time from the last parsed reply, used as the anchor for older pages.
	 */
	private long time;
    private EndlessRecyclerOnScrollListener scrollListener;
    private Connectivity networkStateReceiver;
    private ObservableRecyclerView recyclerView;
    ActionButton fab;
    private Snackbar snackbarOffline;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager llm;
    private Button buttonResetFilters;
    private BannerManager bannerManager;

    private String pathPhotoManager;

    /**
     * Meal log being photographed. openAddWizard sets it, or onActivityCreated restores it, and
     * the photo result steps and goToMealDetail require it.
     */
    private MealLog mMealLog;
    /**
     * Detail stored by onMealLogLoaded and sent with the picture upload.
     */
    private MealLogDetail mealLog = new MealLogDetail();
    private Date currentDate;

    public void setPathPhotoManager(String path) {
        this.pathPhotoManager = path;
    }
    
	/**
	 * Starts MainDrawerActivity with extras that name this fragment and mark the launch as
	 * internal.
	 */
	public static void open(AppCompatActivity activity) {
		Intent intent = new Intent(activity, MainDrawerActivity.class);
		intent.putExtra("fragment_key", "FeedFragment");
		intent.putExtra("internal_key", true);
		activity.startActivity(intent);
	}

	/**
	 * Saves the filter first so the new fragment's reload reads it through FilterHelper.
	 */
	public static void openWithFilter(AppCompatActivity activity, String filter, String sort,
									  int min, int max, String period) {
		FilterHelper.saveFilter(filter, sort, min, max, period);
		open(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("PHOTO", pathPhotoManager);
		int mealIndex = -1;
		if (mMealLog != null) {
			outState.putInt("mealIndex", mMealLog.meal.ordinal());
			mealIndex = mMealLog.meal.ordinal();
		}
		Log.d("TN-PictureFlow", "onSaveInstanceState" + mealIndex);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Order matters here. The presenter is injected first, and remote config and the banner
		// manager are ready before any row binds or onResume runs. The recycler view, its adapter
		// and the id set exist before getFeedCache and reload fill them.
		DaggerMealComponent.builder()
				.applicationComponent(ValsaTroApplication.component)
				.mealModule(new MealModule(this, ValsaTroApplication.context))
				.build()
				.inject(this);


		Analytics.INSTANCE.customEvent("Feed Viewed");

		if (getActivity() != null)
			((MainDrawerActivity) getActivity()).setFeedToolbar(getString(R.string.toolbar_title_menu_label_social));

		setHasOptionsMenu(true);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		loadRemoteConfigs();
		bannerManager = BannerManager.createInstance(ValsaTroApplication.context);

		this.inflater = inflater;

		rootView = inflater.inflate(R.layout.fragment_feed, null);

		bindTextViewSeeNew();

		fab = new ActionButton(getContext());
		fab.setImageResource(R.drawable.plus);

		if (savedInstanceState != null) {
			pathPhotoManager = savedInstanceState.getString("PHOTO");
		}

		// Built once; connectivity changes show and dismiss it, and it stays up until dismissed.
		snackbarOffline = Snackbar.make((CoordinatorLayout) rootView.findViewById(R.id.coordinator_feed),
				R.string.mensagem_feed_offline, Snackbar.LENGTH_INDEFINITE);


		emptyView = rootView.findViewById(R.id.empty);
		buttonResetFilters = rootView.findViewById(R.id.buttonResetFilters);

		buttonResetFilters.setOnClickListener((view) -> {
			FilterHelper.resetFilter();
			reload();

		});

		networkStateReceiver = new Connectivity();
		networkStateReceiver.addListener(this);

		setupSwipeRefresh();
		setupRecyclerView();
		setupFab();
		getFeedCache();
		reload();

		loadingView = rootView.findViewById(R.id.loadingView);

		return rootView;
	}

	/**
	 * Attaches the adapter after the cache load and on each reload. Until then onBackPressed finds
	 * no adapter and finishes the activity.
	 */
	private void setupNativeAd() {
		recyclerView.setAdapter(feedCardAdapter);
	}

	private void setupRecyclerView() {
		recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.cardList);
		recyclerView.setHasFixedSize(true);

		llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);
		feedCardAdapter = new FeedCardAdapter();
		feedHashSet = new HashSet<Integer>();

		setupScrollListener();
	}


	private void setupSwipeRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mSwipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.my_accent,
				R.color.my_primary_light,
				R.color.my_primary,
				R.color.my_primary_light);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
	}

	/**
	 * Distance the fab moves up when the offline snackbar appears and back down when it is
	 * dismissed.
	 */
	float moveDistance = 80;

	private void setupScrollListener() {
		// Requests the next older page whenever the endless listener asks; setInit in CarregaNovos
		// resets this listener at the start of each reload.
		scrollListener = new EndlessRecyclerOnScrollListener(llm) {
			@Override
			public void onLoadMore(int currentPage) {
				new CarregaAntigos().execute(currentPage, filter, sort, min, max, period);
			}
		};
		recyclerView.addOnScrollListener(scrollListener);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int d) {
				super.onScrollStateChanged(recyclerView, d);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// Hides the fab while scrolling down and shows it on any other scroll, including a
				// dy of 0.
				if (dy > 0) {
					// Scroll Down
					if (fab.isShown()) {
						fab.hide();
					}
				} else if (dy <= 0) {
					// Scroll Up
					if (!fab.isShown()) {
						fab.show();
					}

				}
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

				// Reloads once the first row is visible after onBackPressed scrolled up, then
				// clears the flag so later scrolls to the top do not reload again.
				if (layoutManager.findFirstVisibleItemPosition() == 0) {
					if(shouldReload){
						shouldReload = false;
						reload();
					}
				}

				super.onScrolled(rv, dx, dy);
			}
		});
	}

	/**
	 * Request codes; RESULT_DETAILS marks the detail screen's result that onActivityResult
	 * handles.
	 */
	public static final int RESULT_LOGIN = 11;
	public static final int RESULT_DETAILS = 12;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the first run, routes to follow_friends.
		if (TNUtil.isFirstTime()) {
			RouTN.route(getAppCompatActivity(), "follow_friends");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds two always-visible actions, people search and the filter screen; returning false
		// leaves the click unconsumed.
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem people = menu.add(R.string.people);
		people.setIcon(R.drawable.ic_search);
		people.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		people.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				ProfileSearchFragment.open(getAppCompatActivity());
				return false;
			}
		});

		MenuItem filter = menu.add(R.string.filter);
		filter.setIcon(R.drawable.toolbar_filter);
		filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				FeedFilterFragment.open(getAppCompatActivity());
				return false;
			}
		});
	}

	/**
	 * Uses the fab from the layout. Its click, made while the fragment is added, sends an
	 * analytics event and opens the meal dialog with this fragment.
	 */
	public void setupFab() {
		fab = (ActionButton) rootView.findViewById(R.id.fab);
		fab.setImageResource(R.drawable.plus);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    if (isAdded()) {
					AnalyticsEvents.sendEvent("feed", "click_fab");

					if (getActivity() != null)
						DialogHelper.Companion.callAllMealCustomDialog(getActivity(), FeedFragment.this);
				}
			}
		});
	}

    /**
     * Starts the photo flow for a meal. It looks up today's log for the meal index, shows
     * loadingView and asks the presenter for the meal log. onMealLogLoaded then continues with the
     * camera dialog, while onMealLogLoadFailed shows an error.
     */
    public void openAddWizard(int mealIndex) {
        currentDate = new Date();
        loadingView.setVisibility(View.VISIBLE);
        mMealLog = MealLog.getByDateAndMeal(currentDate, Meal.valueOf(mealIndex));
        presenter.getMealLog(DateUtils.INSTANCE.formatToMySQLDate(currentDate), mealIndex, new FeedMealLogLoadedCallback(this), new FeedMealLogLoadFailedCallback(this));
    }

    @Override
    public void createMealLog(@NotNull DiaryHomeModel diaryHomeModel) {
		//Nothing
    }

    // Presenter callbacks: picture upload finished
	public Unit onPictureUpdated(MealLogDetail mealLog){
        // Both upload callbacks do nothing when the activity is gone or finishing, and they return
        // null for Unit. A failed upload still goes on to the meal detail screen after its toast.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingView.setVisibility(View.GONE);
            goToMealDetail();
        }
        return null;
    }

	public Unit onPictureUpdateFailed(){
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingView.setVisibility(View.GONE);
            Toast.makeText(requireActivity(), R.string.error_loading_the_image, Toast.LENGTH_LONG).show();

			goToMealDetail();
        }
        return null;
    }

    // Presenter callbacks: meal log loaded before opening the camera dialog
	public Unit onMealLogLoaded(MealLogDetail mealLog) {
		// Stores the detail for the later upload and counts a meal for today through RateHelper
		// before opening the camera dialog.
		if (getActivity() != null && !getActivity().isFinishing()) {
			loadingView.setVisibility(View.GONE);
			this.mealLog = mealLog;
			RateHelper.incrementDaysMealNumber(getAppCompatActivity(), new Date());
			openMenuTakePicture();
		}
		return null;
	}

	public Unit onMealLogLoadFailed() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			loadingView.setVisibility(View.GONE);
			Toast.makeText(requireActivity(), R.string.error_default_msg, Toast.LENGTH_LONG).show();
		}
		return null;
	}

	/**
	 * Read once for each view creation, with the values remote config holds at that moment.
	 */
	private void loadRemoteConfigs() {
		FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		interstitialStartNumber = firebaseRemoteConfig.getLong("feed_interstitial_start_number");
		interstitialFrequencyNumber = firebaseRemoteConfig.getLong("feed_interstitial_frequency_number");
		squareStartNumber = firebaseRemoteConfig.getLong("feed_square_start_number");
		squareFrequencyNumber = firebaseRemoteConfig.getLong("feed_square_frequency_number");
		squareAlwaysReload = firebaseRemoteConfig.getBoolean("square_always_reload");
	}

	private void openMenuTakePicture() {
		DialogHelper.Companion.callFeedCustomCamDialog(getActivity(), this);
	}

	/**
	 * Deletes the temporary image and routes to the diary meal screen for currentDate; meal
	 * ordinal 2, for example, gives a route ending in /meal/2. It needs both currentDate and
	 * mMealLog to be set.
	 */
	private void goToMealDetail() {
		Bundle args = new Bundle();
		PhotoManagerUtil.deleteTemporaryImageFile(pathPhotoManager);
		Analytics.INSTANCE.addMealPicture();

		RouTN.route(getAppCompatActivity(), "diary/" + TNUtil.INSTANCE.dateFormatToParam(currentDate) + "/meal/" + mMealLog.meal.ordinal(), args);
	}
	@StringRes
	@Override
	protected int getScreenId() {
		return R.string.toolbar_title_menu_label_social;
	}

	/* MealView implementation, unused on this fragment */

	@Override
	public void displayImage(@NotNull String s) {
		//INOP
	}

	@Override
	public void setMealItem(@NotNull MealLogDetail mealLogDetail) {
		//INOP
	}

	@Override
	public void displayError(@NotNull Throwable t) {
		//INOP
	}

	@Override
	public void displayCopySuccess(@NotNull String s) {
		//INOP
	}

	@Override
	public void connectionFailedScreen() {
		//INOP
	}

	@Override
	public void updateMealLog(@NotNull MealResponse mealResponse) {
		//INOP
	}
}
