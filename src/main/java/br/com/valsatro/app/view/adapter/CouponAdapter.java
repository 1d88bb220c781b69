/*
 * Binds coupon cards into a RecyclerView, showing the title, company, address, cuisine, type icon,
 * image and discount, plus a distance only when the coupon has no link. Tapping the image routes
 * to the coupon details screen. Tapping reserve, when online, sends a booking POST on an
 * AsyncTask; the Coupon objects in the list are changed in place from that background thread. Once
 * a coupon is booked it is saved to shared preferences as JSON, booking panels in the screen's
 * root view are revealed, and the whole list is rebound.
 */
package br.com.valsatro.app.view.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Coupon;
import br.com.valsatro.app.model.User;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.SharedPreferencesManager;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    private List<Coupon> coupons;

    private LayoutInflater mLayoutInflater;
    /** Read when the adapter is made, so a debug host set before the list opens is used. */
    private final String API_URL = ClientAPI.getRootUrl();


    private AppCompatActivity activity;
    /**
     * Maps the server's type strings to indexes into CouponViewHolder.couponType, whose slots 0, 1
     * and 2 hold the gift, percent and value-discount icons.
     */
    private Map<String,Integer> mapType;

    private boolean imageClickable;

    public CouponAdapter(List<Coupon> coupons, AppCompatActivity activity) {
        this.coupons = coupons;
        mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;

        mapType = new HashMap<>();
        mapType.put("gift",Coupon.TYPE_GIFT);
        mapType.put("percent_discount",Coupon.TYPE_PERCENT_DISC);
        mapType.put("value_discount",Coupon.TYPE_VALUE_DISC);

        imageClickable=true;
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever rebound to the position it
        // was made for. That is why the type icon is switched to visible without first resetting
        // the other two.
        return position;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.coupon_card, viewGroup, false);
        return new CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, int i) {
        final Coupon coupon=coupons.get(i);

        holder.couponTitle.setText(coupon.getTitle());

        holder.placeName.setText(coupon.getCompanyName());
        // The distance is shown only when there is no link URL; the text "null" in any case counts
        // as no URL.
        if(coupon.getLinkUrl()==null || coupon.getLinkUrl().toLowerCase().equals("null")) {
            holder.placeDistance.setText(coupon.getCompanyDistance()+" m");
        }else{
            holder.placeDistance.setText("");
        }


        holder.placeAddress.setText(coupon.getCompanyAddress());
        holder.cuisine.setText(coupon.getCuisine());

        // A type string missing from mapType makes get return null, and unboxing it throws.
        holder.couponType[mapType.get(coupon.getType())].setVisibility(View.VISIBLE);



        // When the load fails the progress bar is left showing, because onError does nothing.
        if(coupon.getImageURL()!=null && !coupon.getImageURL().toLowerCase().equals("null")){
            Picasso.get().load(coupon.getImageURL()).fit().into(holder.imageCoupon, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBarLoad.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }else{
            holder.progressBarLoad.setVisibility(View.GONE);
            // Without an image URL, a bundled drawable is shown and the spinner is hidden at once.
            Picasso.get().load(R.drawable.saudavel).fit().into(holder.imageCoupon);
        }
        holder.tvDiscount.setText(coupon.getValue());

        // The flag is read at bind time, so changing it affects only rows bound afterwards.
        if(imageClickable) {
            holder.imageCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle intentBundle = new Bundle();
                    intentBundle.putSerializable("coupon", coupon);
                    RouTN.route(activity, "coupon/details", intentBundle);
                }
            });
        }


        // An already-booked coupon shows the booked layout and gets no reserve listener.
        if(coupon.getBooked()) {
            holder.bookCoupon.setVisibility(View.GONE);
            holder.bookedCoupon.setVisibility(View.VISIBLE);
        }else {
            holder.bookCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Offline taps show an alert and send nothing.
                    if(TNUtil.isOnline()){
                        bookCoupon(coupon, holder, view);

                    }else {
                        TNUtil.alert(activity, view.getContext().getString(R.string.error_offline_msg));
                    }
                }
            });
        }

        // An empty cuisine or the text "null" hides the cuisine label.
        if(holder.cuisine.getText().equals("") || holder.cuisine.getText().equals("null")) holder.cuisine.setVisibility(View.GONE);
        else holder.cuisine.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setImageClickable(boolean clickable){
        imageClickable=clickable;
    }

    /**
     * Posts an empty form to the booking endpoint off the main thread. UI changes happen only in
     * onPostExecute; if the coupon did not end up marked booked, an alert is shown instead.
     */
    private void bookCoupon(final Coupon coupon, final CouponViewHolder holder, final View view){

        // The request runs in doInBackground; onPostExecute runs on the main thread and does all
        // the view work.
        AsyncTask<Integer,Void,Void> task = new AsyncTask<Integer,Void,Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Integer... integers) {

                try {
                    OkHttpClient client = new OkHttpClient();
                    // OkHttp's post needs a request body, so an empty form is sent.
                    RequestBody formBody = new FormBody.Builder().build();


                    Request request = new Request.Builder()
                            .url(API_URL+"/api/v4/promotion/"+coupon.getId()+"/book/")
                            .addHeader("x-user", "" + User.id())
                            .addHeader("x-user-client", "fit")
                            .post(formBody)
                            .build();

                    Response response = client.newCall(request).execute();

                    // The body is read once as a string before the status is checked, because it
                    // is parsed below whatever the status is.
                    String rawdata = response.body().string();
                    if(response.code()==200){
                        Log.d("debug","ok: "+rawdata);
                    }else if(response.code()==409){
                        Log.d("debug","conflict: "+rawdata);
                        // A 409 marks the coupon booked right away, so it counts as booked even if
                        // parsing the body below throws.
                        coupon.setBooked(true);
                    }else{
                        Log.d("debug","code = "+response.code());
                    }

                    // Parsing and the field reads run for every status. A missing key makes get
                    // return null, and the toString call then throws into the catch, leaving
                    // booked as it was: true after a 409, false otherwise.
                    LinkedTreeMap data = JsonUtil.fromString(rawdata);

                    coupon.setCode(data.get("code").toString());
                    coupon.setPromotionId(data.get("id").toString());
                    coupon.setStatus(((String)data.get("status")));
                    // Set only after code, id and status have all been read.
                    coupon.setBooked(true);

                    Log.d("debug",coupon.getCode()+"|"+coupon.getUserId() +"|"+coupon.getBooked());

                } catch (Exception ex) {
                    // The coupon stays unbooked, and onPostExecute alerts the user
                    Log.d("debug","error: "+ex.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {


                // The booked flag set in the background is the only signal of success here.
                if (coupon.getBooked()) {

                    // The coupon is persisted before the views change, so it is saved even if the
                    // panels below are not found.
                    saveBookedCoupon(coupon);

                    holder.bookCoupon.setVisibility(View.GONE);
                    holder.bookedCoupon.setVisibility(View.VISIBLE);

                    Calendar cal = new GregorianCalendar();
                    Calendar now = new GregorianCalendar(activity.getResources().getConfiguration().locale);
                    // The coupon date is compared with the current time to choose between the
                    // valid panel and the expired panel.
                    cal.setTime(coupon.getDate());

                    View v;
                    if (cal.after(now)) {
                        // The panels are looked up from the clicked view's root, outside this
                        // card; every lookup allows null, so a screen without these views just
                        // skips them.
                        v = view.getRootView().findViewById(R.id.coupon_booked);
                        if(v!=null){
                            TextView tvCode = (TextView) v.findViewById(R.id.tvCouponCode);
                            if (tvCode != null) {
                                tvCode.setText(coupon.getCode());
                            }

                            TextView tvValid = (TextView) v.findViewById(R.id.tvValid);
                            if (tvValid != null) {
                                tvValid.setText(coupon.getStringDate());
                            }

                            v.setVisibility(View.VISIBLE);
                        }

                    } else {
                        v = view.getRootView().findViewById(R.id.coupon_booked_expired);
                        if (v != null) {
                            TextView tvCode = (TextView) v.findViewById(R.id.tvCouponCode_expired);
                            if (tvCode != null) {
                                tvCode.setText(coupon.getCode());
                            }

                            TextView tvValid = (TextView) v.findViewById(R.id.tvValid_expired);
                            if (tvValid != null) {
                                tvValid.setText(coupon.getStringDate());
                            }


                            v.setVisibility(View.VISIBLE);
                        }
                    }
                    // The link card is revealed only when a link URL is present, using the same
                    // "null" rule as in binding.
                    if(coupon.getLinkUrl()!=null && !coupon.getLinkUrl().toLowerCase().equals("null")) {
                        v = view.getRootView().findViewById(R.id.coupon_link);
                        if (v != null) {
                            ((CardView) v).setRadius(10f);
                            v.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    TNUtil.alert(activity, activity.getString(R.string.an_error_has_occurred_try_again));
                }

                // Rebinds every row, so the card now shows the booked layout from the updated
                // coupon.
                notifyDataSetChanged();


            }
        };

        task.execute();
    }

    /**
     * Serializes the coupon with Gson and appends it through SharedPreferencesManager. It then
     * reads every stored coupon back and parses the first one, for logging only.
     */
    private void saveBookedCoupon(Coupon coupon){
        Gson gson = new Gson();

        String json = gson.toJson(coupon);

        SharedPreferencesManager.getPreferences(activity).saveCouponToPref(json);

        String[] all = SharedPreferencesManager.getPreferences(activity).getCouponsPref();
        if(all!=null){
            for(String s:all){
                Log.d("debug","\n\n=>obj = "+s+"\n\n");
            }

            Coupon c = gson.fromJson(all[0],Coupon.class);
            Log.d("debug", "\ncoup = " + c.getId()+" "+c.getCompanyName()+c.getCompanyDistance());

        }
    }

    class CouponViewHolder extends RecyclerView.ViewHolder{

        /**
         * Indexed by the values in mapType; the constructor hides all three, and binding shows
         * one.
         */
        ImageView[]  couponType = new ImageView[3];
        TextView couponTitle;
        TextView placeName;
        TextView placeAddress;
        TextView placeDistance;
        ImageView imageCoupon;

        TextView tvDiscount;

        ViewGroup bookCoupon;
        ViewGroup bookedCoupon;

        TextView cuisine;

        ProgressBar progressBarLoad;

        CouponViewHolder(View itemView) {
            super(itemView);

            couponTitle = (TextView) itemView.findViewById(R.id.coupon_title);
            placeName = (TextView) itemView.findViewById(R.id.place_name);
            placeAddress = (TextView) itemView.findViewById(R.id.place_address);
            placeDistance = (TextView) itemView.findViewById(R.id.place_distance);
            cuisine = (TextView) itemView.findViewById(R.id.tv_cuisine);

            couponType[0]=(ImageView) itemView.findViewById(R.id.couponTypeGift);
            couponType[1]=(ImageView) itemView.findViewById(R.id.couponTypePercentDiscount);
            couponType[2]=(ImageView) itemView.findViewById(R.id.couponTypeValueDiscount);
            couponType[0].setVisibility(View.GONE);
            couponType[1].setVisibility(View.GONE);
            couponType[2].setVisibility(View.GONE);

            imageCoupon = (ImageView)itemView.findViewById(R.id.coupon_image);
            tvDiscount = (TextView) itemView.findViewById(R.id.tvDiscount);

            // The fields are typed ViewGroup, but these casts need the layout views to be
            // LinearLayouts.
            bookCoupon = (LinearLayout) itemView.findViewById(R.id.layout_reserve);
            bookedCoupon = (LinearLayout) itemView.findViewById(R.id.layout_already_reserved);


            progressBarLoad = (ProgressBar) itemView.findViewById(R.id.progress_image_load);

        }
    }


}
