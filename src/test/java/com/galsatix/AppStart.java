package com.galsatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.th.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric as Android would start each entry point of
 * the manifest, prints what each screen shows and writes its picture to target/start/NAME.png.
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// A device always has a default keyboard: here another app's, as before setup.
		Host.defaultKeyboard("com.android.inputmethod.latin/.LatinIME");
		// setup() runs the whole start, so onCreate's request for the connections screen is
		// waiting as the next started activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("main", main);
		// Built from the intent that MainActivity started, so its extras are those of a real
		// start.
		show("connections", Robolectric.buildActivity(ConnectionsScreenActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get());
		InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class).setup().get();
		show("setup", setup);
		show("settings", Robolectric.buildActivity(ImePreferences.class).setup().get());
		// The keyboard on the setup screen's practice field, which its help button shows.
		setup.findViewById(R.id.goHelp).performClick();
		show("keyboard", Host.startKeyboard((EditText) setup.findViewById(R.id.sampleText)).mInputView);
	}

	void show(String name, Activity activity) throws Exception {
		// Runs the queued main-looper work, so the screen is laid out before its size is read.
		Host.idle();
		show(name, activity.getWindow().getDecorView());
	}

	void show(String name, View root) throws Exception {
		System.out.println("== " + name);
		print(root);
		// The size comes from layout; a view with width or height 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Without this, undrawn pixels would be saved as transparent.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/" + name + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> " + png);
	}

	void print(View view) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof LatinKeyboardView) {
			StringBuilder labels = new StringBuilder();
			for (Keyboard.Key k : ((LatinKeyboardView) view).getKeyboard().getKeys())
				labels.append(k.label).append(' ');
			System.out.println(labels);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
