package br.com.valsatro.app.valuespicker;

/**
 * An enum whose constants SelectValuesBottomSheet lists: each with its title, icon and description.
 */
public interface PickableEnum {
    int getTitle();

    int getIconId();

    String getDescription();
}
