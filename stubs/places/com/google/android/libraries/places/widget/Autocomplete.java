// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves: called members only.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    /** The place picked in AutocompleteActivity (its result extras). */
    public static Place getPlaceFromIntent(Intent intent) {
        return Place.builder().setAddress(intent.getStringExtra("address"))
                .setLatLng(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0))).build();
    }

    public static class IntentBuilder {
        /**
         * Ignores mode and fields, which the library uses to choose overlay or full-screen search
         * and the place fields it returns.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
