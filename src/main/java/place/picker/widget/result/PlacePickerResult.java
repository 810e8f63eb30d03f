package place.picker.widget.result;

import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

/**
 * Reads the place from the result of the PlacePickerLauncher intent.
 */
public class PlacePickerResult {

    public static Place getPlace(Intent data) {
        return Autocomplete.getPlaceFromIntent(data);
    }
}
