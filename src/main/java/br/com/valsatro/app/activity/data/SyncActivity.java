/*
 * Shows a sync-in-progress screen with the restore product's image and localized message and
 * status texts, and logs an analytics screen view on each resume. syncSuccess can be called from
 * any thread: it posts to the UI thread, swaps in the success layout and message, and closes the
 * activity.
 */
package br.com.valsatro.app.activity.data;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.Product;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

public class SyncActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // finish() only requests closing, so when offline the lines below still build the layout
        // before the activity goes away.
        if (!TNUtil.isOnline())
            finish();
        setTitle(R.string.sync_name);
        setContentView(R.layout.activity_purchase_loading);
        TextView title = findViewById(R.id.title);
        title.setCompoundDrawablesWithIntrinsicBounds(0, Product.Restore.image, 0, 0);
        TextView msg = (TextView)findViewById(R.id.msg);
        msg.setText(TNtextUtil.Companion.setTNText(getString(R.string.sync_message_text)));
        TextView status = (TextView)findViewById(R.id.status);
        status.setText(TNtextUtil.Companion.setTNText(getString(R.string.sync_status_text)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen counts as another view.
        AnalyticsEvents.sendScreenView(getString(R.string.screen_sync));
    }

    /**
     * The success text set here is visible only until finish() takes effect in the same runnable.
     */
    public void syncSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_purchase_sucess);
                TextView msgText = (TextView)findViewById(R.id.msg);
                msgText.setText(TNtextUtil.Companion.setTNText(getString(R.string.restore_sucess)));
                finish();
            }
        });

    }
}
