/*
 * Lists the coupons saved in preferences, sorted by stored distance, and shows an empty panel when
 * there are none. refresh rebuilds the list from preferences each time. It runs when the view is
 * created and whenever a local "TAG_REFRESH" broadcast arrives while the fragment is resumed,
 * because the receiver is registered in onResume and removed in onPause. The empty panel's button
 * switches the host activity's coupon pager to its first page.
 */
package br.com.valsatro.app.material.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.Coupon;
import br.com.valsatro.app.util.SharedPreferencesManager;
import br.com.valsatro.app.view.adapter.CouponAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyCouponsFragment extends Fragment {

    /**
     * Backs the adapter by reference, so refresh clears and refills it in place instead of
     * replacing it.
     */
    private List<Coupon> couponList;
    private CouponAdapter adapter;
    private RecyclerView mRecyclerView;
    private View emptyView;
    /**
     * Replaced on every onResume and unregistered in onPause, so broadcasts are handled only
     * between those two calls.
     */
    private MyReceiver myReceiver;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_coupons_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_coupon_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        emptyView = rootView.findViewById(R.id.root_empty_layout);
        couponList = new ArrayList<>();

        adapter = new CouponAdapter(couponList, (AppCompatActivity) getActivity());

        mRecyclerView.setAdapter(adapter);

        // Needs mRecyclerView, emptyView and the adapter, so it must follow their setup.
        refresh();

        Button button = (Button) emptyView.findViewById(R.id.button_empty);
        button.setText(getString(R.string.find_coupons));
        // Relies on the host activity containing a ViewPager with this id.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewPager) getActivity().findViewById(R.id.coupon_view_pager)).setCurrentItem(0);
            }
        });
        return rootView;
    }

    /**
     * Public, so other screens can force a reload. Each call starts from an empty list, so
     * repeated calls never duplicate entries. A null preference array leaves the list empty.
     */
    public void refresh() {
        couponList.clear();
        Gson gson = new Gson();
        String allCoupons[] = SharedPreferencesManager.getPreferences(getActivity()).getCouponsPref();
        if (allCoupons != null) {
            for (String item : allCoupons) {
                Coupon coupon = gson.fromJson(item, Coupon.class);
                couponList.add(coupon);
            }
            // Ascending by the distance saved with each coupon; equal distances keep their saved
            // order because the sort is stable.
            Collections.sort(couponList, new Comparator<Coupon>() {
                @Override
                public int compare(Coupon c1, Coupon c2) {
                    return c1.getCompanyDistance() > c2.getCompanyDistance() ? 1 : (c1.getCompanyDistance() < c2.getCompanyDistance()) ? -1 : 0;
                }
            });
        }

        // The empty texts are set on every empty refresh, since the shared empty layout's defaults
        // are not wanted here.
        if (couponList.isEmpty()) {
            ((TextView) emptyView.findViewById(R.id.title_text)).setText(getString(R.string.keep_your_coupons_here));
            ((TextView) emptyView.findViewById(R.id.subtext)).setText(getString(R.string.no_booked_coupns));
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Called on both paths so the adapter always reflects the cleared or refilled list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses getContext, which matches the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        myReceiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(myReceiver, new IntentFilter("TAG_REFRESH"));
    }


    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    }
}
