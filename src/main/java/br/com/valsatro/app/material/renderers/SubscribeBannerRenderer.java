package br.com.valsatro.app.material.renderers;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.BillingManager;

/**
 * Shows the subscribe banner of a screen to users who are not subscribers; a tap opens the
 * subscribe route. A screen without the banner is left as it is.
 */
public class SubscribeBannerRenderer {

    public static void render(final AppCompatActivity activity, View view) {
        View banner = view.findViewById(R.id.subscribe_banner);
        if (banner == null) {
            return;
        }
        if (BillingManager.userIsSubscriber()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("PLG_PURCHASE_ORIGIN", "subscribe_banner");
                RouTN.route(activity, "subscribe", bundle);
            }
        });
    }
}
