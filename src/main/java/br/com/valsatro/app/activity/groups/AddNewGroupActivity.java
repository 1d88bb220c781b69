/*
 * Lets the user name a new group and send it. configureView, an override of the base activity's
 * hook, sets up the toolbar with an up arrow and wires the button to createGroup. createGroup
 * checks the name and disables the button while the request runs. On success it sets RESULT_OK and
 * finishes; on failure it re-enables the button and shows a toast so the user can try again.
 */
package br.com.valsatro.app.activity.groups;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.api.ClientAPI;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates a group from the name the user types (POST groups) and closes with RESULT_OK, so the
 * group list that opened it reloads.
 */
public class AddNewGroupActivity extends ValsaTroBaseActivity {

    private EditText nameField;
    private Button createButton;

    @Override
    public void configureView() {
        setContentView(R.layout.activity_add_new_group);
        setSupportActionBar((Toolbar) findViewById(R.id.defaultToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.create_group);

        nameField = findViewById(R.id.edit_group_name);
        createButton = findViewById(R.id.button_create_group);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    private void createGroup() {
        // Trimmed so that a name of only spaces counts as empty and is never sent.
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            nameField.setError(getString(R.string.add_group_name_required));
            return;
        }
        // Disabled before the call so repeated taps can't post the same group twice; only the
        // failure path turns it back on, since success closes the screen.
        createButton.setEnabled(false);
        Map<String, String> group = new HashMap<>();
        // The request body holds a single "name" key.
        group.put("name", name);
        ClientAPI.getSocialProtocol().createGroup(group, new Callback<LinkedTreeMap>() {
            @Override
            public void success(LinkedTreeMap result, Response response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                createButton.setEnabled(true);
                Toast.makeText(AddNewGroupActivity.this, R.string.add_group_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes and leaves the result unset, so the caller gets no RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
