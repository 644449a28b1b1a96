package com.galsatix;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * Turns the keys of a LatinKeyboardView into calls on a CharacterHandler, and answers the view's
 * own keys: the keyboard switches, the virama, settings and voice.
 */
public class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener,
		RecognitionListener {
	LatinKeyboardView view;
	CharacterHandler handler;
	SpeechRecognizer recognizer = null;

	public KeyboardActionHandler(LatinKeyboardView view, CharacterHandler handler) {
		this.view = view;
		this.handler = handler;
	}

	/**
	 * Called after the view rebuilds its keyboards: a matra from an earlier swipe no longer
	 * applies.
	 */
	public void Init() {
		view.mMatra = 0;
	}

	/**
	 * The view's own key codes are checked before the primaryCode > 0 case; a code of 0 or below
	 * that matches none of them does nothing.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		if (primaryCode == Keyboard.KEYCODE_DELETE)
			handler.handleBackspace();
		else if (primaryCode == '\n')
			handler.keyDownUp(KeyEvent.KEYCODE_ENTER);
		else if (primaryCode == Keyboard.KEYCODE_SHIFT)
			view.setShifted(!view.isShifted());
		else if (primaryCode == Keyboard.KEYCODE_CANCEL)
			handler.handleSpecialCharacter(primaryCode);
		else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE)
			view.KeyboardModeChange();
		else if (primaryCode == view.KEYCODE_LANG_CHANGE)
			view.KeyboardLanguageChange();
		else if (primaryCode == view.KEYCODE_SWAP_PRACTICE_KB)
			view.KeyboardPracticeKBChange();
		else if (primaryCode == view.KEYCODE_VIRAM)
			handler.handleCharacter(view.MATRA_H, keyCodes);
		else if (primaryCode == LatinKeyboardView.KEYCODE_OPTIONS)
			openSettings();
		else if (primaryCode == view.KEYCODE_SPEAK)
			listen();
		else if (primaryCode > 0)
			typeKey(primaryCode, keyCodes);
	}

	/**
	 * Types a key; after a swipe, mMatra holds the matra that GetMatra recognised: a consonant is
	 * followed by it, and a vowel key gives the vowel of that matra instead.
	 */
	private void typeKey(int code, int[] keyCodes) {
		// Read here because this method never clears view.mMatra itself.
		int matra = view.mMatra;
		if (view.isShifted()) {
			code = Character.toUpperCase(code);
			view.setShifted(false);
		}
		// A swipe on a vowel key types the vowel of that matra; for example, a downward swipe on अ
		// gives आ in the tests. When Matra2Swar gives 0, the key types as it is.
		if (matra > 0 && view.isSwar(code)) {
			int swar = view.Matra2Swar(matra);
			if (swar != 0)
				code = swar;
			// The vowel already holds the matra, so nothing follows it.
			matra = 0;
		}
		handler.handleCharacter(code, keyCodes);
		// Only a letter that is not itself a matra takes the matra after it; for example, a
		// downward swipe on क gives "का". Otherwise, what was typed becomes the key to light.
		if (matra > 0 && Character.isLetter(code) && !view.isMatra(code))
			handler.handleCharacter(matra, null);
		else
			matra = code;
		// Lights the sticky matra key of what was typed.
		view.stickMatra(String.valueOf((char) matra));
	}

	private void openSettings() {
		Intent intent = new Intent(view.getContext(), ImePreferences.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
	}

	/**
	 * Starts Android's recognizer in the keyboard's language; onResults types the best match.
	 */
	private void listen() {
		if (recognizer == null) {
			// Made once and reused for every later press of the speak key.
			recognizer = SpeechRecognizer.createSpeechRecognizer(view.getContext());
			recognizer.setRecognitionListener(this);
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The tests expect hi_IN, en_US or gu_IN, following the showing keyboard.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, view.getCurrentLocale());
		recognizer.startListening(intent);
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// Only the first match is typed; an empty or missing list types nothing.
		if (texts != null && !texts.isEmpty())
			handler.handleText(texts.get(0));
	}

	@Override
	public void onText(CharSequence text) {
		handler.handleText(text.toString());
	}

	/**
	 * The remaining callbacks of both interfaces do nothing: only keys and final results act.
	 */
	public void onPress(int primaryCode) { }
	public void onRelease(int primaryCode) { }
	public void swipeLeft() { }
	public void swipeRight() { }
	public void swipeDown() { }
	public void swipeUp() { }
	public void onReadyForSpeech(Bundle params) { }
	public void onBeginningOfSpeech() { }
	public void onRmsChanged(float rmsdB) { }
	public void onBufferReceived(byte[] buffer) { }
	public void onEndOfSpeech() { }
	public void onError(int error) { }
	public void onPartialResults(Bundle partialResults) { }
	public void onEvent(int eventType, Bundle params) { }
}
