/*
 * Shows a help text named by an intent extra and looked up at run time as a string resource.
 * openHelp puts the key into the extra that configureView reads. configureView sets the layout,
 * toolbar and title before it checks the name, then closes the screen when the name is missing or
 * no resource matches.
 */
package br.com.valsatro.app.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;

/**
 * Shows one help text, chosen by the extra "help_filename" ("imcHelp", "foodGroup_<ordinal>"):
 * the string resource "help_" + that name. Without such a text the screen closes.
 */
public class HelpActivity extends ValsaTroBaseActivity {

    public static final String PARAM_HELP_FILENAME = "help_filename";

    public static void openHelp(Activity activity, String key) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra(PARAM_HELP_FILENAME, key);
        activity.startActivity(intent);
    }

    @Override
    public void configureView() {
        setContentView(R.layout.activity_help);
        setSupportActionBar((Toolbar) findViewById(R.id.defaultToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.help_title);

        String name = getIntent().getStringExtra(PARAM_HELP_FILENAME);
        // getIdentifier returns 0 when no resource has that name; the key imcHelp looks up
        // help_imcHelp. A null extra is treated the same way.
        int text = name == null ? 0 : getResources().getIdentifier("help_" + name, "string", getPackageName());
        if (text == 0) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.help_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
