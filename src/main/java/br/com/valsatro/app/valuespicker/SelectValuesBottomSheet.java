/*
 * Builds a bottom-sheet menu from a list of items, each with a title, an optional gray description
 * line and an icon, and reports the picked row's list index and item to a callback. Each public
 * show overload stores the items, the resolved title text, the callback and the activity in static
 * fields, then calls the private show, which builds the sheet from those fields. The activity
 * field is cleared as soon as it is read, while the items, title and callback stay until the next
 * show call replaces them. The enum overload turns every constant of a PickableEnum type into one
 * item, in declaration order.
 */
package br.com.valsatro.app.valuespicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SelectValuesBottomSheet {

    private static List<ValuesPickerItem> values;
    private static String title;
    private static SelectValuesCallback callback;
    private static Activity activity;

    public static <E extends Enum<E> & PickableEnum> void show(Activity activity, Class<E> enumClazz, int title, SelectValuesCallback callback) {
        List<ValuesPickerItem> list = new ArrayList<>();
        // EnumSet.allOf iterates in ordinal order, so the index later passed to the callback
        // equals the picked constant's ordinal: the third constant gives index 2.
        EnumSet<E> eSet = EnumSet.allOf(enumClazz);
        for (E item : eSet) {
            // Items are built on the application context, but each icon drawable is loaded through
            // the given activity.
            list.add(ValuesPickerItem.build(ValsaTroApplication.context).setTitle(item.getTitle()).setIcon(ContextCompat.getDrawable(activity, item.getIconId())).setDescription(item.getDescription()));
        }
        show(activity, list, title, callback);
    }

    public static void show(Activity activity, List<ValuesPickerItem> values, int title, SelectValuesCallback callback) {
        SelectValuesBottomSheet.values = values;
        // The title argument is a string resource id, resolved to text through the application
        // context.
        SelectValuesBottomSheet.title = ValsaTroApplication.context.getString(title);
        SelectValuesBottomSheet.callback = callback;
        SelectValuesBottomSheet.activity = activity;
        // This overload always lets a touch outside the sheet dismiss it.
        SelectValuesBottomSheet.show(true);
    }

    /**
     * Same as the overload above, except the caller chooses whether a touch outside dismisses the
     * sheet.
     */
    public static void show(boolean cancelOnClickOutside, Activity activity, List<ValuesPickerItem> values, int title, SelectValuesCallback callback) {
        SelectValuesBottomSheet.values = values;
        SelectValuesBottomSheet.title = ValsaTroApplication.context.getString(title);
        SelectValuesBottomSheet.callback = callback;
        SelectValuesBottomSheet.activity = activity;
        SelectValuesBottomSheet.show(cancelOnClickOutside);
    }

    private static void show(boolean cancelOnClickOutside) {
        Activity activity = SelectValuesBottomSheet.activity;
        // The local copy is used to build the sheet; nulling the static field means it does not
        // keep the activity once the sheet has been built.
        SelectValuesBottomSheet.activity = null;
        BottomSheet sheet = new BottomSheet.Builder(activity).title(title).sheet(R.menu.bottom_sheet).build();
        sheet.setCanceledOnTouchOutside(cancelOnClickOutside);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Menu menu = sheet.getMenu();
        int i = 0;
        for (final ValuesPickerItem item : values) {
            // A per-iteration final copy of the index is captured by the listener, so each row
            // reports its own position in values.
            final int position = i;
            CharSequence title = item.getTitle();
            // HTML is used only when both title and description are set; otherwise the plain title
            // is shown. For title "Low" and description "Under 10", the row text is "Low", a line
            // break, then "Under 10" in small gray type; an empty description renders the title
            // alone.
            if (item.getTitle() != null && item.getDescription() != null) {
                // Masking with 0x00ffffff drops the alpha byte, so the font tag gets only the RGB
                // part of the gray color.
                String color = "#" + Integer.toHexString(activity.getResources().getColor(R.color.gray) & 0x00ffffff);
                if (item.getDescription().isEmpty())
                    title = Html.fromHtml(item.getTitle());
                else
                    title = Html.fromHtml(item.getTitle() + "<br><font color='" + color + "'><small>" + item.getDescription() + "</small></font>");
            }
            // Items added here go into the default group, so they are not affected by hiding
            // android.R.id.empty below.
            MenuItem menuItem = menu.add(title).setIcon(item.getIcon());
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem clickedItem) {
                    // Returning true marks the click as handled.
                    save(position, item);
                    return true;
                }
            });
            i++;
        }
        // Hides any menu entries in the android.R.id.empty group, which includes entries from the
        // inflated menu resource that use that group id.
        menu.setGroupVisible(android.R.id.empty, false);
        sheet.show();
    }

    private static void save(int value, ValuesPickerItem item) {
        // Without a callback, a selection does nothing.
        if (callback != null)
            callback.onSelectedValue(value, item);
    }

    /**
     * Fluent item builder. The int overloads of setTitle, setDescription and setIcon resolve
     * resource ids against the context given to build, and the String or Drawable overloads store
     * the value as given.
     */
    public static class ValuesPickerItem {

        String title;
        String description;
        Drawable icon;
        Context context;

        private ValuesPickerItem(Context context) {
            this.context = context;
        }

        public static ValuesPickerItem build(Context context) {
            return new ValuesPickerItem(context);
        }

        public ValuesPickerItem setTitle(int titleResource) {
            this.title = this.context.getString(titleResource);
            return this;
        }

        public ValuesPickerItem setDescription(String description) {
            this.description = description;
            return this;
        }

        public ValuesPickerItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public ValuesPickerItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public ValuesPickerItem setDescription(int descriptionResource) {
            this.description = this.context.getString(descriptionResource);
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public ValuesPickerItem setIcon(int iconResource) {
            this.icon = ContextCompat.getDrawable(this.context, iconResource);
            return this;
        }

    }

    /**
     * Receives the clicked row's index in the list passed to show, together with that row's item.
     */
    public interface SelectValuesCallback {

        void onSelectedValue(int value, ValuesPickerItem item);

    }

}
