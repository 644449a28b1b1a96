/*
 * An Android KeyboardView that switches among Indic, English, symbol and practice keyboards, moves
 * Indic key codes from the Devanagari Unicode block into another script's block, and reads finger
 * strokes as vowel signs. A touch flows through onTouchEvent, DoMatraFromEvent and DoMatra.
 * GetDirection turns each move into a clock-face letter appended to motion, and GetMatra matches
 * that string to a code stored in mMatra. The shared static paths are drawn by onDraw.
 * initKeyboards must run before any switching method, since every keyboard field is null until
 * then. SetScript fills the code-point fields and rebuilds the swar and matra lists.
 */
package com.galsatix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.th.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LatinKeyboardView extends KeyboardView implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Code sent to the action listener when the cancel key is long-pressed.
	 */
	static final int KEYCODE_OPTIONS = -100;
	/**
	 * Gesture unit in pixels, shared by every instance: it is the dead zone for direction changes
	 * and the scale of the practice drawings. InitIns only ever raises it, to one fiftieth of the
	 * shorter screen side; a 1080x1920 display gives 21.6.
	 */
	public static float SWIPE_TO = 5;
	/**
	 * Live finger trail; it is cleared at each touch-down and again 250 ms after touch-up by
	 * resetPath.
	 */
	private static Path path = new Path();
	/**
	 * Stroke guides drawn only while the practice keyboard is showing.
	 */
	private static Path practicePath = new Path();
	private Paint paint;
	private LatinKeyboard mIndicKeyboard;
	private LatinKeyboard mSymbolsKeyboard = null;
	private LatinKeyboard mEnglishKeyboard = null;
	private LatinKeyboard mMainKeyboard = null;
	private LatinKeyboard mPracticeKeyboard = null;
	public IBinder token = null;
	/**
	 * Code recognised for the current touch, or 0 when there is none; at each touch-down the old
	 * value moves into mLastMatra.
	 */
	public int mMatra = 0;
	public int mCurChar = 0;
	public int mLastMatra = 0;
	public int mLastChar = 0;

	/**
	 * Vowel-sign code points, set by SetScript as the Devanagari value plus the script delta. UP,
	 * RIGHT and LEFT are fixed negative codes, and GetMatra returns RIGHT and LEFT for straight
	 * strokes.
	 */
	public int MATRA_AA;
	public int MATRA_I;
	public int MATRA_II;
	public int MATRA_U;
	public int MATRA_UU;
	public int MATRA_E;
	public int MATRA_EE;
	public int MATRA_O;
	public int MATRA_OO;
	public int MATRA_R;
	public int MATRA_H;
	public int MATRA_UP = -110;
	public int MATRA_RIGHT = -111;
	public int MATRA_LEFT = -112;
	public int MATRA_B;
	public int MATRA_CB;

	public int KEYCODE_VIRAM = -101;
	public int KEYCODE_LANG_CHANGE = -99;
	public int KEYCODE_SWAP_PRACTICE_KB = -98;
	public int KEYCODE_SPEAK = -97;
	/**
	 * Independent-vowel and punctuation code points; they stay 0 until SetScript runs.
	 */
	public int _A;
	public int _AA;
	public int _I;
	public int _II;
	public int _U;
	public int _UU;
	public int _E;
	public int _EE;
	public int _O;
	public int _OO;
	public int _R;
	public int _H;
	public int _SP;
	public int _V;
	public int _VV;
	Mode mMode = null;
	/**
	 * When false, touches go straight to KeyboardView and strokes are never read.
	 */
	private boolean swipeMatra = true;
	/**
	 * Maps a script's display name to the first code point of its Unicode block, U+0900 and
	 * U+0A80; their difference, 384, is the shift applied by KBDelta and SetScript. A name that is
	 * not a key here makes unboxing throw NullPointerException.
	 */
	private static Map<String, Integer> scripts = new HashMap<String, Integer>();
	static {
		scripts.put("हिन्दी", 2304);
		scripts.put("ગુજરાતી", 2688);
	}
	/**
	 * Name of the script currently applied to the keyboards; the empty string forces the next
	 * SetScript to run.
	 */
	public String m_script = "";

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitIns(context);
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		InitIns(context);
	}

	/**
	 * Builds fresh keyboards from XML, with ShowMatraKeys choosing the Indic keyboard's mode id,
	 * then remaps them for the saved script. It then shows English only when kbMode is "En"; any
	 * other saved value opens the Indic keyboard.
	 */
	@SuppressLint("DefaultLocale")
	public void initKeyboards(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getContext());
		boolean showIndicKeys = prefs.getBoolean("ShowMatraKeys", false);
		if (showIndicKeys)
			this.mIndicKeyboard = new LatinKeyboard(context, R.xml.hindi,
					R.integer.keyboard_training);
		else
			this.mIndicKeyboard = new LatinKeyboard(context, R.xml.hindi, 0);

		this.mEnglishKeyboard = new LatinKeyboard(context, R.xml.english, 0);
		this.mPracticeKeyboard = new LatinKeyboard(context, R.xml.practice, 0);
		this.mSymbolsKeyboard = new LatinKeyboard(context, R.xml.symbols, 0);
		String script = prefs.getString("indicScript", "हिन्दी");
		// Also accepts the Latin spelling of the default script, in any case.
		if ("hindi".equals(script.toLowerCase()))
			script = "हिन्दी";
		// The keyboards above are new Hindi ones, so SetScript must remap them even when the
		// script is unchanged.
		m_script = "";
		SetScript(script);

		// Requires the listener to be a KeyboardActionHandler; any other listener type makes this
		// cast throw.
		if (getOnKeyboardActionListener() != null) {
			((KeyboardActionHandler) getOnKeyboardActionListener()).Init();
		}

		this.mMainKeyboard = this.mIndicKeyboard;
		if ("En".equals(prefs.getString("kbMode", ""))) {
			this.mMainKeyboard = this.mEnglishKeyboard;
		}
		// Gestures follow the preference again; setKeyboard turns them off for English.
		swipeMatra = prefs.getBoolean("UseGestureMatras", true);
		setKeyboard(this.mMainKeyboard);
	}

	/**
	 * Stores "En" for English, "Sym" for symbols, or an empty string for the Indic and practice
	 * keyboards, written synchronously with commit.
	 */
	public void saveKeyboardPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String kbMode = "";
		Keyboard current = getKeyboard();
		if (current == this.mEnglishKeyboard) {
			kbMode = "En";
		} else if (current == mSymbolsKeyboard) {
			kbMode = "Sym";
		}
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("kbMode", kbMode);
		ed.commit();
	}

	public void setKeyboard(Keyboard kb) {
		super.setKeyboard(kb);
		// Gestures are turned off for English but never turned back on here; the switching methods
		// and initKeyboards set swipeMatra themselves.
		if (kb == mEnglishKeyboard)
			swipeMatra = false;
		// Rebuilds the stroke guides for every key of the practice keyboard each time it is shown.
		if (kb == mPracticeKeyboard)
			SetPracticePaths(mPracticeKeyboard);
	}

	/**
	 * Appends two arrow arms whose tip is at (x, y), sized by SWIPE_TO. dir follows the clock face
	 * (3 east, 6 south, 9 west), except that north is 0 rather than 12.
	 */
	private void ArrowHead(float x, float y, int dir) {
		switch (dir) {
		case 10: // north-west
			practicePath.moveTo(x + SWIPE_TO, y);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x, y + SWIPE_TO);
			break;
		case 9: // west
			practicePath.moveTo(x + SWIPE_TO, y - SWIPE_TO);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x + SWIPE_TO, y + SWIPE_TO);
			break;
		case 6: // south
			practicePath.moveTo(x - SWIPE_TO, y - SWIPE_TO);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x + SWIPE_TO, y - SWIPE_TO);
			break;
		case 4: // south-east
			practicePath.moveTo(x, y - SWIPE_TO);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x - SWIPE_TO, y);
			break;
		case 3: // east
			practicePath.moveTo(x - SWIPE_TO, y - SWIPE_TO);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x - SWIPE_TO, y + SWIPE_TO);
			break;
		case 0: // north
			practicePath.moveTo(x - SWIPE_TO, y + SWIPE_TO);
			practicePath.lineTo(x, y);
			practicePath.lineTo(x + SWIPE_TO, y + SWIPE_TO);
			break;
		}
	}

	/**
	 * Clears all guides, then draws the given stroke over every key of the current keyboard whose
	 * first code equals kc.
	 */
	public void DrawMatraPath(int kc, int matra, boolean bInval) {
		practicePath.reset();
		List<Keyboard.Key> keys = getKeyboard().getKeys();
		for (Keyboard.Key k : keys) {
			if (k.codes.length > 0 && k.codes[0] == kc)
				DrawMatraPath(k, matra, bInval);
		}
	}

	/**
	 * Guides start from the key centre and scale with SWIPE_TO; a code with no case here adds
	 * nothing to the path.
	 */
	public void DrawMatraPath(Keyboard.Key k, int matra, boolean bInval) {
		int x = k.x + (k.width / 2), y = k.y + (k.height / 2);
		// Practice keys carry gesture codes; each code draws its stroke guide.
		switch (matra) {
		case -1012:
			practicePath.moveTo(x, y - 2 * SWIPE_TO);
			practicePath.cubicTo(x - 4 * SWIPE_TO, y, x - 5 * SWIPE_TO, y + 1
					* SWIPE_TO, x + 1 * SWIPE_TO, y + 2 * SWIPE_TO);
			ArrowHead(x + 1 * SWIPE_TO, y + 2 * SWIPE_TO, 3);
			break;
		case -1011:
			practicePath.moveTo(x, y);
			practicePath.cubicTo(x - 4 * SWIPE_TO, y + 1 * SWIPE_TO, x - 5
					* SWIPE_TO, y + 2 * SWIPE_TO, x - 6 * SWIPE_TO, y + 2
					* SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y + 2 * SWIPE_TO, 9);
			break;
		case -1008:
			practicePath.moveTo(x, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y, x - 4 * SWIPE_TO, y - 2
					* SWIPE_TO, x - 6 * SWIPE_TO, y - 2 * SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y - 2 * SWIPE_TO, 9);
			// The same curve is drawn a second time, shifted 2 units right, giving two parallel
			// strokes.
			x += 2 * SWIPE_TO;
			practicePath.moveTo(x, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y, x - 4 * SWIPE_TO, y - 2
					* SWIPE_TO, x - 6 * SWIPE_TO, y - 2 * SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y - 2 * SWIPE_TO, 9);
			break;
		case -1007:
			practicePath.moveTo(x, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y, x - 4 * SWIPE_TO, y - 2
					* SWIPE_TO, x - 6 * SWIPE_TO, y - 2 * SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y - 2 * SWIPE_TO, 9);
			break;
		case -1009:
			practicePath.moveTo(x, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x + 9 * SWIPE_TO, y + 2 * SWIPE_TO, x, y - 2
					* SWIPE_TO, x - 3 * SWIPE_TO, y - 3 * SWIPE_TO);
			ArrowHead(x - 3 * SWIPE_TO, y - 3 * SWIPE_TO, 10);
			break;
		case -1010:
			practicePath.moveTo(x - 3 * SWIPE_TO, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x + 6 * SWIPE_TO, y + 2 * SWIPE_TO, x - 3
					* SWIPE_TO, y - 2 * SWIPE_TO, x - 6 * SWIPE_TO, y - 3
					* SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y - 3 * SWIPE_TO, 10);
			// The second, plain stroke starts 5 units to the right of the first curve.
			x += 5 * SWIPE_TO;
			practicePath.moveTo(x, y + 2 * SWIPE_TO);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y, x - 4 * SWIPE_TO, y - 2
					* SWIPE_TO, x - 6 * SWIPE_TO, y - 2 * SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y - 2 * SWIPE_TO, 9);
			break;
		case -1004:
			practicePath.moveTo(x - 5 * SWIPE_TO, y - 1 * SWIPE_TO);
			practicePath.cubicTo(x - 3 * SWIPE_TO, y - 2 * SWIPE_TO, x - 1
					* SWIPE_TO, y - 5 * SWIPE_TO, x + 1 * SWIPE_TO, y - 1
					* SWIPE_TO);
			practicePath.lineTo(x + 1 * SWIPE_TO, y + 4 * SWIPE_TO);
			ArrowHead(x + 1 * SWIPE_TO, y + 4 * SWIPE_TO, 6);
			break;
		case -1006:
			practicePath.moveTo(x - 5 * SWIPE_TO, y - 1 * SWIPE_TO);
			practicePath.cubicTo(x - 3 * SWIPE_TO, y - 1 * SWIPE_TO, x - 1
					* SWIPE_TO, y + 1 * SWIPE_TO, x + 1 * SWIPE_TO, y + 3
					* SWIPE_TO);
			ArrowHead(x + 1 * SWIPE_TO, y + 3 * SWIPE_TO, 4);
			break;
		case -1005:
			practicePath.moveTo(x, y);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y + 2 * SWIPE_TO, x - 4
					* SWIPE_TO, y + 2 * SWIPE_TO, x - 6 * SWIPE_TO, y);
			ArrowHead(x - 6 * SWIPE_TO, y, 10);
			break;
		case -1002:
			practicePath.moveTo(x + 1 * SWIPE_TO, y - 2 * SWIPE_TO);
			practicePath.lineTo(x + 1 * SWIPE_TO, y + 3 * SWIPE_TO);
			ArrowHead(x + 1 * SWIPE_TO, y + 3 * SWIPE_TO, 6);
			break;
		case -1003:
			practicePath.moveTo(x, y - 1 * SWIPE_TO);
			practicePath.cubicTo(x - 2 * SWIPE_TO, y - 2 * SWIPE_TO, x - 4
					* SWIPE_TO, y - 5 * SWIPE_TO, x - 6 * SWIPE_TO, y - 1
					* SWIPE_TO);
			practicePath.lineTo(x - 6 * SWIPE_TO, y + 4 * SWIPE_TO);
			ArrowHead(x - 6 * SWIPE_TO, y + 4 * SWIPE_TO, 6);
			break;
		}
	}

	/**
	 * Reads keys from mPracticeKeyboard whatever kb is passed, and uses each key's own first code
	 * as its gesture code, adding every guide to practicePath.
	 */
	private void SetPracticePaths(Keyboard kb) {
		List<Keyboard.Key> keys = mPracticeKeyboard.getKeys();
		for (Keyboard.Key k : keys) {
			if (k.codes.length > 0)
				DrawMatraPath(k, k.codes[0], false);
		}
	}

	/**
	 * Shared setup for both constructors: sizes SWIPE_TO, builds the cyan 4-pixel stroke paint,
	 * and listens for preference changes. The swar and matra lists built at the end hold zeros
	 * until SetScript assigns the code points.
	 */
	private void InitIns(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point disp = new Point();
		display.getSize(disp);
		int shrt = Math.min(disp.x, disp.y);
		// Only ever increases the shared static unit; it is never lowered for a smaller display.
		if (SWIPE_TO < shrt / 50.0)
			SWIPE_TO = (float) (shrt / 50.0);
		setPreviewEnabled(false);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
		paint.setColor(Color.CYAN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		swipeMatra = prefs.getBoolean("UseGestureMatras", true);
		Keyboard current = getKeyboard();
		// Both keyboards are still unset while the constructor runs, so the preference stands here;
		// initKeyboards sets it again for the keyboard that it shows.
		if (current != this.mIndicKeyboard)
			swipeMatra = false;
		InitSwarMatras();
	}

	/**
	 * Toggles between the practice keyboard and whichever keyboard mMainKeyboard holds.
	 */
	public void KeyboardPracticeKBChange() {
		Keyboard current = getKeyboard();
		if (current == mPracticeKeyboard)
			setKeyboard(mMainKeyboard);
		else
			setKeyboard(mPracticeKeyboard);
	}

	/**
	 * Any keyboard other than English, including practice and symbols, switches to English.
	 * mMainKeyboard is updated too, so the symbols toggle returns to the language chosen here.
	 */
	public void KeyboardLanguageChange() {
		Keyboard current = getKeyboard();
		if (current == this.mEnglishKeyboard) {
			current = this.mIndicKeyboard;
			this.mMainKeyboard = this.mIndicKeyboard;
			setPreviewEnabled(false);
		} else {
			current = this.mEnglishKeyboard;
			this.mMainKeyboard = this.mEnglishKeyboard;
			setPreviewEnabled(false);
		}
		// Turns gestures on for the Indic keyboard whatever UseGestureMatras says.
		swipeMatra = (current == this.mIndicKeyboard);
		setKeyboard(current);
	}

	/**
	 * From symbols it goes back to the main keyboard; from any other keyboard it goes to symbols,
	 * with gestures off.
	 */
	public void KeyboardModeChange() {
		Keyboard current = getKeyboard();
		if (current == mSymbolsKeyboard) {
			setPreviewEnabled(false);
			current = this.mMainKeyboard;
			swipeMatra = (current == this.mIndicKeyboard);
		} else {
			current = mSymbolsKeyboard;
			setPreviewEnabled(false);
			swipeMatra = false;
		}
		setKeyboard(current);
	}

	/**
	 * Gives the fragment used in popup resource names; every script except Gujarati maps to
	 * "hindi".
	 */
	private String langName(String lang) {
		return ("ગુજરાતી".equals(lang)) ? "gujrati" : "hindi";
	}

	/**
	 * Every keyboard except the Indic one, including symbols and practice, reports en_US.
	 */
	public String getCurrentLocale() {
		Keyboard current = getKeyboard();
		return (current != this.mIndicKeyboard) ? "en_US" : ("ગુજરાતી"
				.equals(m_script)) ? "gu_IN" : "hi_IN";
	}

	/**
	 * Shifts key code points between script blocks. Going from Hindi to Gujarati the delta is 2688
	 * - 2304 = 384, so a label char U+0915 (2325) becomes 2709. A shifted char that is unassigned
	 * in the target block is dropped.
	 */
	private void KBDelta(String from, String to, LatinKeyboard kb) {
		int delta = scripts.get(to) - scripts.get(from);
		String fromName = langName(from), toName = langName(to);
		List<Keyboard.Key> keys = kb.getKeys();
		for (Keyboard.Key k : keys) {
			if (k.popupResId > 0) {
				String resName = getResources().getResourceName(k.popupResId);
				// Popup layouts are switched by swapping the script fragment in the resource name.
				// getIdentifier returns 0 when no resource with that name exists, which leaves the
				// key without a popup layout.
				if (resName.indexOf(fromName) >= 0) {
					resName = resName.replace(fromName, toName);
					k.popupResId = getResources().getIdentifier(resName, "xml",
							null);
				}
			}
			// Only labels whose first char lies strictly between 0x0900 and 0x2000 are rewritten,
			// so Latin and symbol labels keep their text.
			if (k.label != null && k.label.length() > 0
					&& k.label.charAt(0) > 0x0900 && k.label.charAt(0) < 0x2000) {
				String sNew = "";
				for (int pos = 0; pos < k.label.length(); pos++) {
					char ch = k.label.charAt(pos);
					if (ch > 0x0900 && ch < 0x2000)
						ch += delta;
					ch = validChar(ch);
					if (ch != 0)
						sNew += Character.toString(ch);
				}
				k.label = sNew;
			}
			// Only the key's first code is shifted.
			if (k.codes.length > 0 && k.codes[0] > 0x0900 && k.codes[0] < 0x2000)
				k.codes[0] += delta;
			if (k.popupCharacters != null && k.popupCharacters.length() > 0) {
				String sNew = "";
				for (int pos = 0; pos < k.popupCharacters.length(); pos++) {
					char ch = k.popupCharacters.charAt(pos);
					if (ch > 0x0900 && ch < 0x2000)
						ch += delta;
					ch = validChar(ch);
					if (ch != 0)
						sNew += Character.toString(ch);
				}
				// When every popup char was dropped, both popup sources are cleared so no empty
				// popup opens.
				if (sNew.length() > 0)
					k.popupCharacters = sNew;
				else {
					k.popupResId = 0;
					k.popupCharacters = "";
				}
			}
		}
	}

	/**
	 * Character.getType returns UNASSIGNED for code points with no character, and 0 is used as the
	 * drop marker.
	 */
	private char validChar(char c) {
		if (Character.getType(c) == Character.UNASSIGNED)
			return 0;
		return c;
	}

	/**
	 * Always shifts from Hindi, because m_script is forced to Hindi before KBDelta runs. The
	 * keyboards must therefore still hold Hindi codes when this is called, which initKeyboards
	 * arranges.
	 */
	public void SetScript(String script) {
		if (script.equals(m_script))
			return;
		m_script = "हिन्दी";
		int delta = scripts.get(script) - scripts.get(m_script);
		KBDelta(m_script, script, this.mIndicKeyboard);
		KBDelta(m_script, script, this.mSymbolsKeyboard);
		KBDelta(m_script, script, this.mPracticeKeyboard);
		KBDelta(m_script, script, this.mEnglishKeyboard);
		m_script = script;
		// Devanagari values plus the script delta; for example _A is 2309 (U+0905) for Hindi and
		// 2693 for Gujarati.
		_A = 2309 + delta;
		_AA = 2310 + delta;
		_I = 2311 + delta;
		_II = 2312 + delta;
		_U = 2313 + delta;
		_UU = 2314 + delta;
		_E = 2319 + delta;
		_EE = 2320 + delta;
		_O = 2323 + delta;
		_OO = 2324 + delta;
		_R = 2315 + delta;
		_H = 2365 + delta;
		_SP = 2386 + delta;
		// The two sentence marks fall back to '.' and '!' when the shifted code point is
		// unassigned in the target script.
		_V = validChar((char) (2404 + delta));
		if (_V == 0)
			_V = '.';
		_VV = validChar((char) (2405 + delta));
		if (_VV == 0)
			_VV = '!';
		MATRA_AA = 2366 + delta;
		MATRA_I = 2367 + delta;
		MATRA_II = 2368 + delta;
		MATRA_U = 2369 + delta;
		MATRA_UU = 2370 + delta;
		MATRA_E = 2375 + delta;
		MATRA_EE = 2376 + delta;
		MATRA_O = 2379 + delta;
		MATRA_OO = 2380 + delta;
		MATRA_B = 2306 + delta;
		MATRA_CB = 2305 + delta;
		MATRA_R = 2371 + delta;
		MATRA_H = 2381 + delta;
		// The lists must be rebuilt after the fields change, because isSwar and isMatra read only
		// the lists.
		InitSwarMatras();
		this.invalidateAllKeys();
	}

	/**
	 * Arrays.asList boxes each int, and contains compares boxed Integer values with equals.
	 */
	private void InitSwarMatras() {
		swars = Arrays.asList(_A, _AA, _I, _II, _U, _UU, _E, _EE, _O, _OO, _R,
				_H);
		matras = Arrays.asList(MATRA_AA, MATRA_I, MATRA_II, MATRA_U, MATRA_UU,
				MATRA_E, MATRA_EE, MATRA_O, MATRA_OO, MATRA_R, MATRA_H);
	}

	/**
	 * onLongPress opens the input method picker from the space key only in MODE_KB; mMode starts
	 * null, so space falls through to super.
	 */
	public enum Mode {
		MODE_KB, MODE_WIFI
	};

	/**
	 * Returns 0 when the move is shorter than SWIPE_TO on both axes. Otherwise the angle is
	 * measured clockwise from straight up and rounded to 30-degree steps: up gives 12, right 3,
	 * down 6 and left 9. A rounded step of 0 or 12 both yield 12, so the result is always 1..12.
	 */
	private static int GetDirection(float sX, float sY, float X, float Y) {
		double xRad = 0, yRad = 0, angle = 0;
		int direction;
		yRad = -(X - sX);
		xRad = -(Y - sY);
		if (Math.abs(xRad) < SWIPE_TO && Math.abs(yRad) < SWIPE_TO)
			direction = 0;
		else {
			angle = Math.atan2(yRad, xRad);
			if (angle < 0)
				angle += 6.2831853;
			// 30 degrees per clock-face step
			direction = (12 - (int) Math.round(angle / 0.5235987756));
			if (direction == 0)
				direction = 12;
		}
		return direction;
	}

	private void appendLog(String text) {
	}

	/**
	 * Overlays the practice guides or the live trail on top of the drawn keys.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Keyboard kb = getKeyboard();
		if (kb == mPracticeKeyboard)
			canvas.drawPath(practicePath, paint);
		else
			canvas.drawPath(path, paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With gestures off, touch-down still clears mMatra so no stale code survives from an
		// earlier touch.
		if (!swipeMatra) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				mMatra = 0;
			return super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				motion = "";
				mLastMatra = mMatra;
				mMatra = 0;
				startX = event.getX();
				startY = event.getY();
				lastX = startX;
				lastY = startY;
				// Cancels any pending delayed reset and clears the path now, so a new trail never
				// mixes with the previous one.
				handler.removeCallbacks(resetPath);
				resetPath.run();
				path.moveTo(startX, startY);
				swipeUpRight = swipeDownRight = swipeDownLeft = swipeUpLeft = false;
				return super.onTouchEvent(event);
			case MotionEvent.ACTION_MOVE:
				// Moves are consumed and not passed to KeyboardView.
				DoMatraFromEvent(event, false);
				return true;
			case MotionEvent.ACTION_UP:
				lastX = event.getX();
				lastY = event.getY();
				DoMatraFromEvent(event, true);
				// A touch that ends within 2 units of its start on both axes is a tap, so any code
				// read during the touch is dropped.
				if (Math.abs(startX - lastX) < SWIPE_TO * 2
						&& Math.abs(startY - lastY) < SWIPE_TO * 2)
					mMatra = 0;
				// Leaves the finished trail visible for 250 ms before clearing it.
				handler.postDelayed(resetPath, 250);
				return super.onTouchEvent(event);
			default:
				return super.onTouchEvent(event);
			}
		}
	}

	/**
	 * Each batched historical point is fed separately so no direction change is lost. The current
	 * point is used only for moves, not for touch-up.
	 */
	private void DoMatraFromEvent(MotionEvent event, boolean bEnd) {
		// Process the batched historical points as smaller moves:
		for (int idx = 0; idx < event.getHistorySize(); idx++) {
			DoMatra(event.getHistoricalX(idx), event.getHistoricalY(idx));
		}
		if (!bEnd)
			DoMatra(event.getX(), event.getY());
	}

	/**
	 * Short moves return direction 0 and do not advance lastX or lastY, so small steps add up
	 * until one passes SWIPE_TO.
	 */
	private void DoMatra(float X, float Y) {
		appendLog("X=" + X + ", Y=" + Y);
		int dir = GetDirection(lastX, lastY, X, Y);
		if (dir > 0) {
			lastY = Y;
			lastX = X;
			String sDir = Character.toString((char) (64 + dir));
			// The quadrant flags record whether the stroke has ever gone beyond SWIPE_TO
			// diagonally from its start; GetMatra uses them to tell mirrored shapes apart.
			if (X - startX > SWIPE_TO && startY - Y > SWIPE_TO) {
				swipeUpRight = true;
			}
			if (X - startX > SWIPE_TO && startY - Y < -SWIPE_TO) {
				swipeDownRight = true;
			}
			if (X - startX < -SWIPE_TO && startY - Y < -SWIPE_TO) {
				swipeDownLeft = true;
			}
			if (X - startX < -SWIPE_TO && startY - Y > SWIPE_TO) {
				swipeUpLeft = true;
			}
			if (!motion.endsWith(sDir))
				motion += sDir;
			int matra = GetMatra(motion);
			// A nonzero match replaces mMatra, but a later non-matching string never clears it.
			if (matra != 0) {
				mMatra = matra;
			}
		}
		path.lineTo(X, Y);
		invalidate();
	}

	/**
	 * Clears the trail and redraws; run at touch-down and 250 ms after touch-up.
	 */
	private Runnable resetPath = new Runnable() {
		public void run() {
			path.reset();
			invalidate();
		}
	};

	Handler handler = new Handler();
	List<Integer> spline = new ArrayList<Integer>();
	String motion = "";
	float lastX = 0;
	float lastY = 0;
	float startX = 0;
	float startY = 0;
	float maxX = 0;
	float maxY = 0;
	boolean swipeUpRight = false;
	boolean swipeDownRight = false;
	boolean swipeDownLeft = false;
	boolean swipeUpLeft = false;

	public int GetMatra(String motion) {
		if (swipeUpLeft
				&& Pattern.matches("^[LA]*[JK]+[HI]*[ABCDEFGH]+[IJKL]+$", motion))
			return MATRA_EE;
		if (Pattern.matches("^[BCDEF]+[LA]*[JK]+[HI]*[ABCDEFGH]+[IJKL]+$",
				motion))
			return MATRA_OO;
		if (Pattern.matches("^[GH]+$", motion))
			return MATRA_H;
		if (Pattern.matches("^[HI]+$", motion))
			return MATRA_H;
		if (Pattern.matches("^[DE]+$", motion))
			return MATRA_H;
		if (Pattern.matches("^[EFG]+$", motion))
			return MATRA_AA;
		if (swipeUpLeft && Pattern.matches("^[JKLA]+[HIJ]+[FGH]+$", motion))
			if (startY < lastY)
				return MATRA_I;
			else
				return MATRA_II;
		if (swipeUpLeft && Pattern.matches("^[KL]+[FGH]+$", motion))
			if (startY < lastY)
				return MATRA_I;
			else
				return MATRA_II;
		if (Pattern.matches("^[DE]+[ABGHIJKL]+[DE]+$", motion))
			return MATRA_EE; // ee
		if (swipeUpRight && Pattern.matches("^[KLA]+[BCD]+[EFG]+$", motion))
			if (startY < lastY)
				return MATRA_II;
			else
				return MATRA_I;
		if (swipeUpRight && Pattern.matches("^[LA]+[EF]+$", motion))
			if (startY < lastY)
				return MATRA_II;
			else
				return MATRA_I;
		if (swipeDownLeft
				&& Pattern.matches("^[KLABCD]*[EFG]+[HIJ]+[KL]*$", motion))
			return MATRA_U; // u
		if (swipeDownRight
				&& Pattern.matches("^[DEFGHIJ]*[KLABC]+[CDEF]+$", motion))
			return MATRA_UU;
		if (swipeDownRight && Pattern.matches("^[CD]*[EF]+G?$", motion))
			return MATRA_UU; // uu.
		if (Pattern.matches("^[LA]*[JK]+[HI]*$", motion))
			return MATRA_E; // e
		if (swipeUpRight && Pattern.matches("^[BCDEF]+[LA]*[JK]+[HI]*+$", motion))
			return MATRA_O; // o
		if (Pattern.matches("^[HIJ]+[EFG]*[BCDE]+$", motion))
			return MATRA_R;
		if (Pattern.matches("^[BCD]+$", motion)) // right
			return MATRA_RIGHT;
		if (Pattern.matches("^[HIJ]+$", motion)) // left
			return MATRA_LEFT;
		return 0;
	}

	/**
	 * Empty until InitSwarMatras fills them.
	 */
	List<Integer> swars = Arrays.asList();
	List<Integer> matras = Arrays.asList();

	/**
	 * Maps a vowel sign to its independent vowel, and _SP to _A; any other code, including the
	 * direction codes, gives 0.
	 */
	public int Matra2Swar(int matra) {
		if (matra == _SP)
			return _A;
		if (matra == MATRA_AA)
			return _AA;
		if (matra == MATRA_I)
			return _I;
		if (matra == MATRA_II)
			return _II;
		if (matra == MATRA_U)
			return _U;
		if (matra == MATRA_UU)
			return _UU;
		if (matra == MATRA_E)
			return _E;
		if (matra == MATRA_EE)
			return _EE;
		if (matra == MATRA_O)
			return _O;
		if (matra == MATRA_OO)
			return _OO;
		if (matra == MATRA_R)
			return _R;
		if (matra == MATRA_H)
			return _H;

		return 0;
	}

	public boolean isSwar(int ch) {
		return swars.contains(ch);
	}

	public boolean isMatra(int ch) {
		return matras.contains(ch);
	}

	/**
	 * Suppresses the long press once the finger has moved more than SWIPE_TO, so a gesture never
	 * opens a popup. The key must have at least one code.
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		boolean bRet = true;
		// Don't start process if larger motion entered.
		if (Math.abs(startX - lastX) > SWIPE_TO
				|| Math.abs(startY - lastY) > SWIPE_TO) {
			cancelLongPress();
			return false;
		}
		if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
			getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
		} else if (popupKey.codes[0] == ' ' && mMode == Mode.MODE_KB) {
			InputMethodManager mgr = (InputMethodManager) getContext()
					.getSystemService(
							android.app.Service.INPUT_METHOD_SERVICE);
			mgr.showInputMethodPicker();
		} else {
			bRet = super.onLongPress(popupKey);
		}
		return bRet;
	}

	void setSubtypeOnSpaceKey(InputMethodSubtype subtype) {
	}

	/**
	 * UseGestureMatras turns gestures on only while the Indic keyboard is showing; a change to
	 * either keyboard preference rebuilds every keyboard.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("UseGestureMatras")) {
			swipeMatra = prefs.getBoolean(key, true);
			Keyboard keyboard = getKeyboard();
			if (keyboard != this.mIndicKeyboard)
				swipeMatra = false;
		} else if (key.equals("ShowMatraKeys")) {
			initKeyboards(getContext());
		} else if (key.equals("indicScript")) {
			initKeyboards(getContext());
		}
	}

	/**
	 * Lights each sticky vowel-sign key whose code or matching independent vowel equals the first
	 * char of text, and turns the rest off. text must be non-empty, because substring(0, 1) throws
	 * on an empty string.
	 */
	public void stickMatra(String text) {
		Keyboard kb = getKeyboard();
		List<Keyboard.Key> keys = kb.getKeys();
		for (Keyboard.Key k : keys) {
			if (k.sticky && isMatra(k.codes[0])) {
				k.on = false;
				if (text.substring(0, 1).equals(
						String.valueOf((char) k.codes[0])))
					k.on = true;
				if (text.substring(0, 1).equals(
						String.valueOf((char) Matra2Swar(k.codes[0]))))
					k.on = true;
			}
		}
		this.invalidateAllKeys();
	}
}
