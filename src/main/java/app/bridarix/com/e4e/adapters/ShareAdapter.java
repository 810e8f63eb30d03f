/*
 * Lists app names using the system dialog row layout and places the icon at the same index to the
 * left of each name. The names and icons must be parallel lists of equal length.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.bridarix.com.e4e.utils.AppUtils;

import java.util.List;

/**
 * The rows of the share dialog: the icon and the name of one app each, in the order given.
 */
public class ShareAdapter extends ArrayAdapter<String> {

    private final List<Drawable> icons;

    public ShareAdapter(Activity activity, List<String> appNames, List<Drawable> icons) {
        super(activity, android.R.layout.select_dialog_item, android.R.id.text1, appNames);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on the select_dialog_item row being the text view itself.
        TextView view = (TextView) super.getView(position, convertView, parent);
        int size = AppUtils.dpToPixels(32, getContext());
        Drawable icon = icons.get(position);
        // setCompoundDrawables draws with the bounds as given, so they are fixed here to a 32 dp
        // square. The gap to the text is half of that, 16 dp.
        icon.setBounds(0, 0, size, size);
        view.setCompoundDrawables(icon, null, null, null);
        view.setCompoundDrawablePadding(size / 2);
        return view;
    }
}
