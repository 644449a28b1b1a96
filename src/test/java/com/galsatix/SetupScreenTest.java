/*
 * Drives InitialSetupActivity through its steps: enabling the keyboard, making it the default,
 * allowing the microphone, and then choosing a script. It checks that only the current step shows
 * and that each box starts its system action. It also checks that the script buttons and
 * ImePreferences changes reach a keyboard shown on the practice field, and that help opens the
 * tutorial with that field focused.
 */
package com.galsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.th.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class SetupScreenTest {
	InitialSetupActivity setup;

	void open() {
		setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
	}

	/** Opens the screen with every step done. */
	void openDone() {
		Host.enableKeyboard();
		Host.defaultKeyboard("com.th/com.galsatix.IndicKeyboardService");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		open();
	}

	boolean shows(int id) {
		return setup.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void tap(int id) {
		View box = setup.findViewById(id);
		box.setPressed(true);
		box.performClick();
	}

	@Test
	public void showsOneStepAtATimeAndItsBoxesAct() {
		// With no default keyboard set and the keyboard not enabled, the screen is at its first
		// step.
		Host.defaultKeyboard(null);
		open();
		assertTrue(shows(R.id.enableMsg) && !shows(R.id.chooseMsg) && !shows(R.id.radioScript));
		// The speech message shows because RECORD_AUDIO has not been granted.
		assertEquals("Speech Not Available", ((TextView) setup.findViewById(R.id.Msg)).getText().toString());
		tap(R.id.btnSetupKB);
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());

		Host.enableKeyboard();
		// The screen re-reads each step's state in onResume.
		setup.onResume();
		assertTrue(!shows(R.id.enableMsg) && shows(R.id.chooseMsg) && !shows(R.id.enableVoiceMsg));
		// The picker count is static, so only the increase is checked.
		int picker = PickerShadow.pickerShown;
		tap(R.id.btnChooseKB);
		assertEquals(picker + 1, PickerShadow.pickerShown);

		Host.defaultKeyboard("com.th/com.galsatix.IndicKeyboardService");
		setup.onResume();
		assertTrue(!shows(R.id.chooseMsg) && shows(R.id.enableVoiceMsg) && !shows(R.id.radioScript));
		tap(R.id.btnEnableVoice);
		assertEquals(Manifest.permission.RECORD_AUDIO,
				shadowOf(setup).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The stored script then shows as the checked radio button once onResume runs.
		PreferenceManager.getDefaultSharedPreferences(setup).edit().putString("indicScript", "ગુજરાતી").commit();
		setup.onResume();
		assertTrue(!shows(R.id.enableVoiceMsg) && shows(R.id.radioScript) && shows(R.id.goHelp));
		assertTrue(((RadioButton) setup.findViewById(R.id.radioGujrati)).isChecked());
	}

	@Test
	public void scriptChoiceAndSettingsChangeTheShowingKeyboard() throws Exception {
		openDone();
		EditText field = setup.findViewById(R.id.sampleText);
		// The keyboard is bound to the practice field, so the radio buttons change the keyboard
		// that is showing.
		LatinKeyboardView keyboard = Host.startKeyboard(field).mInputView;
		// After the switch to Gujarati, a ક key exists and types; the Hindi button then brings क
		// back.
		setup.findViewById(R.id.radioGujrati).performClick();
		Host.tap(keyboard, "ક");
		setup.findViewById(R.id.radioHindi).performClick();
		Host.tap(keyboard, "क");

		ImePreferences settings = Robolectric.buildActivity(ImePreferences.class).setup().get();
		((ListPreference) settings.findPreference("indicScript")).setValue("ગુજરાતી");
		((CheckBoxPreference) settings.findPreference("ShowMatraKeys")).setChecked(true);
		// Host.key throws an AssertionError when there is no ા key, so this line checks that the
		// matra keys appeared.
		Host.key(keyboard, "ા");
		((CheckBoxPreference) settings.findPreference("UseGestureMatras")).setChecked(false);
		// With gestures off, the stroke types a plain ક, which makes the field "કकક".
		Host.swipe(keyboard, "ક", new float[] { 0, 1.2f }, new float[] { 0, 1.2f });
		assertEquals("કकક", field.getText().toString());
	}

	@Test
	public void helpShowsTheTutorialAndThePracticeField() throws Exception {
		openDone();
		setup.findViewById(R.id.goHelp).performClick();
		assertTrue(shows(R.id.tutorialView) && shows(R.id.sampleText) && !shows(R.id.radioScript));
		WebView tutorial = setup.findViewById(R.id.tutorialView);
		// The tutorial page comes from the app's assets, and the next line checks that the page is
		// not empty.
		assertEquals("file:///android_asset/www/0.html", shadowOf(tutorial).getLastLoadedUrl());
		assertTrue(setup.getAssets().open("www/0.html").available() > 0);
		EditText field = setup.findViewById(R.id.sampleText);
		// Help gives the practice field focus, ready for the keyboard.
		assertTrue(field.isFocused());
		Host.tap(Host.startKeyboard(field).mInputView, "क");
		assertEquals("क", field.getText().toString());
	}
}
