/*
 * Drives the main screen and the connections screen it opens through Robolectric, against
 * computers run by a shell script. The script's output is read on a background thread into a list,
 * and awaitPrinted polls that list. One test discovers computers, picks one, and checks in the
 * printed lines what the keyboard sent to it. The other tests cover the practice, close, reconnect
 * and exit choices, and the lost-connection message together with the keyboard setup boxes.
 */
package com.galsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.th.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PickerShadow.class)
public class ComputerTest {
	MainActivity main;
	/**
	 * This is a copy-on-write list because the reader thread appends to it while the test thread
	 * checks it with contains.
	 */
	List<String> printed = new CopyOnWriteArrayList<>();
	Process computers = null;

	/**
	 * Stops the script process after each test and waits for it to exit, so that the next test can
	 * start its own.
	 */
	@After
	public void stopComputers() throws Exception {
		if (computers != null) {
			computers.destroy();
			computers.waitFor();
		}
	}

	@Before
	public void setUp() {
		// No default keyboard is set, so the setup boxes start unchecked.
		Host.defaultKeyboard(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The connections screen that the main screen opened, as Android starts it. */
	ConnectionsScreenActivity screen() {
		// MainActivity.onCreate starts this screen for a result. Each call takes one started
		// intent from the shadow's queue.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ConnectionsScreenActivity.class, opened).setup().get();
	}

	void returnTo(ConnectionsScreenActivity screen) {
		// Hands the code and intent that the screen set back to MainActivity.onActivityResult, as
		// Android would.
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	String msg(ConnectionsScreenActivity screen) {
		return ((TextView) screen.findViewById(R.id.Msg)).getText().toString();
	}

	/** Starts stubs/computers.sh with these stand-in computers and waits until each listens. */
	void computers(String... names) throws Exception {
		stopComputers();
		// The list is cleared so that lines from an earlier script run cannot satisfy
		// awaitPrinted.
		printed.clear();
		List<String> command = new ArrayList<>(Arrays.asList("bash", "stubs/computers.sh"));
		command.addAll(Arrays.asList(names));
		computers = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(computers.getInputStream(), StandardCharsets.UTF_8));
		// This thread reads the merged output until the process closes it.
		new Thread(() -> out.lines().forEach(printed::add)).start();
		System.setProperty("discovery.address", "10.203.0.255");
		// The script echoes the property back; the loop after this waits until it prints each name
		// followed by ": ".
		awaitPrinted("discovery.address=10.203.0.255");
		for (String name : names)
			awaitPrinted(name + ": ");
	}

	void awaitPrinted(String line) throws Exception {
		// Checks every 100 ms for up to 600 tries, about a minute. On failure it reports
		// everything printed so far.
		for (int wait = 0; !printed.contains(line); wait++) {
			assertTrue("no line " + line + " in " + printed, wait < 600);
			Thread.sleep(100);
		}
	}

	void discover(ConnectionsScreenActivity screen) throws Exception {
		screen.findViewById(R.id.btnSetupPC).performClick();
		// The round is over once recvThread is null. The wait is capped at 300 tries of 100 ms.
		for (int wait = 0; DiscoverThub.recvThread != null; wait++) {
			assertTrue("discovery ends", wait < 300);
			Thread.sleep(100);
		}
		assertEquals("the list changes only on the UI thread", screen.serversList.getCount(), screen.adapter.getCount());
		// Runs the UI work that discovery posted to the main looper.
		Host.idle();
	}

	@Test
	public void findsComputersAndTypesOnThePickedOne() throws Exception {
		// Started with no names, so discovery finds nothing.
		computers();
		ConnectionsScreenActivity screen = screen();
		discover(screen);
		assertTrue(msg(screen), msg(screen).startsWith("No Computers found."));

		// A broadcast that can't be sent: nothing comes back for over 4 seconds; then a receive error.
		DiscoverThub.socket.setBroadcast(false);
		screen.findViewById(R.id.btnSetupPC).performClick();
		Thread.sleep(5000);
		// Closing the socket makes the pending receive fail. The loop then waits up to 5 s for the
		// round to end.
		DiscoverThub.socket.close();
		for (int wait = 0; DiscoverThub.recvThread != null; wait++) {
			assertTrue("receive error ends the round", wait < 50);
			Thread.sleep(100);
		}
		computers("PC1", "PC2");
		discover(screen);
		// PC2 is reported a second time, but the count stays at 2.
		screen.foundServer("PC2");
		Host.idle();
		assertEquals("Select the computer from the list below.", msg(screen));
		assertEquals(2, screen.adapter.getCount());
		int pc2 = screen.adapter.getPosition("PC2");
		screen.serversList.performItemClick(null, pc2, pc2);
		returnTo(screen);
		// Each tap sends one character, and the script's line for PC2 grows to कमल.
		Host.tap(main.keyboardView, "क", "म", "ल");
		awaitPrinted("PC2: कमल");
		// A downward swipe on क sends क and then the ा matra.
		Host.swipe(main.keyboardView, "क", 0, 1.5f);
		awaitPrinted("PC2: कमलका");
		// Del sends "\b", which takes the last character off PC2's line.
		Host.tap(main.keyboardView, "Del");
		awaitPrinted("PC2: कमलक");
		// "PC1: " is 5 characters long, so any longer PC1 line would mean text went to the
		// computer that was not picked.
		assertFalse(printed.stream().anyMatch(line -> line.startsWith("PC1: ") && line.length() > 5));
	}

	@Test
	public void practiceCloseReconnectAndExit() {
		ConnectionsScreenActivity screen = screen();
		screen.findViewById(R.id.btnPractice).performClick();
		returnTo(screen);
		// The practice result made MainActivity call KeyboardPracticeKBChange.
		assertEquals(-1002, Host.key(main.keyboardView, "ा").codes[0]);
		shadowOf(main).clickMenuItem(R.id.reconnect);
		screen = screen();
		// Close returns with nothing changed: the practice key stays, and no server is chosen.
		screen.findViewById(R.id.btnClose).performClick();
		returnTo(screen);
		assertEquals(-1002, Host.key(main.keyboardView, "ा").codes[0]);
		assertEquals(null, main.server);
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void showsLostConnectionAndTheKeyboardState() {
		// Built the way OpenConnections("Disconnect") builds it.
		Intent lost = new Intent(main, ConnectionsScreenActivity.class).putExtra("ConnectionStatus", "Disconnect");
		ConnectionsScreenActivity screen = Robolectric.buildActivity(ConnectionsScreenActivity.class, lost).setup().get();
		assertTrue(msg(screen).startsWith("Connection to computer lost."));
		CheckBox enabled = screen.findViewById(R.id.btnSetupKB), chosen = screen.findViewById(R.id.btnChooseKB);
		assertFalse(enabled.isChecked() || chosen.isChecked());

		Host.enableKeyboard();
		Host.defaultKeyboard("com.th/com.galsatix.IndicKeyboardService");
		// The screen re-reads the keyboard state when its window gains focus.
		screen.onWindowFocusChanged(true);
		assertTrue(enabled.isChecked() && chosen.isChecked());

		enabled.setPressed(true);
		enabled.performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		// The picker count is static and shared by all tests, so only the increase is checked.
		int picker = PickerShadow.pickerShown;
		chosen.setPressed(true);
		chosen.performClick();
		assertEquals(picker + 1, PickerShadow.pickerShown);
	}
}
