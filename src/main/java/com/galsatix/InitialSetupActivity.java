/*
 * Walks the user through setup steps in order: enable this app's keyboard, make it the default
 * input method, grant microphone permission, then pick a script and open a tutorial. SetStates
 * reads the live system state and shows the current step's message and checkbox, along with the
 * checkbox of each completed step. It runs at creation, on resume and when focus returns, so
 * changes made in system settings, the picker or the permission dialog show when the user comes
 * back. The help button swaps the controls for a local HTML tutorial and a field to type in.
 */
package com.galsatix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.th.R;

public class InitialSetupActivity extends Activity 
{
	TextView msg, enableMsg, chooseMsg,enableVoiceMsg;
	RadioGroup rgScript;
	String msgText = "";
	Button button;
	WebView tutorialView;
	EditText sampleText;
	CheckBox btnSetupKB, btnChooseKB,btnEnableVoice;
	Button btnClose;    

	/**
	 * Each step is tested only after the earlier ones pass, and every earlier branch hides the
	 * views of later steps.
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
		btnSetupKB.setVisibility(View.VISIBLE);
		btnSetupKB.setChecked(imEnabled);
		if(!imEnabled){
			button.setVisibility(View.GONE);
			enableMsg.setVisibility(View.VISIBLE);
			chooseMsg.setVisibility(View.GONE);
			btnChooseKB.setVisibility(View.GONE);
			enableVoiceMsg.setVisibility(View.GONE);
			btnEnableVoice.setVisibility(View.GONE);
			tutorialView.setVisibility(View.GONE);
			rgScript.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			sampleText.setVisibility(View.GONE);
		}else{
			enableMsg.setVisibility(View.GONE);
			btnChooseKB.setVisibility(View.VISIBLE);
			// Null if no default input method is set, and then this keyboard is not chosen.
			String defIME = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
			// Default ids have the form package/class, so a prefix match on this package name
			// means this keyboard is the default.
			boolean chosen=defIME != null && defIME.startsWith(getApplicationContext().getPackageName());
			btnChooseKB.setChecked(chosen);
			if(!chosen){
				button.setVisibility(View.GONE);
				chooseMsg.setVisibility(View.VISIBLE);
				msg.setVisibility(View.VISIBLE);
				enableVoiceMsg.setVisibility(View.GONE);
				btnEnableVoice.setVisibility(View.GONE);
				tutorialView.setVisibility(View.GONE);
				rgScript.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				sampleText.setVisibility(View.GONE);
			}else{
				chooseMsg.setVisibility(View.GONE);
				boolean voiceEnabled=false;
				// Voice counts as enabled only when RECORD_AUDIO is already granted.
				if(ContextCompat.checkSelfPermission(this,
						Manifest.permission.RECORD_AUDIO)
						== PackageManager.PERMISSION_GRANTED) {
					voiceEnabled=true;
				}
				btnEnableVoice.setVisibility(View.VISIBLE);
				btnEnableVoice.setChecked(voiceEnabled);
				if(!voiceEnabled){
					enableVoiceMsg.setVisibility(View.VISIBLE);
					tutorialView.setVisibility(View.GONE);
					rgScript.setVisibility(View.GONE);
					sampleText.setVisibility(View.GONE);
				}else {
					enableVoiceMsg.setVisibility(View.GONE);
					tutorialView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					rgScript.setVisibility(View.VISIBLE);
					// The saved value is a radio button's own text, so matching by text restores
					// the last pick. With nothing saved, the button reading हिन्दी is checked; if
					// no text matches, none is.
					String script = PreferenceManager.getDefaultSharedPreferences(this).getString("indicScript", "हिन्दी");
					for(int i=0;i<rgScript.getChildCount();i++){
						RadioButton r=(RadioButton)rgScript.getChildAt(i);
						if(script.equals(r.getText().toString())){
							r.setChecked(true);
						}
					}
				}

			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if ( hasFocus ) {
			SetStates();
		}  
	}
	@Override
	public void onResume()
	{
		super.onResume();
		SetStates();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);

		// Forces the soft keyboard to show as setup starts.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		setContentView(R.layout.initialsetup);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		enableMsg		= (TextView) findViewById(R.id.enableMsg);
		chooseMsg      = (TextView)findViewById(R.id.chooseMsg);
		enableVoiceMsg=(TextView)findViewById(R.id.enableVoiceMsg);
		btnSetupKB     = (CheckBox)findViewById(R.id.btnSetupKB);
		btnChooseKB    = (CheckBox)findViewById(R.id.btnChooseKB);
		btnEnableVoice=(CheckBox)findViewById(R.id.btnEnableVoice);
		tutorialView = (WebView)findViewById(R.id.tutorialView);
		tutorialView.getSettings().setJavaScriptEnabled(true);
		tutorialView.getSettings().setDomStorageEnabled(true);
		tutorialView.getSettings().setDefaultTextEncodingName("utf-8");
		sampleText = (EditText)findViewById(R.id.sampleText);
		button = (Button)findViewById(R.id.goHelp);
		msg = (TextView)findViewById(R.id.Msg);
		// Only reports missing speech recognition in msg; the voice step depends on the permission
		// alone.
		if(!SpeechRecognizer.isRecognitionAvailable(this)){
			msg.setText("Speech Not Available");
		}
		rgScript = (RadioGroup) findViewById(R.id.radioScript);
		btnClose       = (Button)findViewById(R.id.btnClose);
		btnClose.setVisibility(View.GONE);

		SetStates();

		rgScript.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton)rGroup.findViewById(checkedId);
				if (checkedRadioButton.isChecked())
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InitialSetupActivity.this);
					SharedPreferences.Editor ed = prefs.edit();
					// Stores the button text, which is the same string SetStates later compares
					// against.
					ed.putString("indicScript", checkedRadioButton.getText().toString());
					ed.commit();
				}

			}
		});

		btnSetupKB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				// isPressed separates user taps from the setChecked calls in SetStates, which
				// would otherwise reopen settings on every refresh.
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
					// new one shows when focus returns.
					imm.showInputMethodPicker();
					SetStates();
				}
			}
		});
		btnEnableVoice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (btn.isPressed()) {
					// requestPermissions returns before the user answers, so the next SetStates
					// sees the old state. The answer shows when onResume or regained focus runs
					// SetStates again.
					ActivityCompat.requestPermissions(InitialSetupActivity.this,
							new String[]{Manifest.permission.RECORD_AUDIO},
							0);
					SetStates();
				}
			}
		});


		button = (Button)findViewById(R.id.goHelp);
		button.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {
				btnSetupKB.setVisibility(View.GONE);
				btnChooseKB.setVisibility(View.GONE);
				btnEnableVoice.setVisibility(View.GONE);
				rgScript.setVisibility(View.GONE);
				msg.setVisibility(View.GONE);
				button.setVisibility(View.GONE);
				// Loads the first tutorial page from the app's assets and focuses sampleText. The
				// WebView is made unfocusable so typing goes to the field.
				tutorialView.loadUrl("file:///android_asset/www/0.html");
				tutorialView.setVisibility(View.VISIBLE);
				sampleText.setVisibility(View.VISIBLE);
				sampleText.requestFocus();
				tutorialView.setFocusable(false);
			}
		} );

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();            
			}
		});
	}
}
