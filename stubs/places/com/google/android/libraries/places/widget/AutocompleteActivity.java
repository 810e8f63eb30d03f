// Stand-in for the Places SDK (com.google.android.libraries.places), which no registry serves: called members only.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Returns the place entered: an address and its latitude and longitude. */
public class AutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText address = field(layout, "Address", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        EditText latitude = field(layout, "Latitude", number), longitude = field(layout, "Longitude", number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        // Only RESULT_OK or, on back, RESULT_CANCELED comes back; the library can also return
        // AutocompleteActivity.RESULT_ERROR with a status.
        ok.setOnClickListener(v -> {
            try {
                setResult(RESULT_OK, new Intent().putExtra("address", address.getText().toString())
                        .putExtra("latitude", Double.parseDouble(latitude.getText().toString()))
                        .putExtra("longitude", Double.parseDouble(longitude.getText().toString())));
                finish();
            } catch (NumberFormatException e) {
                (latitude.getText().length() == 0 ? latitude : longitude).setError(e.getMessage());
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int type) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(type);
        layout.addView(editText);
        return editText;
    }
}
