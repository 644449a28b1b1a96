package com.galsatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * Plays Android's part for the tests and the start: a focused text field, the keyboard service
 * bound to it, and fingers on the keys.
 */
public class Host {
	/** Sets the default keyboard, or with null leaves none set. */
	static void defaultKeyboard(String id) {
		// With null, Android is left with no default keyboard.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, id);
	}

	/** Enables this keyboard in Android's settings. */
	static void enableKeyboard() {
		InputMethodManager imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class);
		// Package com.th and this service class, the same pair as the id
		// "com.th/com.galsatix.IndicKeyboardService" used for the default.
		shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(new InputMethodInfo("com.th",
				IndicKeyboardService.class.getName(), "Keyboard", ImePreferences.class.getName())));
	}

	static EditText focusedField() {
		// A new activity per call, so each field has its own window.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(activity);
		activity.setContentView(field);
		field.requestFocus();
		return field;
	}

	/**
	 * Starts the keyboard service on the field as Android does: a window token, the field's input
	 * connection, then the window with its input view.
	 */
	static IndicKeyboardService startKeyboard(EditText field) throws Exception {
		IndicKeyboardService service = Robolectric.buildService(IndicKeyboardService.class).create().get();
		// mWindow and setToken are hidden framework members found by reflection. The window gets a
		// token before showWindow, as the system would give it.
		Field window = InputMethodService.class.getDeclaredField("mWindow");
		window.setAccessible(true);
		Object softInputWindow = window.get(service);
		Method setToken = softInputWindow.getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(softInputWindow, new Binder());
		EditorInfo info = new EditorInfo();
		((InputMethod) service.onCreateInputMethodInterface()).startInput(
				field.onCreateInputConnection(info), info);
		service.showWindow(true);
		idle();
		// On a device the keyboard's window takes no focus: the field's window keeps it, and with
		// it the key events that the keyboard sends.
		field.getViewRootImpl().windowFocusChanged(true);
		idle();
		return service;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Keyboard.Key key(LatinKeyboardView view, String label) {
		for (Keyboard.Key k : view.getKeyboard().getKeys())
			if (label.equals(String.valueOf(k.label)))
				return k;
		throw new AssertionError("no key " + label);
	}

	static void tap(LatinKeyboardView view, String... labels) {
		for (String label : labels)
			swipe(view, label, 0, 0);
	}

	/** A slow stroke from the key's centre, in steps of dx, dy, as a finger draws a matra. */
	static void swipe(LatinKeyboardView view, String label, float[]... steps) {
		Keyboard.Key k = key(view, label);
		// Every stroke starts at the centre of the key.
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		long time = t;
		for (float[] step : steps) {
			// Each step is counted in SWIPE_TO units; for example, three steps of (0, 1.5) move
			// 4.5 × SWIPE_TO down.
			x += step[0] * LatinKeyboardView.SWIPE_TO;
			y += step[1] * LatinKeyboardView.SWIPE_TO;
			// Moves come 100 ms apart, slow enough to be a stroke.
			time += 100;
			view.onTouchEvent(MotionEvent.obtain(t, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(t, time + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void swipe(LatinKeyboardView view, String label, float dx, float dy) {
		// With no movement this is a tap: down and up at the same point.
		if (dx == 0 && dy == 0)
			swipe(view, label, new float[0][]);
		else
			swipe(view, label, new float[] { dx, dy }, new float[] { dx, dy }, new float[] { dx, dy });
	}

	static void longPress(LatinKeyboardView view, String label) {
		Keyboard.Key k = key(view, label);
		float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second passes the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
