/*
 * Lets the user set where a diary meal was eaten, then saves that place on the meal's log and
 * closes. The date and meal come from the intent and select the MealLog to edit. The list starts
 * with the "home" entry. When the location base class supplies a fix and the device is online, a
 * bundled HTML page is loaded. That page calls back through JSInterface to read the coordinates
 * and to push nearby place names into the same list. Tapping a row, or pressing Done in the text
 * field, writes the text field into the log, persists it and finishes.
 */
package br.com.valsatro.app.activity.diary;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.RateHelper;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PlacesActivity extends ManagerLocationActivity {

    private int mealCurrent;

    private ListView listPlaces;
    private View ll_load_places;
    private WebView wvFindPlaces;
    private ImageView bannerForUserPlacesApi;
    protected EditText edtPlace;
    private List<String> places;
    private Date dateCurrent;
    private MealLog mMealLog;
    private Location location;

    private void getIntentParams(){
        // A missing "diary_date" extra yields 0, which falls back to the current moment; the meal
        // defaults to index 0 the same way.
        long time = getIntent().getLongExtra("diary_date", 0);
        dateCurrent = time == 0 ? new Date() : new Date(time);
        mealCurrent = getIntent().getIntExtra("diary_meal",0);
        mMealLog = MealLog.getByDateAndMeal(dateCurrent,Meal.valueOf(mealCurrent));

        // This counter is bumped with today's date, not with the diary date being edited.
        RateHelper.incrementDaysMealNumber(this, new Date());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_places);

        getIntentParams();

        getSupportActionBar().setTitle(R.string.title_edit_place);
        // The subtitle reads as the meal name followed by the diary date in the user's locale
        // format, for example "Lunch 03/05".
        getSupportActionBar().setSubtitle(Meal.valueOf(mealCurrent).toString() + " " + TNUtil.dateFormatLocaleUser(dateCurrent));

        places = new ArrayList<>();

        listPlaces = findViewById(R.id.list_places);
        ll_load_places = findViewById(R.id.ll_load_places);
        wvFindPlaces = findViewById(R.id.wv_find_places);
        bannerForUserPlacesApi = findViewById(R.id.banner_for_use_places_api);
        wvFindPlaces.getSettings().setJavaScriptEnabled(true);


        // The adapter wraps the places list itself, so names added later appear once
        // notifyDataSetChanged is called on it.
        ArrayAdapter adapter = new ArrayAdapter<>(PlacesActivity.this, android.R.layout.simple_list_item_1, places);
        listPlaces.setAdapter(adapter);
        listPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // save reads from edtPlace, so the tapped name is copied into the field first.
                edtPlace.setText(String.valueOf(adapterView.getItemAtPosition(i)));
                save();
            }
        });
        // The list is never empty: "home" is always the first entry and stays first after the
        // later de-duplication.
        places.add(getString(R.string.home));
        createAndAddEditTextOnView();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void setLocation(Location location) {
        // A null location hides the loading view and leaves the meal log's coordinates untouched.
        Log.d("TN-LOCATION", "setLocation");
        if(location != null) {
            // Coordinates are narrowed to float to fit the log's fields before anything else is
            // done with the fix.
            mMealLog.latitude = (float) location.getLatitude();
            mMealLog.longitude = (float) location.getLongitude();
            this.location = location;
            if (TNUtil.isOnline()) {
                // The local page looks up nearby places and reports them back through JSInterface
                wvFindPlaces.addJavascriptInterface(new JSInterface(PlacesActivity.this), "JSInterface");
                wvFindPlaces.loadUrl("file:///android_asset/html/places/places.html");
            } else {
                // Offline, the page is never loaded, so the list keeps only "home" and the banner
                // stays in its layout state.
                ll_load_places.setVisibility(View.GONE);
            }
        }else{
            ll_load_places.setVisibility(View.GONE);
        }
    }

    private void createAndAddEditTextOnView(){
        edtPlace = findViewById(R.id.edt_place);

        edtPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action saves; other actions return false so the keyboard's default
                // handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    save();
                    return true;
                }
                return false;
            }
        });
    }

    private void save(){
        // Whatever text is in the field, including an empty string, becomes the place; the log is
        // then updated both ways and the screen closes.
        mMealLog.place = edtPlace.getText().toString();
        mMealLog.updateDB();
        mMealLog.update();
        finish();
    }

    private class JSInterface {
        Context context;


        public JSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLocation() {
            if(location != null)
                return "{\"lat\": " + location.getLatitude() + ", " + "\"lng\": "
                        + location.getLongitude() + "}";
            return null;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void setJson(String json) {
            Log.i("Places", json);
            // The payload must be a JSON array of objects, each with a string "name". It is parsed
            // on the bridge's calling thread, before the UI work is posted.
            JsonArray root = new JsonParser().parse(json).getAsJsonArray();

            // WebView bridge methods are not called on the UI thread, so every change to the list
            // and the views is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_load_places.setVisibility(View.GONE);
                    for (JsonElement place : root) {
                        JsonObject obj = place.getAsJsonObject();
                        places.add(obj.get("name").getAsString());
                    }

                    // Drop duplicates while keeping the original order
                    Set<String> hs = new LinkedHashSet<>(places);
                    // Example: the list holds "Home" and the page sends Cafe, Home, Cafe. The list
                    // becomes Home, Cafe, Home, Cafe, and after this step it is Home, Cafe.
                    places.clear();
                    places.addAll(hs);
                    ((ArrayAdapter) listPlaces.getAdapter()).notifyDataSetChanged();

                    bannerForUserPlacesApi.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The action bar's up arrow simply finishes the screen without saving.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
