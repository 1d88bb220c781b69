/*
 * Shows the details of a single coupon taken from the hosting activity's intent. open() launches
 * MainDrawerActivity with a key naming this fragment and adds the caller's extras, so that bundle
 * must carry the coupon. onCreateView reads the coupon first, shows it as a one-item list through
 * CouponAdapter and fills the text fields. It also wires a map link to the company's coordinates
 * and, for booked coupons, picks the booked or expired panel by date. When the coupon has a link
 * URL, a link card replaces the location panel.
 */
package br.com.valsatro.app.material.screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.Coupon;
import br.com.valsatro.app.view.adapter.CouponAdapter;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

public class CouponDetailsFragment extends ScreenFragment {
    private View root_view;
    private Coupon coupon;
    private RecyclerView mRecyclerView;

    /**
     * putExtras runs after the two fixed keys are set, so a fragment_key or internal_key inside
     * intentBundle would replace them. The bundle must also contain a Serializable "coupon", which
     * getIntentParams reads.
     */
    public static void open(AppCompatActivity activity, Bundle intentBundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "CouponDetailsFragment");
        intent.putExtra("internal_key", true);
        intent.putExtras(intentBundle);
        activity.startActivity(intent);
    }

    public CouponDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_coupon_details;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params on its root are not resolved
        // against the container.
        root_view = inflater.inflate(R.layout.fragment_coupon_details, null);

        // This must run before any use of coupon; if the "coupon" extra is missing, coupon stays
        // null and the next line throws a NullPointerException.
        getIntentParams();
        getActivity().setTitle(coupon.getCompanyName());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) root_view.findViewById(R.id.coupon_details_recyclerview);
        mRecyclerView.setLayoutManager(llm);

        // The coupon is wrapped in a one-item list so the same card used in coupon lists can be
        // shown here; image clicks are turned off on this screen.
        CouponAdapter adapter = new CouponAdapter(Collections.singletonList((coupon)), getAppCompatActivity());
        adapter.setImageClickable(false);
         mRecyclerView.setAdapter(adapter);

        ((TextView)root_view.findViewById(R.id.tvInfo)).setText(coupon.getCompanyAddress());


        root_view.findViewById(R.id.how_to_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a geo URI whose query repeats the coordinates with the company name in
                // parentheses, e.g. "geo:-23.5,-46.6?q=-23.5,-46.6(Shop+)", so a map app shows a
                // labelled point.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coupon.getCompanyLat() + "," + coupon.getCompanyLongit() + "?q=" + coupon.getCompanyLat() + "," + coupon.getCompanyLongit() + "("+coupon.getCompanyName()+"+)"));
                startActivity(intent);
            }
        });

        // Only booked coupons switch panels. A date after now shows the booked panel; a date at or
        // before now shows the expired panel. For coupons that are not booked, both panels keep
        // the visibility set in the layout.
        if(coupon.getBooked()){
            Calendar cal = new GregorianCalendar();
            // The two calendars use different locales, but after() compares instants, so the
            // locale does not change the result.
            Calendar now = new GregorianCalendar(getResources().getConfiguration().locale);
            cal.setTime(coupon.getDate());
            if(cal.after(now)) {
                root_view.findViewById(R.id.coupon_booked).setVisibility(View.VISIBLE);
                root_view.findViewById(R.id.coupon_booked_expired).setVisibility(View.GONE);
            }else {
                root_view.findViewById(R.id.coupon_booked).setVisibility(View.GONE);
                root_view.findViewById(R.id.coupon_booked_expired).setVisibility(View.VISIBLE);
            }
        }

        ((TextView)root_view.findViewById(R.id.tvCouponCode)).setText(coupon.getCode());
        ((TextView)root_view.findViewById(R.id.tvValid)).setText(coupon.getStringDate());
        ((TextView)root_view.findViewById(R.id.tvRegulation)).setText(coupon.getTermsOfUse());
        ((TextView)root_view.findViewById(R.id.tvCouponCode_expired)).setText(coupon.getCode());
        ((TextView)root_view.findViewById(R.id.tvValid_expired)).setText(coupon.getStringDate());

        // A link counts as absent when it is null or equals the text "null" in any letter case.
        if (coupon.getLinkUrl() != null && !coupon.getLinkUrl().toLowerCase().equals("null")) {

            // A present link hides the location panel, even for a coupon that is not booked.
            root_view.findViewById(R.id.coupon_location).setVisibility(View.GONE);

            // The link card is made visible, with 10f corner radius, only for booked coupons;
            // otherwise its listener is set but its visibility stays as in the layout.
            if (coupon.getBooked())
            {
                ((CardView)root_view.findViewById(R.id.coupon_link)).setRadius(10f);
                root_view.findViewById(R.id.coupon_link).setVisibility(View.VISIBLE);
            }
            root_view.findViewById(R.id.coupon_link).setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(coupon.getLinkUrl()));
                    getActivity().startActivity(intent);
                    return;
                }

            });
        }

        return root_view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch(item.getItemId()){
            case android.R.id.home:
                getActivity().finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Reads from the activity's intent, not from fragment arguments, which matches how open()
     * passes the coupon.
     */
    private void getIntentParams() {
        coupon = (Coupon)getActivity().getIntent().getSerializableExtra("coupon");
    }
}
