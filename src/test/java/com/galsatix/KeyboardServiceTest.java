/*
 * Runs IndicKeyboardService on a focused EditText through Host and checks what taps, swipes and
 * long presses type into that field. Preferences are written to the default SharedPreferences
 * either before start or while the keyboard shows. Between them, the tests cover matra gestures,
 * the virama, the language, symbol and practice keyboards, Gujarati keys after settings change,
 * the language kept across input views, the long-press actions and speech results.
 */
package com.galsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardServiceTest {
	EditText field;
	IndicKeyboardService service;
	LatinKeyboardView view;

	@Before
	public void setUp() {
		// Makes this service the default keyboard before every test.
		Host.defaultKeyboard("com.th/com.galsatix.IndicKeyboardService");
	}

	void start() throws Exception {
		field = Host.focusedField();
		service = Host.startKeyboard(field);
		view = service.mInputView;
	}

	void pref(String key, Object value) {
		android.content.SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only Boolean and String values are used; anything that is not a Boolean is stored as a
		// String.
		if (value instanceof Boolean)
			ed.putBoolean(key, (Boolean) value);
		else
			ed.putString(key, (String) value);
		// commit writes the value before returning, so the next key event already sees it.
		ed.commit();
	}

	String text() {
		return field.getText().toString();
	}

	@Test
	public void tapsAndSwipesTypeHindi() throws Exception {
		start();
		Host.tap(view, "क");
		Host.swipe(view, "क", 0, 1.5f);
		// The tap types क. The downward swipe on क types क and then ा.
		assertEquals("कका", text());
		// A stroke down and to the left on म types म्.
		Host.swipe(view, "म", -1.5f, 0.9f);
		// A downward stroke on the vowel अ gives the vowel of the matra, आ, instead of adding a
		// matra.
		Host.swipe(view, "अ", 0, 1.5f);
		// A rightward stroke on ल adds no matra here.
		Host.swipe(view, "ल", 1.5f, 0);
		assertEquals("ककाम्आल", text());
		// Del removes ल. Enter arrives as a newline, and the virama key types ्.
		Host.tap(view, "Del", " ", "न", "Enter", "्");
		assertEquals("ककाम्आ न\n्", text());
	}

	@Test
	public void switchesLanguageSymbolsAndPractice() throws Exception {
		start();
		// Shift uppercases only b and is then cleared. ?123 leads to 1, the अ key returns to
		// English letters for d, and हि returns to Hindi.
		Host.tap(view, "En", "a", "Shift", "b", "c", "?123", "1", "अ", "d", "हि", "क");
		assertEquals("aBc1dक", text());
		Host.tap(view, "अभ्यास");
		assertEquals(-1002, Host.key(view, "ा").codes[0]);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Counts cyan pixels, the colour of the stroke guides drawn on the practice keyboard.
		int guide = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == Color.CYAN)
					guide++;
		assertTrue("stroke guides drawn", guide > 100);
		Host.tap(view, "अ");
		Host.tap(view, "क");
		// On the practice keyboard the अ tap adds nothing; only क is appended.
		assertEquals("aBc1dकक", text());
	}

	@Test
	public void gujaratiKeysTypeAndSurviveARebuild() throws Exception {
		// Set before start, so the first keyboards are built with Gujarati keys.
		pref("indicScript", "ગુજરાતી");
		start();
		Host.tap(view, "ક");
		Host.swipe(view, "ક", 0, 1.5f);
		Host.tap(view, "?123");
		// Turned on while the keyboard shows. The next swipe still finds મ and types મા.
		pref("ShowMatraKeys", true);
		Host.swipe(view, "મ", 0, 1.5f);
		assertTrue("sticky matra key lit", Host.key(view, "ા").on);
		// With gesture matras off, the two-step downward stroke on લ types only લ.
		pref("UseGestureMatras", false);
		Host.swipe(view, "લ", new float[] { 0, 1.2f }, new float[] { 0, 1.2f });
		assertEquals("કકામાલ", text());
		Host.tap(view, "Mic");
		// The recognizer's language follows the Gujarati script.
		assertEquals("gu_IN", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
				.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}

	@Test
	public void englishComesBackWithTheNextInputView() throws Exception {
		start();
		Host.tap(view, "En");
		// onFinishInput saves the English choice, so the next input view starts in English with a
		// q key.
		service.onFinishInput();
		service = Host.startKeyboard(field);
		Host.tap(service.mInputView, "q");
		assertEquals("q", text());
	}

	@Test
	public void longPressesOpenThePickerAndTheSettings() throws Exception {
		start();
		int picker = PickerShadow.pickerShown;
		// A long press on the space key asks for the keyboard picker. A long press on Hide opens
		// ImePreferences, and neither one types anything.
		Host.longPress(view, " ");
		assertEquals(picker + 1, PickerShadow.pickerShown);
		Host.longPress(view, "Hide");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImePreferences.class.getName(), started.getComponent().getClassName());
		assertEquals("", text());
	}

	@Test
	public void speakKeyTypesWhatTheRecognizerHears() throws Exception {
		start();
		Host.tap(view, "Mic");
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertEquals("hi_IN", shadowOf(recognizer).getLastRecognizerIntent()
				.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("नमस्ते", "नमस्ते जी")));
		shadowOf(recognizer).triggerOnResults(results);
		assertEquals("नमस्ते", text());
		// After switching to English, the Mic key asks for en_US.
		Host.tap(view, "En", "Mic");
		assertEquals("en_US", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
				.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}
}
