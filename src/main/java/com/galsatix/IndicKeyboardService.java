/*
 * Connects a LatinKeyboardView to whatever text field Android has bound the input method to.
 * onCreateInputView builds the view in keyboard mode and gives it a KeyboardActionHandler. That
 * handler calls back into the CharacterHandler methods here, which commit text or send key events
 * through the current input connection. onFinishInput saves the view's keyboard preferences.
 */
package com.galsatix;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.th.R;

/**
 * The input method that Android starts: its keyboard types into the focused field of any app.
 */
public class IndicKeyboardService extends InputMethodService implements CharacterHandler {
	LatinKeyboardView mInputView = null;

	@Override
	public View onCreateInputView() {
		mInputView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		mInputView.mMode = LatinKeyboardView.Mode.MODE_KB;
		mInputView.setOnKeyboardActionListener(new KeyboardActionHandler(mInputView, this));
		mInputView.initKeyboards(this);
		return mInputView;
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		// The null check matters because input can finish before any input view was created.
		if (mInputView != null)
			mInputView.saveKeyboardPrefs(this);
	}

	public void handleCharacter(int primaryCode, int[] keyCodes) {
		handleText(String.valueOf((char) primaryCode));
	}

	/** The cancel key hides the keyboard. */
	public void handleSpecialCharacter(int primaryCode) {
		requestHideSelf(0);
	}

	public void handleText(String text) {
		InputConnection ic = getCurrentInputConnection();
		// With no bound field, the text is dropped and nothing else happens.
		if (ic != null)
			ic.commitText(text, 1);
	}

	public void appendText(String text) {
		handleText(text);
	}

	public void handleBackspace() {
		keyDownUp(KeyEvent.KEYCODE_DEL);
	}

	public void keyDownUp(int keyEventCode) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// A down event followed by an up event makes one full key press. For KEYCODE_DEL, the
			// field deletes the character before the cursor.
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
			ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
		}
	}
}
