/*
 * Feeds camera entries to a list view and relies on ArrayAdapter's own view recycling.
 * super.getView inflates or reuses class_view_list_item and fills R.id.title from toString.
 * getView then overwrites that text with the camera name and attaches a new click listener for the
 * item at this position.
 */
package app.bridarix.com.e4e.adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bridarix.com.e4e.ClassViewActivity;
import app.bridarix.com.e4e.models.ClassView;

import com.bridarix.ladybird.R;

import java.util.List;

/**
 * One row per class camera, showing its name. A tap opens ClassViewActivity on the camera's
 * stream URL (getcURLFormat, placeholders already replaced).
 */
public class ClassViewAdapter extends ArrayAdapter<ClassView> {

    public ClassViewAdapter(FragmentActivity activity, List<ClassView> classViews) {
        super(activity, R.layout.class_view_list_item, R.id.title, classViews);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ClassView classView = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(classView.getName());
        // The listener is replaced on every call, so a recycled row never opens the previous
        // camera's stream.
        view.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), ClassViewActivity.class)
                .putExtra("URL", classView.getcURLFormat())));
        return view;
    }
}
