/*
 * Renders a group profile card by hiding the admin button, if the layout has one, and then passing
 * the view to ProfileRenderer with the first flag true and the other two false.
 */
package br.com.valsatro.app.material.renderers;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;

import com.google.gson.internal.LinkedTreeMap;

public class GroupProfileRenderer {
    public static void render (AppCompatActivity activity, View renderView, LinkedTreeMap groupProfile) {
        Button buttonAdmin = (Button) renderView.findViewById(R.id.button_admin);
        if (buttonAdmin != null) {
            buttonAdmin.setVisibility(View.GONE);
        }

        ProfileRenderer.render(activity, renderView, groupProfile, true, false, false);
    }
}
