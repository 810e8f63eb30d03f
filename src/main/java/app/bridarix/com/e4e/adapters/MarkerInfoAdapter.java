/*
 * Customises the info window of Google Map markers. Returning null from getInfoWindow keeps the
 * default window frame, and the map then calls getInfoContents for the inner view, which is
 * inflated anew from marker_info on every call.
 */
package app.bridarix.com.e4e.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridarix.ladybird.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window of the map markers: the marker title, and for the home marker a hint that a tap
 * changes the address.
 */
public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private final FragmentActivity activity;

    public MarkerInfoAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.marker_info, null);
        ((TextView) view.findViewById(R.id.infoTitle)).setText(marker.getTitle());
        TextView snippet = view.findViewById(R.id.infoSnippet);
        // The home marker is recognised only by its title. Any marker titled with the localised
        // home string gets the hint, and every other marker hides the snippet view.
        if (activity.getString(R.string.home).equals(marker.getTitle())) {
            snippet.setText(R.string.marker_tap_to_change);
        } else {
            snippet.setVisibility(View.GONE);
        }
        return view;
    }
}
