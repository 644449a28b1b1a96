package com.galsatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.th.R;

import java.io.IOException;

/**
 * The keyboard as a screen that types on a computer: what is typed goes to the computer chosen
 * on the connections screen, as text, with "\b" for delete and "\n" for enter.
 */
public class MainActivity extends Activity implements CharacterHandler {
	LatinKeyboardView keyboardView;
	String server = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		keyboardView = (LatinKeyboardView) findViewById(R.id.keyboardview);
		// MODE_WIFI marks this view as sending to a computer rather than to a field.
		keyboardView.mMode = LatinKeyboardView.Mode.MODE_WIFI;
		keyboardView.setOnKeyboardActionListener(new KeyboardActionHandler(keyboardView, this));
		keyboardView.initKeyboards(this);
		// The connections screen opens at once; until a computer is picked, server is null and
		// every key reopens the screen.
		OpenConnections(null);
	}

	void OpenConnections(String connectionStatus) {
		Intent intent = new Intent(this, ConnectionsScreenActivity.class);
		if (connectionStatus != null)
			intent.putExtra("ConnectionStatus", connectionStatus);
		startActivityForResult(intent, 0);
	}

	/**
	 * ConnectionsScreenActivity's results: 1 and up picks a computer, RESULT_OK - 1 asks for the
	 * practice keyboard, and RESULT_OK closes the screen with nothing changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK is -1, so RESULT_OK - 1 is -2. RESULT_CANCELED (0) matches neither branch. For
		// any code of 1 or more, data must carry SelectedServer.
		if (resultCode >= 1)
			server = data.getStringExtra("SelectedServer");
		else if (resultCode == RESULT_OK - 1)
			keyboardView.KeyboardPracticeKBChange();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.reconnect)
			OpenConnections(null);
		else if (item.getItemId() == R.id.exit)
			finish();
		// Every item is taken as handled, including ones matched by neither branch.
		return true;
	}

	/** Sends to the chosen computer; with none chosen, the connections screen opens instead. */
	void Send(String text) {
		if (server == null) {
			OpenConnections(null);
			return;
		}
		try {
			DiscoverThub.GetDiscoverer().SendMessage(server, text);
		}
		catch (IOException e) {
			// A failed send is shown as a lost connection; server keeps its value until a new
			// pick.
			OpenConnections("Disconnect");
		}
	}

	public void handleCharacter(int primaryCode, int[] keyCodes) {
		Send(String.valueOf((char) primaryCode));
	}

	/** The cancel key has nothing to hide on this screen. */
	public void handleSpecialCharacter(int primaryCode) {
	}

	public void handleText(String text) {
		Send(text);
	}

	public void appendText(String text) {
		Send(text);
	}

	public void handleBackspace() {
		Send("\b");
	}

	public void keyDownUp(int keyEventCode) {
		// Only Enter has a text form to send; other key events are dropped here.
		if (keyEventCode == KeyEvent.KEYCODE_ENTER)
			Send("\n");
	}
}
