package com.galsatix;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.th.R;

/**
 * The keyboard's settings: UseGestureMatras, ShowMatraKeys and indicScript, which a showing
 * LatinKeyboardView applies as they change.
 */
public class ImePreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.settings_name);
		// ime_preferences holds the keys UseGestureMatras, ShowMatraKeys and indicScript, which
		// the tests look up with findPreference.
		addPreferencesFromResource(R.xml.ime_preferences);
	}
}
