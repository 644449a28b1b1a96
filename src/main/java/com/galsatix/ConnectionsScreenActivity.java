/*
 * Lets the user check that this app's keyboard is enabled and set as the default, then find
 * computers by UDP discovery and pick one. The choice goes back to the caller through the activity
 * result. The computer button clears the list and starts a round through DiscoverThub, with this
 * activity as the listener. foundServer is called off the UI thread, so it queues its changes to
 * servers and msgText on handler, and run() then shows both. SetStates syncs the two checkboxes
 * with system settings at creation and whenever the window regains focus.
 */
package com.galsatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.th.R;

import java.util.ArrayList;

public class ConnectionsScreenActivity extends Activity implements DiscoverListener, Runnable
{
	TextView msg; 
	/**
	 * Text waiting for the next run() to copy into msg.
	 */
	String msgText = "";
	RadioGroup rdScript;
	ArrayAdapter<String> adapter = null;
	ArrayList<String> servers = new ArrayList<String>();
	CheckBox btnSetupKB, btnChooseKB;
	Button btnClose, btnSetupPC, btnPractice;
	Handler handler = new Handler();
	public ListView serversList;

	/**
	 * Checks the keyboard box when any enabled input method belongs to this package. Checks the
	 * choose box when the default input method id, which has the form package/class, starts with
	 * this package name. The setChecked calls also fire the checkbox listeners, which ignore them
	 * because no button is pressed.
	 */
	void SetStates()
	{
		// check if we are selected ... disable
		// else ask
		InputMethodManager mgr = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		java.util.List<InputMethodInfo> ims = mgr.getEnabledInputMethodList();
		boolean imEnabled = false;
		for (InputMethodInfo im : ims) {
			if (im.getPackageName().equals(getApplicationContext().getPackageName()))
				imEnabled = true;
		}
		btnSetupKB.setChecked(imEnabled);
		// Null when no default is set, and then this keyboard is not chosen.
		String defIME = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		btnChooseKB.setChecked(defIME != null && defIME.startsWith(getApplicationContext().getPackageName()));
	}

	/**
	 * Returning from the input method settings screen or the picker dialog gives focus back, so
	 * the checkboxes pick up any change made there.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if ( hasFocus ) {
			SetStates();
		}  
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connections);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		btnSetupKB   = (CheckBox)findViewById(R.id.btnSetupKB);
		btnChooseKB  = (CheckBox)findViewById(R.id.btnChooseKB);
		btnSetupPC   = (Button)findViewById(R.id.btnSetupPC);
		btnPractice  = (Button)findViewById(R.id.btnPractice);
		msg          = (TextView)findViewById(R.id.Msg);
		btnClose     = (Button)findViewById(R.id.btnClose);
		serversList = (ListView)findViewById(R.id.ServersList);
		rdScript = (RadioGroup) findViewById(R.id.radioScript);
		rdScript.setVisibility(View.GONE);

		// The caller passes "Disconnect" after the link to the computer was lost; any other value,
		// or none, leaves msg's text unchanged.
		String connectionStatus = getIntent().getStringExtra("ConnectionStatus");

		rdScript.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nothing is checked the id is not radioGujrati, so that case stores Hindi
				// too.
				if(rdScript.getCheckedRadioButtonId()==R.id.radioGujrati){
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("indicScript", "Gujrati");
					ed.commit();
				}else{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("indicScript", "Hindi");
					ed.commit();
				}
			}
		});

		if ("Disconnect".equals(connectionStatus)) {
			msg.setText("Connection to computer lost.\nPress Retry to reconnect.");
		}

		adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, servers);
		serversList.setAdapter(adapter);

		SetStates();
		serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String s = adapter.getItem(position);
				Intent ret = new Intent();
				ret.putExtra("SelectedServer", s);
				// Rows map to codes from 1 upward (position 0 gives 1), which keeps them apart
				// from RESULT_OK (-1), the practice code (-2) and RESULT_CANCELED (0).
				setResult(position + 1, ret);
				finish();
			}
		});

		btnSetupKB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				// isPressed is true only for a user tap, so the setChecked calls in SetStates
				// don't open settings.
				if (btn.isPressed()) {
					Intent i = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
					startActivity(i);
				}
			}
		});
		
		btnChooseKB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (btn.isPressed()) {
					InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The picker only opens a dialog, so this SetStates sees the old default; the
					// pick shows once focus returns and onWindowFocusChanged runs.
					imm.showInputMethodPicker();
					SetStates();
				}
			}
		});

		btnSetupPC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				msgText = "Locating Computers that are Running Galsatix...";
				servers.clear();
				// Shows the searching message and the emptied list before any reply arrives.
				handler.post(ConnectionsScreenActivity.this);
				DiscoverThub.GetDiscoverer().Discover(ConnectionsScreenActivity.this);
			}
		});

		btnPractice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RESULT_OK is -1, so practice returns -2, a code that neither a server row nor
				// close can give.
				setResult(RESULT_OK - 1);
				finish();            
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();            
			}
		});
	}

	@Override
	public void foundServer(final String server) {
		// The list behind the adapter may only change on the UI thread, so this runs there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A non-null value is a reply, and repeats of a known server are dropped. Null
				// ends the round and changes the message only when nothing was found.
				if (server != null) {
					if (!servers.contains(server)) {
						servers.add(server);
					}
					msgText = "Select the computer from the list below.";
				}
				else {
					if (servers.size() == 0) {
						msgText = "No Computers found. This keyboard App types on a computer. " +
								"Open browser on a computer and go to http://www.typing-bridge.example/driver. Download and install the driver. " + 
								"Then press 'Connect with Computer' again.";
					}
				}
				handler.post(ConnectionsScreenActivity.this);
			}
		});
	}

	@Override
	public void run() {
		// Runs on the UI thread through handler.post and redraws the list from servers.
		adapter.notifyDataSetChanged();
		msg.setText(msgText);
	}
}
