/*
 * Produces the full-screen Places Autocomplete intent for picking an address; the caller starts it
 * for a result.
 */
package app.bridarix.com.e4e.helper;

import android.app.Activity;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

/**
 * Builds the Places picker intent; the picked place comes back with Autocomplete.getPlaceFromIntent.
 */
public class PlacePickerLauncher {

    /**
     * Only ADDRESS and LAT_LNG are requested, so the returned Place carries just those fields.
     */
    public static Intent getIntent(Activity activity) {
        return new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG)).build(activity);
    }
}
