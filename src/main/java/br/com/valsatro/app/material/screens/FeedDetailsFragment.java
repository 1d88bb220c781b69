/*
 * Shows one meal post from the social feed: the author's profile, the post card, the foods with
 * per-food and total nutrients, a likes line and the comment child fragments. onCreateView reads a
 * feed hash and optional cached card JSON from the host activity's intent, renders whatever cached
 * data exists, then asks the social API for fresh details. The reply replaces mData, meal and
 * foods and re-renders every section on the UI thread. mData is shared by all renderers and by the
 * options menu, and each change is handed back to the caller as the activity result under
 * PARAM_CARD_DATA.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.feed.CommentFragment;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.renderers.FeedMealRenderer;
import br.com.valsatro.app.material.renderers.ProfileRenderer;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.Nutrients;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedDetailsFragment extends ScreenFragment {

	private View mView;
	private String mFeedHash;
	/**
	 * Untyped Gson map of the feed item; null until the intent carries card data or the request
	 * succeeds, and the populate methods return early while it is null.
	 */
	private LinkedTreeMap mData;
	private LayoutInflater mInflater;
	/**
	 * Set only from the server reply, so the food list stays hidden until a request succeeds.
	 */
	private List<LinkedTreeMap> foods;
	public static final String DETAILS_POSITION_COMMENT = "details_position_comment";
	public static final String PARAM_FEED_HASH = "feed_hash";
	public static final String PARAM_CARD_DATA = "feed_data";
	public static final String PARAM_DETAILS_POSITION = "details_position";
	public static final String PARAM_KEYBOARD_OPENED = "keyboard_opened";

	private String mDetailsPosition;
	/**
	 * Stays false unless the intent carries PARAM_KEYBOARD_OPENED; it is passed on to the comment
	 * fragment.
	 */
	private boolean mKeyboardOpened;

	/**
	 * Derived from the item's integer meal field; null until a reply arrives, which the diary menu
	 * item checks.
	 */
	private Meal meal;

	/**
	 * The hash comes from PARAM_FEED_HASH first, otherwise from the feedHash key of the card JSON,
	 * and malformed card JSON leaves it null.
	 */
	private void getIntentParams() {
		//Checa se o Intent contadu do Fragment existe e se possui feedHash
		if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getStringExtra(PARAM_FEED_HASH) != null) {
			mFeedHash = getActivity().getIntent().getStringExtra(PARAM_FEED_HASH);
		}
		// Verifica se o Intent contado do Fragment existe e se possui feed_data
		else if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getStringExtra(PARAM_CARD_DATA) != null) {
			try {
				JSONObject data = new JSONObject(getActivity().getIntent().getStringExtra(PARAM_CARD_DATA));
				mFeedHash = data.getString("feedHash");
			} catch (JSONException e) {
				mFeedHash = null;
			}
		} else {
			mFeedHash = null;
		}

		//Verifica se parâmetro correto do tipo de detalhe do Feed for válido
		if (getActivity().getIntent().hasExtra(PARAM_DETAILS_POSITION)) {
			mDetailsPosition = getActivity().getIntent().getStringExtra(PARAM_DETAILS_POSITION);
		}

		//Verifica o parâmetro correto do teclado
		if (getActivity().getIntent().hasExtra(PARAM_KEYBOARD_OPENED)) {
			mKeyboardOpened = getActivity().getIntent().getBooleanExtra(PARAM_KEYBOARD_OPENED, true);
		}

		//Verifica se o feed possui os dados referentes ao post do feed
		 if (getActivity().getIntent().hasExtra(PARAM_CARD_DATA)) {
			// Parsing the cached card lets the profile and post render before the network reply.
			mData = new Gson().fromJson(getActivity().getIntent().getStringExtra(PARAM_CARD_DATA), LinkedTreeMap.class);
		}

		// Checa e informa se a hash do feed é incorreta ou não existe
		if (mFeedHash == null || mFeedHash.equals("null")) {
			Toast.makeText(ValsaTroApplication.context, R.string.the_feed_file_was_not_found_please_try_again, Toast.LENGTH_SHORT).show();
			// Invalid hash leaves the screen for the feed route; onCreateView checks the same
			// condition and returns the bare layout.
			RouTN.route(getAppCompatActivity(), "feed");
			return;
		}

		// Gera a requisição para buscar os detalhes do feed se a hash for válida e não existir os dados de feed
		if (mFeedHash != null && !mFeedHash.isEmpty() && mData == null) {
			requestFeedDetails();
		}
	}

	//Adiciona a opção de ver a refeição no diário quando o post é do usuário atual
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (isCurrentUser()) {
			menu.add(R.string.view_in_diary).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (meal == null) {
						Toast.makeText(getAppCompatActivity(), "Refeição não encontrada", Toast.LENGTH_SHORT).show();
						return true;
					}
					// The route is diary/<date param>/meal/<meal ordinal>, with the date converted
					// from the post's date field by TNUtil.
					RouTN.route(getAppCompatActivity(), "diary/" + TNUtil.INSTANCE.dateFormatToParam(TNUtil.INSTANCE.dateFromServiceFeedHash(JsonUtil.getString(mData, "date"))) + "/meal/" + meal.ordinal());
					return false;
				}
			});
		}
	}

	/*
	* Verifica se o item selecionado vem da action bar
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Detecta o ID da lista do menu da action bar
		switch(item.getItemId()) {
			case android.R.id.home: {
				//Chama o método para 'voltar' a partir da action bar
				onBackPressed();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Analytics.INSTANCE.customEvent("Feed Details Viewed");

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		super.onCreateView(inflater, container, savedInstanceState);

		// Must run before the populate calls below, which depend on mFeedHash and mData.
		getIntentParams();

		mInflater = inflater;
		mView =  inflater.inflate(R.layout.fragment_feed_details, container, false);

		// With no usable hash no request is made and no menu is set.
		if (mFeedHash == null || mFeedHash.equals("null")) {
			return mView;
		}

		// Cached data is drawn first (each populate returns if mData is null), then fresh details
		// are always fetched.
		populateProfile();
		populatePostDetails();
		requestFeedDetails();

		setHasOptionsMenu(true);

		return mView;
	}

	/**
	 * Builds the intent that makes MainDrawerActivity host this screen; exportData is copied after
	 * the hash, so a PARAM_FEED_HASH inside it replaces feedHash.
	 */
	public static void open(AppCompatActivity context, String feedHash, Bundle exportData) {
		Intent intent = new Intent(context, MainDrawerActivity.class);
		intent.putExtra("fragment_key", "FeedDetailsFragment");
		intent.putExtra("internal_key", true);
		intent.putExtra(FeedDetailsFragment.PARAM_FEED_HASH, feedHash);

		if (exportData != null) {
			intent.putExtras(exportData);
		}
		context.startActivity(intent);
	}

	/**
	 * The bundle must carry PARAM_FEED_HASH or PARAM_CARD_DATA or getIntentParams routes back to
	 * the feed; extras are the activity options, and results come back through setIntentParams.
	 */
	public static void openAnimated(AppCompatActivity context, Bundle bundle, Bundle extras) {
		Intent intent = new Intent(context, MainDrawerActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("fragment_key", "FeedDetailsFragment");
		intent.putExtra("internal_key", true);

		ActivityCompat.startActivityForResult(context, intent, 12, extras);
	}

	/**
	 * The reply is a map with a success flag and an item; callbacks return early once the fragment
	 * is detached.
	 */
	private void requestFeedDetails() {
		ClientAPI.getSocialProtocol().getFeedDetails(mFeedHash, new Callback<LinkedTreeMap>() {
			@Override
			public void success(LinkedTreeMap profile, Response response) {
				if (getActivity() == null || !isAdded()) return;

				boolean success = JsonUtil.getBoolean(profile, "success", false);
				if (success) {
					mData = (LinkedTreeMap) profile.get("item");
					// A missing meal field gives Meal.valueOf(0).
					meal = Meal.valueOf(JsonUtil.getInt(mData, "meal", 0));
					foods = JsonUtil.getList(mData, "foods");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateInfoAfterRequest();
							setIntentParams();
						}
					});
				} else {
					// Only the spinner is hidden; the details layout stays hidden when the server
					// reports failure.
					mView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (getActivity() == null || !isAdded()) return;
				mView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reveals the details layout, titles the toolbar with the meal, then redraws every section
	 * from the new mData.
	 */
	private void updateInfoAfterRequest() {
		mView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
		mView.findViewById(R.id.linear_details).setVisibility(View.VISIBLE);

		meal = Meal.valueOf(JsonUtil.getInt(mData, "meal", 0));
		MainDrawerActivity activity = (MainDrawerActivity)getActivity();
		if (activity != null) {
			activity.setToolbarBackTitle(meal.getTitle());
			// Rebuilds the options menu so the diary item can appear now that the author is known.
			activity.invalidateOptionsMenu();
		}

		populateList();
		populateProfile();
		populatePostDetails();
		updateChildrenFragments();
		populateLikes();
	}

	/**
	 * Wires each CommentFragment child so a successful comment post refocuses it and reloads the
	 * details, then hands it the comments, hash and author id.
	 */
	private void updateChildrenFragments() {
		LinkedTreeMap author = JsonUtil.getObject(mData, "profile");
		// Without an author profile the comment fragments are left unchanged.
		if (author == null) return;
		int authorId = JsonUtil.getInt(author, "id", 0);

		List<LinkedTreeMap> comments = JsonUtil.getList(mData, "comments");

		List<Fragment> childrens = getChildFragmentManager().getFragments();
		for (Fragment fragment : childrens) {
			if (fragment instanceof CommentFragment && comments != null) {
				CommentFragment commentFrag = (CommentFragment)fragment;
				commentFrag.setRequestListener(new CommentFragment.RequestListener() {
					@Override
					public void doneRequestSuccess() {
						commentFrag.setFocus(true);
						requestFeedDetails();
					}

					@Override
					public void doneRequestError(RetrofitError error) {}
				});

				// The position is re-read from the intent on every update, not only in
				// getIntentParams.
				mDetailsPosition = getActivity().getIntent().getStringExtra(PARAM_DETAILS_POSITION);

				// Opening with DETAILS_POSITION_COMMENT puts focus on the comment input.
				if (mDetailsPosition != null && mDetailsPosition.equals(DETAILS_POSITION_COMMENT)) {
					commentFrag.setFocus(true);
				}

				commentFrag.setKeyboardOpened(mKeyboardOpened);
				commentFrag.updateContent(comments, mFeedHash, authorId);
			}
		}
	}

	private void populatePostDetails() {
		if (mData == null) return;

		// When the renderer reports changed data, it replaces mData and is immediately returned to
		// the caller as the activity result.
		FeedMealRenderer.render(getAppCompatActivity(), mView, mData, false, 500, 0, "details", new FeedMealRenderer.OnDataChangedListener() {

			@Override
			public void onDataChanged(LinkedTreeMap data) {
				mData = data;
				setIntentParams();
			}

		});

	}

	private void populateProfile() {
		if (mData == null) return;
		LinkedTreeMap profile = JsonUtil.getObject(mData, "profile");
		if (profile == null) return;
		ProfileRenderer.render(getAppCompatActivity(), mView, profile, true, true, false);
	}

	/**
	 * Rows are removed before rebuilding, so repeated replies do not duplicate them; an empty or
	 * absent food list hides the whole section.
	 */
	private void populateList() {
		if (foods == null || foods.size() == 0) {
			mView.findViewById(R.id.ll_foods).setVisibility(View.GONE);
			return;
		}

		LinearLayout foodsList = (LinearLayout) mView.findViewById(R.id.foods_list);
		foodsList.removeAllViews();
		for (LinkedTreeMap data : foods) {
			View row = mInflater.inflate(R.layout.row_food, null);
			bindFoodRow(row, data);
			foodsList.addView(row);
		}
		calculateSummary();
	}

	/**
	 * The quantity reads amount, measure, then weight in parentheses; for example amount 2,
	 * measure slice, weight 50 gives "2 slice (50" plus the gram string and ")".
	 */
	private void bindFoodRow(View row, final LinkedTreeMap foodData) {
		((TextView) row.findViewById(R.id.txt_food_description)).setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(foodData, "description")));
		String amount = JsonUtil.getString(foodData, "amount");
		String measure = JsonUtil.getString(foodData, "measure");
		String weight = JsonUtil.getString(foodData, "weight");
		String amountStr = amount + " " + measure + " (" + weight + getActivity().getString(R.string.g) + ")";
		((TextView) row.findViewById(R.id.txt_quantity)).setText(amountStr);
		((TextView) row.findViewById(R.id.txt_energy)).setText(JsonUtil.getInt(foodData, "energy", 0) + getActivity().getString(R.string.kcal));

		//Modalidade Liquida
		if (Profile.getProfile().getDietType() == 1) {
			((TextView) row.findViewById(R.id.carb_label_changer)).setText(getString(R.string.carb_liquid));
			// In diet type 1 the carbohydrate shown is Nutrients.HELPER.roundNutrients of
			// carbohydrate and fiber, labelled carb_liquid; otherwise it is the plain rounded
			// carbohydrate.
			float carb = JsonUtil.getFloat(foodData, "carbohydrate", 0);
			float fiber = JsonUtil.getFloat(foodData, "fiber", 0);
			int carbValue = Nutrients.HELPER.roundNutrients(carb, fiber);
			((TextView) row.findViewById(R.id.txt_carbohydrate)).setText(carbValue + getActivity().getString(R.string.g));
		}
		//Modalidade Nutricional
		else {
			((TextView) row.findViewById(R.id.carb_label_changer)).setText(getString(R.string.carbo));
			((TextView) row.findViewById(R.id.txt_carbohydrate)).setText(Math.round(JsonUtil.getFloat(foodData, "carbohydrate", 0)) + getActivity().getString(R.string.g));
		}
		((TextView) row.findViewById(R.id.txt_protein)).setText(JsonUtil.getInt(foodData, "protein", 0) + getActivity().getString(R.string.g));
		((TextView) row.findViewById(R.id.txt_fat)).setText(JsonUtil.getInt(foodData, "fat", 0) + getActivity().getString(R.string.g));
		((TextView) row.findViewById(R.id.txt_fiber)).setText(Math.round(JsonUtil.getDouble(foodData, "fiber", 0)) + getActivity().getString(R.string.g));

		// The remove button is hidden, leaving rows read-only.
		row.findViewById(R.id.btn_remove).setVisibility(View.GONE);
	}

	/**
	 * Writes totals over all foods into the summary views, applying the same diet type rule as the
	 * rows.
	 */
	private void calculateSummary() {
		float cal = 0;
		float carb = 0;
		float protein = 0;
		float fat = 0;
		float fiber = 0;
		for (LinkedTreeMap data : foods) {
			// A missing field counts as zero. Totals are
			// rounded once at the end, so they can differ from the sum of the rounded row values.
			// For example, energy 120.4 + 80.4 gives 201, while the rows show 120 and 80.
			cal += JsonUtil.getDouble(data, "energy", 0);
			carb += JsonUtil.getDouble(data, "carbohydrate", 0);
			protein += JsonUtil.getDouble(data, "protein", 0);
			fat += JsonUtil.getDouble(data, "fat", 0);
			fiber += JsonUtil.getDouble(data, "fiber", 0);
		}

		((TextView) mView.findViewById(R.id.txt_energy)).setText(Math.round(cal) + getActivity().getString(R.string.kcal));

		//Modalidade Liquida
		if (Profile.getProfile().getDietType() == 1) {
			((TextView) mView.findViewById(R.id.txtCarboFeed)).setText(getString(R.string.carb_liquid));
			// Same diet type 1 combination as in bindFoodRow, applied to the summed carbohydrate
			// and fiber.
			int carbValue = Nutrients.HELPER.roundNutrients(carb, fiber);
			((TextView) mView.findViewById(R.id.txt_carbohydrate)).setText(carbValue + getActivity().getString(R.string.g));
		}
		//Modalidade Nutricional
		else {
			((TextView) mView.findViewById(R.id.txt_carbohydrate)).setText(Math.round(carb) + getActivity().getString(R.string.g));
			((TextView) mView.findViewById(R.id.txtCarboFeed)).setText(getString(R.string.carbo));
		}

		((TextView) mView.findViewById(R.id.txt_protein)).setText(Math.round(protein) + getActivity().getString(R.string.g));
		((TextView) mView.findViewById(R.id.txt_fat)).setText(Math.round(fat) + getActivity().getString(R.string.g));
		((TextView) mView.findViewById(R.id.txt_fiber_detail)).setText(Math.round(fiber) + getActivity().getString(R.string.g));
	}

	/**
	 * Sends the current mData as JSON under PARAM_CARD_DATA as the activity's result, so a caller
	 * started through openAnimated gets the updated card.
	 */
	private void setIntentParams() {
		Intent intent = new Intent();
		intent.putExtra(PARAM_CARD_DATA, JsonUtil.toString(mData));

		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
	}

	private boolean isCurrentUser() {
		// A missing profile or id yields -1, which is then compared against the signed-in
		// profile's id.
		int uid = JsonUtil.getInt(JsonUtil.getObject(mData, "profile"), "id", -1);
		return uid == Profile.getProfile().id;
	}

	/**
	 * Joins likers' names with commas and appends the singular text for exactly one name, plural
	 * otherwise; for example two names give "A, B" plus they_liked_your_meal. Likes without a
	 * profile name are skipped, and no likes leave the view untouched.
	 */
	private void populateLikes() {
		List<LinkedTreeMap> likes = JsonUtil.getList(mData, "likes");
		List<String> users = new ArrayList<String>();
		if (likes.size() == 0) return;
		for (LinkedTreeMap like : likes) {
			String userName = JsonUtil.getString(JsonUtil.getObject(like, "profile"), "name");
			if (userName != null) {
				users.add(userName);
			}
		}
		String textAfter = " " + getActivity().getString(R.string.they_liked_your_meal);
		if (users.size() == 1) {
			textAfter = " " + getActivity().getString(R.string.he_likes_your_meal);
		}
		TextView textLikes = ((TextView) mView.findViewById(R.id.tv_likes_names));
		textLikes.setText(TNtextUtil.Companion.setTNText(TextUtils.join(", ", users) + textAfter));
		textLikes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the line opens the full likes list for this post's feedHash.
				FeedDetailsLikesFragment.open(getAppCompatActivity(), JsonUtil.getString(mData, "feedHash"));
			}
		});
	}

	@Override
	protected int getScreenId() {
		return R.string.screen_feed_details;
	}

}
