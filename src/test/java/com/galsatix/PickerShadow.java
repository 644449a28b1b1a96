package com.galsatix;

import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** Robolectric's input method manager that also records when the picker is asked for. */
@Implements(InputMethodManager.class)
public class PickerShadow extends ShadowInputMethodManager {
	/**
	 * Static and never reset: tests compare it with the count they read before acting.
	 */
	static int pickerShown = 0;

	@Implementation
	protected void showInputMethodPicker() {
		pickerShown++;
	}
}
