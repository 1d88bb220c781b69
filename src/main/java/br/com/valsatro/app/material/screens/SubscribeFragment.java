/*
 * Shows subscription plans in a horizontal list and benefit items in a vertical list, both built
 * from one server response, and swaps to an offline layout with a retry image when there is no
 * connection or the request fails. loadData parses the response into plan and item objects and
 * hands them to the two adapters. The plans' package ids then go to BillingManager, which fills
 * the shared pricesMap; its completion callback copies each price into the matching plan and
 * redraws the plan list. A buy button starts a purchase, and onActivityResult passes the result
 * back to BillingManager, closing the activity once a subscription succeeds.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscribeFragment extends ScreenFragment {

	/**
	 * Sent as the "fragment_key" extra by open().
	 */
	public static final String SUBSCRIBE_PARAM_FRAGMENT = "SubscribeFragment";

	private RecyclerView recyclerViewPlans;
	private RecyclerView recyclerViewSubscribeInfo;
	private SubscribePlansAdapter adapterPlans;
	private SubscribeInfoItems adapterSubscribeInfo;
	/**
	 * Filled by BillingManager with prices keyed by package id, then read in the price callback
	 * inside getSubscribePlans.
	 */
	private Map<String, String> pricesMap = new HashMap<String, String>();
	private View rootView;
	private ProgressBar progressLoading;

	/**
	 * Starts MainDrawerActivity with this screen's fragment key and "internal_key" set to true.
	 */
	public static void open(AppCompatActivity activity) {
		Intent it = new Intent(activity, MainDrawerActivity.class);
		it.putExtra("fragment_key", SUBSCRIBE_PARAM_FRAGMENT);
		it.putExtra("internal_key", true);
		activity.startActivity(it);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_subscribe, null);
		getActivity().setTitle(getScreenId());

		recyclerViewPlans = (RecyclerView) rootView.findViewById(R.id.subscribe_recyclerview_plans);
		recyclerViewSubscribeInfo = (RecyclerView) rootView.findViewById(R.id.subscribe_recyclerview_info);

		// The plans list scrolls horizontally and the info list vertically, so each needs its own
		// layout manager.
		LinearLayoutManager llmh = new LinearLayoutManager(getActivity());
		llmh.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclerViewPlans.setLayoutManager(llmh);

		LinearLayoutManager llmv = new LinearLayoutManager(getActivity());
		llmv.setOrientation(LinearLayoutManager.VERTICAL);

		recyclerViewSubscribeInfo.setLayoutManager(llmv);
		// Keeps the info list from handling nested scroll gestures on its own, leaving scrolling
		// to the view that contains it.
		ViewCompat.setNestedScrollingEnabled(recyclerViewSubscribeInfo, false);

		recyclerViewPlans.setHasFixedSize(true);
		recyclerViewSubscribeInfo.setHasFixedSize(true);

		adapterPlans = new SubscribePlansAdapter();
		recyclerViewPlans.setAdapter(adapterPlans);
		adapterSubscribeInfo = new SubscribeInfoItems();
		recyclerViewSubscribeInfo.setAdapter(adapterSubscribeInfo);
		progressLoading = (ProgressBar) rootView.findViewById(R.id.prog_loading);
		// Picks between loading now and showing only the offline layout, with the content layout
		// and spinner hidden.
		if (TNUtil.isOnline()) {
			loadData();
		} else {

			rootView.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.root_layout).setVisibility(View.GONE);
			progressLoading.setVisibility(View.GONE);

		}

		// The retry image loads again if the device is back online; otherwise it keeps the offline
		// layout in place.
		rootView.findViewById(R.id.image_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(TNUtil.isOnline()) {

					rootView.findViewById(R.id.root_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);

					loadData();

				} else {

					// Shows the view with id progress_loading, which is not the prog_loading
					// spinner, for one second as visible feedback that the retry ran.
					rootView.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);

					// With a 1000 ms total and a 1000 ms interval, onTick does nothing and
					// onFinish hides that view again.
					new CountDownTimer(1000,1000) {
						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {

							rootView.findViewById(R.id.progress_loading).setVisibility(View.GONE);
						}
					}.start();

					rootView.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.root_layout).setVisibility(View.GONE);
					progressLoading.setVisibility(View.GONE);
				}
			}
		});


		return rootView;
	}

	/**
	 * Shows the spinner, then requests the plans asynchronously; success fills both adapters and
	 * failure swaps to the offline layout.
	 */
	private void loadData() {
		progressLoading.setVisibility(View.VISIBLE);
		ClientAPI.getProtocol().getSubscribePlans(new Callback<LinkedTreeMap>() {
			@Override
			public void success(LinkedTreeMap linkedTreeMap, Response response) {
				LinkedTreeMap arguments =
						(LinkedTreeMap) linkedTreeMap.get("arguments");

				// Plans are read from the top-level "packages" key, while info items sit under
				// "arguments" -> "items"; the response must hold both.
				ArrayList<LinkedTreeMap> plans = (ArrayList<LinkedTreeMap>) linkedTreeMap.get("packages");

				ArrayList<LinkedTreeMap> items = (ArrayList<LinkedTreeMap>) arguments.get("items");

				List<SubscribePlan> subscribePlans = getSubscribePlans(plans);

				List<SubscribeInfoItem> subscribeInfoItems = getSubscribeInfoItems(items);

				// The adapters copy these lists into their own, but they copy the same
				// SubscribePlan objects, so prices set on them later appear once the plan list is
				// redrawn.
				adapterSubscribeInfo.setDataset(subscribeInfoItems);
				adapterPlans.setDataset(subscribePlans);
				progressLoading.setVisibility(View.GONE);
			}


			@Override
			public void failure(RetrofitError error) {

				progressLoading.setVisibility(View.GONE);

				rootView.findViewById(R.id.root_layout).setVisibility(View.GONE);
				rootView.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Builds one SubscribeInfoItem per map, in input order; a missing key leaves that field null,
	 * and any value present is turned into text with toString.
	 */
	private List<SubscribeInfoItem> getSubscribeInfoItems(List<LinkedTreeMap> items) {
		List<SubscribeInfoItem> listItems = new ArrayList<>();

		for (LinkedTreeMap ltm : items) {
			SubscribeInfoItem item = new SubscribeInfoItem();
			if (ltm.containsKey("icon")) {
				item.setIconUrl(ltm.get("icon").toString());
			}
			if (ltm.containsKey("title")) {
				item.setTitle(ltm.get("title").toString());
			}
			if (ltm.containsKey("text")) {
				item.setText(ltm.get("text").toString());
			}

			listItems.add(item);
		}
		return listItems;
	}

	/**
	 * Builds the plans and collects their package ids in the same order, then asks BillingManager
	 * for prices and returns the list before those prices may arrive.
	 */
	private List<SubscribePlan> getSubscribePlans(List<LinkedTreeMap> plans) {
		ArrayList<String> productIds = new ArrayList<String>();
		final List<SubscribePlan> listPlans = new ArrayList<>();

		for (LinkedTreeMap ltm : plans) {
			SubscribePlan aPlan = new SubscribePlan();
			if (ltm.containsKey("title")) {
				aPlan.setTitle(ltm.get("title").toString());
			}
			if (ltm.containsKey("package_id")) {
				aPlan.setPackage_id(ltm.get("package_id").toString());
			}
			if (ltm.containsKey("hint")) {
				aPlan.setHint(ltm.get("hint").toString());
			}
			if (ltm.containsKey("best_choice")) {
				// The value must be a JSON boolean, since it is cast to Boolean and unboxed;
				// without the key the plan keeps the default false.
				aPlan.setBest_choice((Boolean) ltm.get("best_choice"));
			}
			if (ltm.containsKey("cta")) {
				aPlan.setCta(ltm.get("cta").toString());
			}
			if (ltm.containsKey("image_url")) {
				aPlan.setIconUrl(ltm.get("image_url").toString());
			}

			// A plan with no "package_id" adds null here.
			productIds.add(aPlan.getPackage_id());
			listPlans.add(aPlan);
		}

		// Any exception thrown while starting the price query is caught and ignored, so the plans
		// are still returned, just with no price.
		try {
			BillingManager.getSubscriptionPrices(pricesMap, getActivity(),
					productIds, new br.com.valsatro.app.util.Callback() {
						@Override
						public void onComplete() {

							// Matches prices by package id; a plan whose id is not in pricesMap
							// only logs and keeps a null value, which shows as empty text.
							for (SubscribePlan plan : listPlans) {
								if (pricesMap.containsKey(plan.getPackage_id())) {
									plan.setPlanValue(pricesMap.get(plan.getPackage_id()));
								} else {
									Log.d("debug", "KEY NOT FOUND");
								}
							}

							// Redraws the adapter's copies, which are the same objects just
							// updated.
							adapterPlans.notifyDataSetChanged();
						}
					});


		} catch (Exception ex) {

		}

		return listPlans;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a reported subscription triggers subscriptionSuccess, which closes the hosting
		// activity.
		BillingManager.handleOnActivityResult(getActivity(), requestCode, resultCode, data, new BillingManager.SubscriptionListener() {
			@Override
			public void onSubscribe(String subscription) {
				subscriptionSuccess();
			}
		});
	}

	private void subscriptionSuccess() {
		getAppCompatActivity().finish();
	}

	@Override
	protected int getScreenId() {
		return R.string.subscribe;
	}

	/**
	 * Binds SubscribePlan objects to plan cards, one card per plan.
	 */
	private class SubscribePlansAdapter extends RecyclerView.Adapter<SubscribePlansAdapter.PlanViewHolder> {

		private List<SubscribePlan> dataSet = new ArrayList<>();

		SubscribePlansAdapter() {
		}

		/**
		 * Replaces the contents of the adapter's own list instead of keeping the caller's list,
		 * then redraws everything.
		 */
		public void setDataset(List<SubscribePlan> dataSet) {
			this.dataSet.clear();
			this.dataSet.addAll(dataSet);
			notifyDataSetChanged();
		}

		@Override
		public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.card_subscribe_plan, parent, false);
			SubscribePlansAdapter.PlanViewHolder viewHolder = new SubscribePlansAdapter.PlanViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(PlanViewHolder holder, int position) {
			final SubscribePlan plan = dataSet.get(position);
			holder.planTitle.setText(plan.getTitle());
			holder.planHint.setText(plan.getHint());
			// planValue stays null until the price callback has filled it.
			holder.planValue.setText(plan.getPlanValue());

			// The layout's own button label is replaced only when the plan has a cta.
			if (plan.getCta() != null) {
				holder.buttonBuy.setText(plan.getCta());
			}

			// Offline taps show an alert; online taps start a purchase only when the plan has a
			// package id.
			holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TNUtil.isOnline()) {
						TNUtil.alert(getActivity(), getActivity().getString(R.string.error_offline_msg));
					} else if (plan.getPackage_id() != null) {
						BillingManager.purchaseSubscription(getActivity(), plan.getPackage_id());
					}
				}
			});

			// Both branches set both colours, so a reused card never keeps the highlight from an
			// earlier plan.
			if(plan.getBest_choice()) {
				holder.planHint.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.hint));
				holder.buttonBuy.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.hint));
			} else {
				holder.planHint.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
				holder.buttonBuy.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
			}

			// A null URL, or the text "null" in any letter case, cancels any load still pending
			// for this card and clears the image, so a reused card does not show the previous
			// plan's picture.
			if (plan.getIconUrl() != null && !plan.getIconUrl().toLowerCase().equals("null")) {
				Picasso.get().load(plan.getIconUrl()).into(holder.planImage);
			} else {
				Picasso.get().cancelRequest(holder.planImage);
				holder.planImage.setImageDrawable(null);
			}
		}

		@Override
		public int getItemCount() {
			return dataSet.size();
		}

		class PlanViewHolder extends RecyclerView.ViewHolder {
			TextView planTitle;
			TextView planHint;
			Button buttonBuy;
			TextView planValue;
			ImageView planImage;

			PlanViewHolder(View itemView) {
				super(itemView);
				planTitle = (TextView) itemView.findViewById(R.id.plan_title);
				planHint = (TextView) itemView.findViewById(R.id.plan_hint);
				buttonBuy = (Button) itemView.findViewById(R.id.buttonBuy);
				planValue = (TextView) itemView.findViewById(R.id.plan_value);
				planImage = (ImageView) itemView.findViewById(R.id.diet_icon);
			}
		}
	}

	/**
	 * Binds info items to rows showing a title, text and icon.
	 */
	private class SubscribeInfoItems extends RecyclerView.Adapter<SubscribeInfoItems.SubscribeInfoViewHolder> {
		private List<SubscribeInfoItem> dataSet = new ArrayList<>();

		SubscribeInfoItems() {
		}

		public void setDataset(List<SubscribeInfoItem> dataset) {
			dataSet.clear();
			dataSet.addAll(dataset);
			notifyDataSetChanged();
		}

		@Override
		public SubscribeInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_info_item_row, parent, false);
			SubscribeInfoViewHolder viewHolder = new SubscribeInfoViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(SubscribeInfoViewHolder holder, int position) {
			SubscribeInfoItem infoItem = dataSet.get(position);

			holder.tvInfoTitle.setText(infoItem.getTitle());
			holder.tvInfoText.setText(infoItem.getText());
			// The icon URL is passed to Picasso as is, even when the item had no "icon" key.
			Picasso.get().load(infoItem.getIconUrl()).into(holder.imageInfo);
		}

		@Override
		public int getItemCount() {
			return dataSet.size();
		}

		class SubscribeInfoViewHolder extends RecyclerView.ViewHolder {
			TextView tvInfoText;
			TextView tvInfoTitle;
			ImageView imageInfo;

			SubscribeInfoViewHolder(View itemView) {
				super(itemView);
				tvInfoText = (TextView) itemView.findViewById(R.id.subscribe_info_text);
				tvInfoTitle = (TextView) itemView.findViewById(R.id.subscribe_info_title);
				imageInfo = (ImageView) itemView.findViewById(R.id.subscribe_info_image);
			}
		}

	}

	/**
	 * Holds one info row as parsed from the response; fields stay null when their keys are
	 * missing.
	 */
	private class SubscribeInfoItem {
		private String iconUrl;
		private String title;
		private String text;

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * Holds one plan from the response, plus planValue, which is set later from the billing price
	 * lookup.
	 */
	private class SubscribePlan {
		private String iconUrl;
		private String title;
		private String package_id;
		private boolean best_choice;
		private String hint;
		private String cta;
		private String planValue;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPackage_id() {
			return package_id;
		}

		public void setPackage_id(String package_id) {
			this.package_id = package_id;
		}

		public boolean getBest_choice() {
			return best_choice;
		}

		public void setBest_choice(boolean best_choice) {
			this.best_choice = best_choice;
		}

		public String getHint() {
			return hint;
		}

		public void setHint(String hint) {
			this.hint = hint;
		}

		public String getCta() {
			return cta;
		}

		public void setCta(String cta) {
			this.cta = cta;
		}

		public String getPlanValue() {
			return planValue;
		}

		public void setPlanValue(String planValue) {
			this.planValue = planValue;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
	}
}
