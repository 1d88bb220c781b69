/*
 * Shows nearby promotion coupons: when the first location arrives it fetches them from the
 * promotions endpoint in a background task, merges in the codes of coupons already booked and
 * saved in preferences, sorts them by distance and hands the list to the adapter. Four panels
 * (offline, list, location prompt, empty) are switched by checkOffline, checkLocation, showCoupons
 * and showEmptyList, each setting all four. couponList and auxMap are shared by the view
 * callbacks, the task's main-thread step and refresh. rootView must be inflated before any of
 * these run, because every one of them reads it.
 */
package br.com.valsatro.app.material.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.model.Coupon;
import br.com.valsatro.app.model.User;
import br.com.valsatro.app.util.SharedPreferencesManager;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.adapter.CouponAdapter;

import com.google.gson.Gson;
import com.squareup.okhttp.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCouponsFragment extends ManagerLocationFragment {

    /** Read when the screen is made, so a debug host set before it opens is used. */
    private final String API_URL = ClientAPI.getRootUrl();
    private static final String COUPON_LINK_KEY = "url";

    /**
     * Backs the adapter by reference, so it is only changed in place, followed by
     * notifyDataSetChanged. Only onPostExecute adds to it, and nothing in this class clears it.
     */
    private List<Coupon> couponList;
    private CouponAdapter adapter;
    /**
     * Last position accepted by setLocation; only meaningful once userLocationObtained is true.
     */
    private double latitude, longitude;
    /**
     * Shared by update, which always replaces it, and the fetch task, which builds one only when
     * none exists and cancels it when done.
     */
    private ProgressDialog progressDialog;
    /**
     * Coupon id to code. It is filled from saved booked coupons and then from each fetched coupon;
     * refresh clears and reloads it.
     */
    private Map<String, String> auxMap;
    /**
     * Set by the first accepted location and never reset here, so setLocation starts at most one
     * fetch.
     */
    private boolean userLocationObtained = false;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_coupons, container, false);

        final RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_coupon_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // Both collections must exist before checkOffline, whose location branch reads
        // couponList.isEmpty(), and before loadBookedCoupons writes into auxMap.
        couponList = new ArrayList<>();
        auxMap = new HashMap<>();

        checkOffline();
        loadBookedCoupons();

        // The adapter gets this same list instance, so later in-place additions show after a
        // notify.
        adapter = new CouponAdapter(couponList, (AppCompatActivity) getActivity());

        mRecyclerView.setAdapter(adapter);

        final ImageView imageRefresh = (ImageView) rootView.findViewById(R.id.image_refresh);
        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only re-runs the offline and location panel checks; it does not fetch.
                checkOffline();

            }
        });

        rootView.findViewById(R.id.button_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGPSEnabled()) {
                    showSettingsGPS();
                } else if (couponList.isEmpty()) {
                    showEmptyList();
                } else {
                    showCoupons();
                }
            }
        });

        rootView.findViewById(R.id.button_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the fetch only when online, GPS is on and a location is already stored.
                // Otherwise it shows the offline panel or the GPS settings. Fetched coupons are
                // appended to the current list.
                if (!TNUtil.isOnline()) {
                    checkOffline();
                } else if (! isGPSEnabled()){
                    showSettingsGPS();
                } else {
                    if (userLocationObtained) {
                        loadCoupons(latitude, longitude);
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Each saved entry is one Coupon in JSON. The map is not cleared here, so a repeat call
     * rewrites the same ids with their saved codes. A null array means nothing is saved and the
     * map is left as it was.
     */
    private void loadBookedCoupons() {
        Gson gson = new Gson();
        String allCoupons[] = SharedPreferencesManager.getPreferences(getActivity()).getCouponsPref();
        if (allCoupons != null) {
            for (String item : allCoupons) {
                Coupon coupon = gson.fromJson(item, Coupon.class);
                auxMap.put(coupon.getId(), coupon.getCode());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void loadCoupons(final double lat, final double longit) {
        showCoupons();

        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            // Filled on the worker thread and read only in onPostExecute, so couponList and auxMap
            // are touched only on the main thread.
            private final List<Coupon> fetched = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showCoupons();
                // Reuses a dialog already opened by update while it waited for a location, instead
                // of stacking a second one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
                    progressDialog.setTitle(getString(R.string.getting_coupons));
                    progressDialog.setMessage(getString(R.string.wait) + "...");
                    progressDialog.setProgress(0);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

            }

            @Override
            protected Void doInBackground(Integer... params) {

                // HttpUrl encodes the query; for example, latitude -23.5 and longitude -46.6 give
                // .../api/v4/promotions/?latitude=-23.5&longitude=-46.6&cuisine=saudavel, with the
                // cuisine value fixed.
                final HttpUrl.Builder urlBuilder = HttpUrl.parse(API_URL + "/api/v4/promotions/").newBuilder();
                urlBuilder.addQueryParameter("latitude", String.valueOf(lat));
                urlBuilder.addQueryParameter("longitude", String.valueOf(longit));
                urlBuilder.addQueryParameter("cuisine", "saudavel");
                String url = urlBuilder.build().toString();
                Log.d("debug", "URL: " + url);
                OkHttpClient client = new OkHttpClient();
                Request.Builder request = new Request.Builder();
                request.url(url);
                // The empty-string concatenation turns the user id into header text.
                request.addHeader("x-user", "" + User.id());
                request.addHeader("x-user-client", "fit");

                try {
                    Response response = client.newCall(request.build()).execute();
                    String rawdata;
                    // On any other status the body is closed and the response's toString text goes
                    // to JSONArray. That text does not start with a bracket, so the parse throws
                    // into the catch and no coupons are fetched.
                    if (response.code() == 200) {
                        rawdata = response.body().string();
                    } else {
                        Log.d("debug", "code " + response.code());
                        rawdata = response.toString();
                        response.close();
                    }

                    JSONArray array = new JSONArray(rawdata);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jCoupon = array.getJSONObject(i);
                        // Every field goes through getCouponString, so a missing key becomes null
                        // and a JSON null becomes the text "null".
                        Coupon coupon = new Coupon(getCouponString(jCoupon, "id"), getCouponString(jCoupon, "title"));
                        coupon.setType(getCouponString(jCoupon, "type"));
                        coupon.setValue(getCouponString(jCoupon, "value"));
                        coupon.setCuisine(getCouponString(jCoupon, "cuisine"));
                        coupon.setCompanyType(getCouponString(jCoupon, "company_type"));
                        coupon.setStringDate(getCouponString(jCoupon, "expires_at"));
                        coupon.setTermsOfUse(getCouponString(jCoupon, "terms_of_use"));
                        coupon.setImageURL(getCouponString(jCoupon, "header_image"));
                        coupon.setLinkUrl(getCouponString(jCoupon, COUPON_LINK_KEY));
                        coupon.setCompanyName(getCouponString(jCoupon, "company_name"));

                        coupon.addCompanyAddress(getCouponString(jCoupon, "company_address"));
                        // Coordinates are used only when both keys exist and neither is JSON null.
                        // The cast needs decimal values: a whole number parses as Integer, the
                        // cast throws, and the loop ends in the catch.
                        if (jCoupon.has("company_latitude") && !jCoupon.get("company_latitude").toString().equals("null") &&
                                jCoupon.has("company_longitude") && !jCoupon.get("company_longitude").toString().equals("null")) {
                            coupon.setCompanyLocation((Double) jCoupon.get("company_latitude"), (Double) jCoupon.get("company_longitude"));
                            coupon.setCompanyDistance(calculateDistance(lat, longit, coupon.getCompanyLat(), coupon.getCompanyLongit()));
                        } else {
                            // Coupons without coordinates get distance 0 and so sort ahead of
                            // every located company.
                            coupon.setCompanyLocation(0.0, 0.0);
                            coupon.setCompanyDistance(0);
                        }

                        fetched.add(coupon);
                    }

                } catch (Exception ex) {
                    // Network and parse failures are only logged. Coupons parsed before the
                    // failure are still added to the list.
                    Log.d("debug", "err: " + ex.getMessage() + '|' + ex.getCause());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the main thread, so the fetched coupons are merged into the list
                // and the adapter learns of the changes only here.
                for (Coupon coupon : fetched) {
                    // coupons already booked keep their saved code
                    if (!auxMap.containsKey(coupon.getId())) {
                        auxMap.put(coupon.getId(), coupon.getCode());
                    } else {
                        coupon.setBooked(true);
                        coupon.setCode(auxMap.get(coupon.getId()));
                    }

                    couponList.add(coupon);
                }

                // Ascending by distance: distances 350, 0 and 1200 end up ordered 0, 350, 1200.
                Collections.sort(couponList, new Comparator<Coupon>() {
                    @Override
                    public int compare(Coupon c1, Coupon c2) {
                        return c1.getCompanyDistance() > c2.getCompanyDistance() ? 1 : (c1.getCompanyDistance() < c2.getCompanyDistance()) ? -1 : 0;
                    }
                });
                adapter.notifyDataSetChanged();
                // Cancelled before choosing a panel, so the empty or list panel is not hidden
                // behind the dialog.
                progressDialog.cancel();
                if (couponList.isEmpty()) {
                    showEmptyList();
                } else {
                    showCoupons();
                }
            }
        };
        task.execute();

    }

    /**
     * Returns null when the key is absent (get throws JSONException). Otherwise it returns the
     * value's text form, so numbers come back as text such as "12.5".
     */
    private String getCouponString(JSONObject json, String key) {
        String s = null;
        try {
            s = json.get(key).toString();
        } catch (JSONException ignored) {
        }
        return s;
    }

    private void showCoupons(){
        rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
        rootView.findViewById(R.id.root_empty_layout).setVisibility(View.GONE);
    }

    private void showEmptyList(){
        rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
        rootView.findViewById(R.id.root_empty_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Returns false only when GPS is off, after showing the location prompt. Both other branches
     * restart location updates when Play Services is available, the client is connected and
     * updates were requested.
     */
    private boolean checkLocation(){
        boolean result = false;
        if (!isGPSEnabled()) {
            rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_allow_location).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.root_empty_layout).setVisibility(View.GONE);
        } else if (couponList.isEmpty() && userLocationObtained) {
            showEmptyList();
            if (checkPlayServices()) {
                if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
            result = true;
        } else {
            rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
            rootView.findViewById(R.id.root_empty_layout).setVisibility(View.GONE);

            if (checkPlayServices()) {
                if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns false when offline; otherwise hides the offline panel and returns checkLocation's
     * answer. Callers use true as the signal to reload booked coupons and update.
     */
    private boolean checkOffline(){
        boolean result;
        if (!TNUtil.isOnline()) {
            rootView.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.GONE);
            rootView.findViewById(R.id.root_empty_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);
            progressBar.setVisibility(View.VISIBLE);
            // A single one-second countdown leaves the spinner visible about a second, then hides
            // it.
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }
            }.start();
            result = false;
        } else {
            rootView.findViewById(R.id.offline_layout).setVisibility(View.GONE);
            result = checkLocation();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("debug", "Resumed");
        // Reloads saved bookings before update, so refresh can mark coupons booked on another
        // screen.
        if (checkOffline()) {
            loadBookedCoupons();
            update();
        }
    }

    /**
     * Chooses among three cases: offline shows the offline panel; GPS on with permission but no
     * location yet shows a wait dialog that the fetch task later reuses and cancels; anything else
     * re-marks booked coupons through refresh.
     */
    private void update(){
        if (!TNUtil.isOnline()) {
            rootView.findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_coupon_recyclerview).setVisibility(View.GONE);
            rootView.findViewById(R.id.root_empty_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_loading);
            progressBar.setVisibility(View.VISIBLE);
            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }
            }.start();
        } else if (isGPSEnabled() && !userLocationObtained && checkPermission(getActivity())) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new ProgressDialog(getActivity());
            rootView.findViewById(R.id.layout_allow_location).setVisibility(View.GONE);
            progressDialog.setTitle(getString(R.string.getting_coupons));
            progressDialog.setMessage(getString(R.string.wait) + "...");
            progressDialog.setProgress(0);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            Log.d("debug", "REFRESH!!");
            refresh();
        }
    }

    /**
     * Can be called before onCreateView, when rootView is still null. Any exception from the
     * refresh path is swallowed, so visibility changes never crash the screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            Log.d("debug", "List coupons invisible!");
        } else {
            Log.d("debug", "List coupons VISIBLE!");
            try {
                if (checkOffline()) {
                    loadBookedCoupons();
                    update();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void setLocation(Location location) {
        if (TNUtil.isOnline() && location != null) {
            if (userLocationObtained && couponList.isEmpty()) {
                showEmptyList();
            } else {
                showCoupons();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (!userLocationObtained) {
                    userLocationObtained = true;
                    Log.d("spike", String.valueOf(latitude) + "|" + String.valueOf(longitude));
                    loadCoupons(latitude, longitude);
                }
            }
        }
    }

    /**
     * distanceTo gives meters as a float and the cast truncates, so 1234.9 m becomes 1234.
     */
    private int calculateDistance(double lat1, double long1, double lat2, double long2) {

        Location loc1 = new Location("");
        loc1.setLatitude(lat1);
        loc1.setLongitude(long1);

        Location loc2 = new Location("");
        loc2.setLatitude(lat2);
        loc2.setLongitude(long2);

        return (int) loc1.distanceTo(loc2);
    }

    /**
     * Rebuilds auxMap from saved bookings alone, then marks each listed coupon whose id is saved
     * as booked with the saved code. Coupons whose ids are not saved keep their current flags.
     */
    private void refresh() {
        auxMap.clear();
        loadBookedCoupons();
        for (Coupon coupon : couponList) {
            if (auxMap.containsKey(coupon.getId())) {
                coupon.setBooked(true);
                coupon.setCode(auxMap.get(coupon.getId()));
                Log.d("booked", "ok");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs; the result is not used.
        Log.d("debus", "Returned");
    }

}
