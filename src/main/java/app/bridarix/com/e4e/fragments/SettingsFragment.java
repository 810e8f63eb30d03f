/*
 * Shows the preference screen inflated from the settingsfragment XML resource, using the platform
 * PreferenceFragment.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bridarix.ladybird.R;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingsfragment);
	}
	
}
