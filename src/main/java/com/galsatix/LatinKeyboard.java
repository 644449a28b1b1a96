package com.galsatix;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard layout of this app; modeId picks the rows marked with that keyboardMode, 0 none.
 */
public class LatinKeyboard extends Keyboard {
	public LatinKeyboard(Context context, int xmlLayoutResId, int modeId) {
		// Rows with no keyboardMode load whatever modeId is given.
		super(context, xmlLayoutResId, modeId);
	}
}
