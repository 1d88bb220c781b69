/*
 * Shows a subscription offer screen built from two Firebase Remote Config JSON values, and sends
 * the user to a web checkout when a plan is picked. onCreate sets up two RecyclerViews, then
 * either calls loadData or shows an offline layout with a retry button. loadData parses the config
 * into SubscribePlan and SubscribeInfoItem lists, gives them to the two adapters and reports the
 * page view; when the JSON cannot be parsed or has no packages, it routes to "subscribe_web"
 * instead. Every checkout click builds its URL with formatUrl, which depends on getExtraFlow and
 * the current Profile. onCreate, onResume and onDestroy keep the InappEventsHelper
 * on-subscribe-view flag in step with the screen, and onResume leaves for the diary once
 * BillingManager reports a subscriber.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.cropper.util.Decoration;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.mvp.presentation.menu_more.model.PageGson;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.InappEvents;
import br.com.valsatro.app.util.InappEventsHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubscribeABTest extends AppCompatActivity {

  private ProgressBar progressLoading;

  /**
   * Horizontal plan cards; filled only by loadData, so the list stays empty while offline.
   */
  private SubscribePlansAdapter adapterPlans;
  private SubscribeInfoItems adapterSubscribeInfo;
  private RecyclerView recyclerViewPlans;
  private RecyclerView recyclerViewSubscribeInfo;

  /**
   * Main call-to-action button; loadData binds it to the first parsed plan.
   */
  private Button getTheBestPlan;

  /**
   * Sent as the "fragment_key" extra by open, so the drawer activity can pick the subscribe
   * screen.
   */
  public final static String SUBSCRIBE_PARAM_FRAGMENT = "SubscribeActivity";
  /**
   * Intent extra naming the purchase flow; getExtraFlow falls back to a default when it is absent.
   */
  public final static String FLOW_NAME_PARAM = "flow_name";

  /**
   * Does not start this activity directly: it opens MainDrawerActivity and passes
   * SUBSCRIBE_PARAM_FRAGMENT plus an internal flag in the extras.
   */
  public static void open(AppCompatActivity context) {
    Intent intent = new Intent(context, MainDrawerActivity.class);
    intent.putExtra("fragment_key", SUBSCRIBE_PARAM_FRAGMENT);
    intent.putExtra("internal_key", true);
    context.startActivity(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Purchase results come back through BillingManager; only a reported subscription closes the
    // screen, and other results leave it open.
    BillingManager.handleOnActivityResult(this, requestCode, resultCode, data, new BillingManager.SubscriptionListener() {
      @Override
      public void onSubscribe(String message) {
        subscriptionSuccess();
      }
    });
  }

  private void subscriptionSuccess() {
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_subscribe_abtest);

    recyclerViewPlans = (RecyclerView) findViewById(R.id.subscribe_recyclerview_plans);
    // The 16 dp spacing is converted to whole pixels before the decoration gets it.
    recyclerViewPlans.addItemDecoration(new Decoration(Math.round(ViewUtils.dpToPx(16))));
    recyclerViewPlans.bringToFront();
    recyclerViewSubscribeInfo = (RecyclerView) findViewById(R.id.subscribe_recyclerview_info);
    LinearLayoutManager l = new LinearLayoutManager(this);
    l.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerViewPlans.setLayoutManager(l);

    LinearLayoutManager s = new LinearLayoutManager(this);
    s.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerViewSubscribeInfo.setLayoutManager(s);

    // Counts one more offer view for each creation of the screen and sets the on-subscribe-view
    // flag that onDestroy clears.
    InappEventsHelper.Static.incrementOffersViewed();
    InappEventsHelper.Static.userAlreadyOnSubscribeView();

    // The benefit list scrolls inside its parent, so its own nested scrolling is turned off.
    ViewCompat.setNestedScrollingEnabled(recyclerViewSubscribeInfo, false);
    recyclerViewPlans.setHasFixedSize(true);
    getTheBestPlan = (Button) findViewById(R.id.change_my_life);


    recyclerViewSubscribeInfo.setHasFixedSize(true);
    adapterPlans = new SubscribePlansAdapter();
    recyclerViewPlans.setAdapter(adapterPlans);

    adapterSubscribeInfo = new SubscribeInfoItems();
    recyclerViewSubscribeInfo.setAdapter(adapterSubscribeInfo);

    progressLoading = (ProgressBar) findViewById(R.id.prog_loading);

    // For the "pt" locale only, the three headline texts come from Remote Config instead of the
    // layout.
    if (ValsaTroApplication.getLocale().equals("pt")) {
      TextView be_low_carb_title = (TextView) findViewById(R.id.be_low_carb_title);
      TextView be_low_carb_desc = (TextView) findViewById(R.id.be_low_carb_desc);

      TextView be_low_carb_desc_2 = (TextView) findViewById(R.id.be_low_carb_desc_2);

      be_low_carb_title.setText(FirebaseRemoteConfig.getInstance().getString("be_low_carb_title"));
      be_low_carb_desc.setText(FirebaseRemoteConfig.getInstance().getString("be_low_carb_desc"));
      be_low_carb_desc_2.setText(FirebaseRemoteConfig.getInstance().getString("be_low_carb_bottom_desc"));
    }

    // Offline start skips loading entirely: the offline layout replaces the root layout and the
    // spinner is hidden, leaving the retry icon as the only way to load.
    if(TNUtil.isOnline()) {
      loadData();
    } else {
      findViewById(br.com.quarenex.sdk.R.id.layoutOffline).setVisibility(View.VISIBLE);
      findViewById(R.id.root_layout).setVisibility(View.GONE);
      progressLoading.setVisibility(View.GONE);
    }

    findViewById(br.com.quarenex.sdk.R.id.imageRefreshOffline).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A retry that finds the device online restores the root layout before loading, because
        // loadData does not change these layouts.
        if(TNUtil.isOnline()) {
          findViewById(R.id.root_layout).setVisibility(View.VISIBLE);
          findViewById(br.com.quarenex.sdk.R.id.layoutOffline).setVisibility(View.GONE);
          loadData();
        } else {
          findViewById(R.id.animationRefresh).setVisibility(View.VISIBLE);
          // A single one-second tick shows the refresh animation briefly while the device is still
          // offline, then hides it in onFinish.
          new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
              findViewById(R.id.animationRefresh).setVisibility(View.GONE);
            }
          }.start();
          findViewById(br.com.quarenex.sdk.R.id.layoutOffline).setVisibility(View.VISIBLE);
          findViewById(R.id.root_layout).setVisibility(View.GONE);
          progressLoading.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Reads the plan packages and the benefit items from Remote Config and fills both adapters. The
   * inner try handles an unusable or empty package list, and the outer catch handles malformed or
   * missing top-level JSON. Both paths route to the "subscribe_web" screen with origin "ab_test".
   * On success the page view is posted last.
   */
  private void loadData() {
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    try {
      JSONObject jsonPurchasePlans = null;
      JSONObject jsonArguments = null;
      JSONArray jsonPlans = null;
      JSONArray jsonSubscribeItems = null;

      jsonPurchasePlans = new JSONObject(remoteConfig.getString("inapp_android_purchase_plans"));
      jsonArguments = new JSONObject(remoteConfig.getString("inapp_android_arguments"));

      // Expects an object with a "packages" array and another with "arguments" containing an
      // "items" array; getJSONArray and getJSONObject throw JSONException when a key is missing,
      // which lands in the outer catch.
      jsonPlans = jsonPurchasePlans.getJSONArray("packages");
      jsonSubscribeItems = jsonArguments.getJSONObject("arguments").getJSONArray("items");

      progressLoading.setVisibility(View.VISIBLE);

      List<SubscribePlan> subscribePlanList = null;
      try {
        subscribePlanList = getSubscribePlans(jsonPlans);
        // An empty list is turned into a JSONException so it takes the same fallback path. This
        // keeps the get(0) below from running on an empty list.
        if (subscribePlanList.isEmpty()) throw new JSONException("packages");
      } catch (JSONException e) {
        Bundle pp = new Bundle();
        pp.putString("PLG_PURCHASE_ORIGIN", "ab_test");
        RouTN.route(this, "subscribe_web", pp);
        return;
      }
      List<SubscribeInfoItem> subscribeInfoItemList = getSubscribeInfoItems(jsonSubscribeItems);
      // The main button always checks out the first package in config order, whichever card is
      // marked as the best choice.
      getTheBestPlan.setOnClickListener(onGetPlanClick(subscribePlanList.get(0)));

      adapterPlans.setDataset(subscribePlanList, this);
      adapterSubscribeInfo.setDataset(subscribeInfoItemList);

      progressLoading.setVisibility(View.GONE);
      loadPageGson();
    } catch (JSONException e) {
      Bundle pp = new Bundle();
      pp.putString("PLG_PURCHASE_ORIGIN", "ab_test");
      RouTN.route(this, "subscribe_web", pp);
    }
  }

  /**
   * Runs on every return to the screen, so a purchase completed elsewhere sends a subscriber to
   * the diary route.
   */
  @Override
  public void onResume() {
    super.onResume();
    InappEventsHelper.Static.userAlreadyOnSubscribeView();

    if (BillingManager.userIsSubscriber()) {
      RouTN.route(this, "diary");
    }
  }

  /**
   * Returns the intent's flow name or the default flow; formatUrl swaps this same default string
   * inside checkout URLs, and loadPageGson sends it with the page view.
   */
  private String getExtraFlow() {
    Bundle bundle = getIntent().getExtras();

    if (bundle.getString(FLOW_NAME_PARAM) != null) {
      return getIntent().getExtras().getString(FLOW_NAME_PARAM);
    }
    return "tn-appdroid-nativo";
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    InappEventsHelper.Static.userIsNotOnSubscribeView();
  }

  /**
   * Reports the page view with the current flow name; both success and failure are ignored, so the
   * screen never waits on or reacts to this call.
   */
  private void loadPageGson() {
    ClientAPI.getMeetingsProtocol().postPage(new PageGson(3, getExtraFlow()), new Callback<Void>() {
      @Override
      public void success(Void aVoid, Response response) {
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }


  /**
   * One row of the benefit list: an icon URL, a title and optional body text.
   */
  private class SubscribeInfoItem {
    private String iconUrl;
    private String title;
    private String text;

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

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
  }

  /**
   * Turns each element of "packages" into a SubscribePlan. org.json's get throws JSONException for
   * an absent key, so a package missing any of the ten keys fails the whole parse and sends
   * loadData to its fallback. Values other than best_choice are stored through toString, so
   * numeric prices become strings.
   */
  private List<SubscribePlan> getSubscribePlans(JSONArray jsonArray) throws JSONException {
    List<SubscribePlan> subscribePlanList = new ArrayList<>();
    for (int i = 0; jsonArray.length() > i; i++) {
      JSONObject jsonObject = (JSONObject) jsonArray.get(i);
      SubscribePlan plan = new SubscribePlan();
      if(jsonObject.get("titleScreen") != null)
        plan.setTitle(jsonObject.get("titleScreen").toString());
      if(jsonObject.get("price") != null)
        plan.setPrice(jsonObject.get("price").toString());
      if(jsonObject.get("discount") != null)
        plan.setDiscount(jsonObject.get("discount").toString());
      if(jsonObject.get("hint") != null)
        plan.setHint(jsonObject.get("hint").toString());
      if(jsonObject.get("best_choice") != null)
        plan.setBest_choice((Boolean) jsonObject.get("best_choice"));
      if(jsonObject.get("web_view_url") != null)
        plan.setWeb_view_url(jsonObject.get("web_view_url").toString());
      if(jsonObject.get("plan") != null)
        plan.setPlan(jsonObject.get("plan").toString());
      if(jsonObject.get("currency") != null)
        plan.setCurrency(jsonObject.get("currency").toString());
      if(jsonObject.get("desc") != null)
        plan.setDesc(jsonObject.get("desc").toString());
      if(jsonObject.get("price_label") != null)
        plan.setPrice_label(jsonObject.get("price_label").toString());

      subscribePlanList.add(plan);
    }

    return subscribePlanList;
  }

  /**
   * Builds benefit rows from "icon", "titleScreen" and "text"; as in getSubscribePlans, a missing
   * key throws JSONException, here reaching loadData's outer catch.
   */
  private List<SubscribeInfoItem> getSubscribeInfoItems(JSONArray jsonArray) throws JSONException {
    List<SubscribeInfoItem> itemList = new ArrayList<>();
    for (int i = 0; jsonArray.length() > i; i++) {
      JSONObject jsonObject = (JSONObject) jsonArray.get(i);
      SubscribeInfoItem item = new SubscribeInfoItem();
      if(jsonObject.get("icon") != null)
        item.setIconUrl(jsonObject.get("icon").toString());
      if(jsonObject.get("titleScreen") != null)
        item.setTitle(jsonObject.get("titleScreen").toString());
      if(jsonObject.get("text") != null)
        item.setText(jsonObject.get("text").toString());

      itemList.add(item);
    }

    return itemList;
  }

  /**
   * The toolbar home button closes this screen; other items go to the default handling.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * One plan card read from Remote Config. desc may mark a struck-through span between two '#'
   * characters, and web_view_url may hold the placeholders that formatUrl fills.
   */
  private class SubscribePlan {
    private boolean best_choice;
    private String hint;
    private String desc;
    private String discount;
    private String title;
    private String web_view_url;
    private String price;
    private String currency;
    private String plan;
    private String price_label;

    public SubscribePlan() {
    }

    public String getPlan() {
      return plan;
    }

    public void setPlan(String plan) {
      this.plan = plan;
    }

    public String getPrice_label() {
      return price_label;
    }

    public void setPrice_label(String price_label) {
      this.price_label = price_label;
    }

    public String getCurrency() {
      return currency;
    }

    public void setCurrency(String currency) {
      this.currency = currency;
    }

    public String getPrice() {
      return price;
    }

    public void setPrice(String price) {
      this.price = price;
    }

    public String getDiscount() {
      return discount;
    }

    public String getHint() {
      return hint;
    }

    public String getDesc() {
      return desc;
    }

    public boolean isBest_choice() {
      return best_choice;
    }

    public String getTitle() {
      return title;
    }

    public String getWeb_view_url() {
      return web_view_url;
    }

    public void setDiscount(String discount) {
      this.discount = discount;
    }

    public void setHint(String hint) {
      this.hint = hint;
    }

    public void setDesc(String desc) {
      this.desc = desc;
    }

    public void setBest_choice(boolean best_choice) {
      this.best_choice = best_choice;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setWeb_view_url(String web_view_url) {
      this.web_view_url = web_view_url;
    }
  }

  /**
   * Adapter for the vertical benefit list; setDataset copies the given items into its own list and
   * redraws.
   */
  private class SubscribeInfoItems extends RecyclerView.Adapter<SubscribeInfoItems.SubscribeInfoViewHolder> {

    private List<SubscribeInfoItem> dataSet = new ArrayList<>();

    SubscribeInfoItems() {
    }

    @Override
    public int getItemCount() {
      return dataSet.size();
    }


    public void setDataset(List<SubscribeInfoItem> dataSet) {
      this.dataSet.clear();
      this.dataSet.addAll(dataSet);
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SubscribeInfoViewHolder holder, int position) {
      final SubscribeInfoItem item = dataSet.get(position);
      holder.subscribeInfoTitle.setText(item.getTitle());
      // Body text is optional: rows whose text is null hide that view, and recycled rows get it
      // back when text is present.
      if(item.getText() != null) {
        holder.subscribeInfoText.setText(item.getText());
        holder.subscribeInfoText.setVisibility(View.VISIBLE);
      } else
        holder.subscribeInfoText.setVisibility(View.GONE);

      // Picasso loads the icon asynchronously into the row's image view.
      Picasso.get().load(item.getIconUrl()).into(holder.subscribeInfoImage);
    }

    @Override
    public SubscribeInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(SubscribeABTest.this);
      View row = inflater.inflate(R.layout.subscribe_info_item_row, parent, false);
      SubscribeInfoViewHolder viewHolder = new SubscribeInfoViewHolder(row);
      return viewHolder;
    }

    class SubscribeInfoViewHolder extends RecyclerView.ViewHolder {
      TextView subscribeInfoText;
      TextView subscribeInfoTitle;
      ImageView subscribeInfoImage;

      SubscribeInfoViewHolder(View itemView) {
        super(itemView);
        subscribeInfoText = (TextView) itemView.findViewById(R.id.subscribe_info_text);
        subscribeInfoTitle = (TextView) itemView.findViewById(R.id.subscribe_info_title);
        subscribeInfoImage = (ImageView) itemView.findViewById(R.id.subscribe_info_image);
      }
    }
  }

  /**
   * Builds the main button's listener for one plan. It logs a checkout start with the plan's code,
   * currency and price, then routes to "subscribe" with the formatted web view URL. The buy area
   * of each card does the same for its own plan.
   */
  private View.OnClickListener onGetPlanClick(SubscribePlan plan) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InappEvents.EVENTS.startCheckOut(plan.getPlan(), plan.getCurrency(), plan.getPrice(), InappEventsHelper.Static.getPurchaseEventOrigin(), "webview");

        String url = formatUrl(plan.getWeb_view_url());
        Bundle pp = new Bundle();
        pp.putString("webViewUrl", url);
        pp.putString("PLG_PURCHASE_ORIGIN", "ab_test");
        RouTN.route(SubscribeABTest.this, "subscribe", pp);
      }
    };
  }
  
  private class SubscribePlansAdapter extends RecyclerView.Adapter<SubscribePlansAdapter.PlanViewHolder> {

    /**
     * Starts empty, so no rows are created before setDataset also supplies the context that
     * onCreateViewHolder inflates with.
     */
    private List<SubscribePlan> dataSet = new ArrayList<>();

    private Activity context;

    SubscribePlansAdapter() {
    }

    @Override
    public int getItemCount() {
      return dataSet.size();
    }


    public void setDataset(List<SubscribePlan> dataSet, Activity context) {
      this.dataSet.clear();
      this.dataSet.addAll(dataSet);
      this.context = context;
      notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int pos) {
      final int position = pos;
      SubscribePlan plan = dataSet.get(position);
      holder.planTitle.setText(plan.getTitle());
      holder.planHint.setText(plan.getHint());
      holder.planValue.setText(plan.getPrice_label());
      // The '#' markers are removed from the displayed text, then startCross and endCross map the
      // marked part onto the stripped text.
      holder.planDesc.setText(plan.getDesc().replaceAll("#", ""), TextView.BufferType.SPANNABLE);
      int start = startCross(plan.getDesc());
      if (start >= 0) {
        Spannable spannable = new SpannableString(holder.planDesc.getText());
        spannable.setSpan(new StrikethroughSpan(),start, endCross(start, plan.getDesc()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.planDesc.setText(spannable, TextView.BufferType.SPANNABLE);
      }

      if (plan.isBest_choice()) {
        holder.bestPlanLabel.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE keeps the label's space, so cards with and without the badge stay the same
        // height; the discount block uses GONE instead.
        holder.bestPlanLabel.setVisibility(View.INVISIBLE);
      }

      // A discount that is null or only whitespace hides the discount block.
      if (plan.getDiscount() != null && !plan.getDiscount().trim().isEmpty()) {
        holder.discountLayout.setVisibility(View.VISIBLE);
        holder.discountLayout.bringToFront();
        holder.discountPercent.setText(plan.getDiscount());
      } else {
        holder.discountLayout.setVisibility(View.GONE);
      }

      holder.buyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InappEvents.EVENTS.startCheckOut(plan.getPlan(), plan.getCurrency(), plan.getPrice(), InappEventsHelper.Static.getPurchaseEventOrigin(), "webview");

          String url = formatUrl(plan.getWeb_view_url());
          Bundle pp = new Bundle();
          pp.putString("webViewUrl", url);
          pp.putString("PLG_PURCHASE_ORIGIN", "ab_test");
          RouTN.route(SubscribeABTest.this, "subscribe", pp);
        }
      });
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View row = inflater.inflate(R.layout.card_subscribe_plan_test_ab, parent, false);
      PlanViewHolder viewHolder = new PlanViewHolder(row);
      return viewHolder;
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
      TextView planTitle;
      TextView planValue;
      TextView planHint;
      TextView planDesc;
      TextView discountPercent;
      TextView bestPlanLabel;
      RelativeLayout discountLayout;
      RelativeLayout buyButton;

      PlanViewHolder(View itemView) {
        super(itemView);
        planTitle = (TextView) itemView.findViewById(R.id.plan_title);
        planHint = (TextView) itemView.findViewById(R.id.plan_hint);
        planDesc = (TextView) itemView.findViewById(R.id.plan_desc);
        buyButton = (RelativeLayout) itemView.findViewById(R.id.buttonBuy);
        planValue = (TextView) itemView.findViewById(R.id.plan_value);
        bestPlanLabel = (TextView) itemView.findViewById(R.id.best_plan_label);
        discountPercent = (TextView) itemView.findViewById(R.id.discount_percent);
        discountLayout = (RelativeLayout) itemView.findViewById(R.id.discount_layout);
      }
    }
  }

  /**
   * Index of the first '#' in the raw description, or -1 when there is none, which skips the
   * strikethrough.
   */
  private int startCross(String word) {
    return word.indexOf("#");
  }

  /**
   * Gives the exclusive span end in the text after the '#' marks are removed. The closing '#' is
   * searched from two characters after the opening one. For "was #99# now": start is 4, "9# now"
   * has '#' at 1, so the end is 4 + 1 + 1 = 6, covering "99" in "was 99 now". With no closing '#'
   * the end equals start and the span is empty.
   */
  private int endCross(int start, String word) {
    return start + word.substring(start+2).indexOf("#") + 1;
  }

  /**
   * Rewrites the remote-config URL before checkout. It decodes "&amp;", swaps the default flow
   * name for the intent's flow, and fills the user id placeholder.
   */
  private String formatUrl(String url) {
    // The replacements run in order on the raw URL. For "f=tn-appdroid-nativo&amp;u=###USER_ID###"
    // with flow "promo" and id 42, the result is "f=promo&u=42".
    String urlFormatted = url.replace("&amp;", "&")
        .replace("tn-appdroid-nativo", getExtraFlow()).replace("###USER_ID###", Integer.toString(Profile.getProfile().id));

    // The email placeholder is filled only when the profile has a non-blank email; otherwise a
    // long toast is shown and the URL is returned with the placeholder still in it.
    if (Profile.getProfile() != null && Profile.getProfile().email != null && !Profile.getProfile().email.trim().isEmpty()) {
      urlFormatted = urlFormatted.replace("###USER_EMAIL###", Profile.getProfile().email);
    } else {
      Toast.makeText(this, "Cadastre um email!", Toast.LENGTH_LONG).show();
    }
    return urlFormatted;
  }
}
