/*
 * Edits the settings of one kids profile, chosen by the userId extra: the session timeout, the
 * four-digit unlock code and the guardian e-mail. onResume reloads the values from UserManager and
 * writes defaults of 60 minutes and 1234 when none are stored. Each edit made in a managed dialog
 * is shown at once and saved by a background Mytask, tagged with a key code. The bottom button
 * either ends profile creation with a result or opens AppListActivity for the profile's packages.
 */
package com.melrarex.multiusers.kidsuser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.UserManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.melrarex.multiusers.R;
import com.melrarex.multiusers.packagelist.AppListActivity;
import com.melrarex.multiusers.webviewHelpTips;

public class KidsProfileActivity extends Activity implements View.OnClickListener {

	private UserManager mUserManager;
	private TextView EMailId;
	private TextView AppUnLock;
	private TextView KidsTimeOut;
	private Button mModifyPackages;
	/**
	 * Set by the time picker's buttons and checked in onTimeSet, so a time change that was not
	 * confirmed with Ok is not saved.
	 */
	private boolean OkClicked;
	private static StringBuilder Timeout;
	private int mHour;
	private int mMinute;
	/**
	 * Public and static, so its value outlives this instance; it is cleared when Finish is pressed
	 * during creation.
	 */
	public static boolean mKidsProfileonCreating;
	/**
	 * Id of the profile being edited; every UserManager read and write in this class uses it.
	 */
	public static int mKidsUserId;

	public TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Log.i("KidsProfile","In onTimeSet = "+ OkClicked);
			if(OkClicked){	
				// A time of 00:00 would mean a zero-minute timeout, so it is refused with a toast
				// and nothing is saved.
				if (hourOfDay == 0 && minute==0)	{
					Toast.makeText(view.getContext(),"Cannot Set TimeOut O Minutes",Toast.LENGTH_SHORT).show();
				}else{

					// Hours and minutes are stored as total minutes, e.g. 1:30 becomes 90; key
					// code 1 selects the timeout setter in Mytask.
					MyParams params = new MyParams(1,(long)(hourOfDay*60+minute)); 
					Mytask mytask = new Mytask();
					mytask.execute(params);

					mHour = hourOfDay;
					mMinute = minute;
					Timeout = new StringBuilder()
					.append(pad(hourOfDay))
					.append(":")
					.append(pad(minute));

					KidsTimeOut.setText(Timeout.toString());

					OkClicked = false;
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("KidsProfile","onCreate");
		Bundle extras = getIntent().getExtras(); 
		// The extras must be present, because getInt and getBoolean are called on them directly;
		// missing keys give 0 and false.
		mKidsUserId =  extras.getInt("userId");  
		mKidsProfileonCreating  =  extras.getBoolean("onCreating");

		Log.i("KidsProfile","userId = "+mKidsUserId +"mKidsProfileonCreating = "+mKidsProfileonCreating);

		setContentView(R.layout.kids_profile);

		// Help button placed in the action bar as a custom view, kept at the end and centred
		// vertically, opening a section of a local help page.
		ImageButton info = new ImageButton(this);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent webview = new Intent(KidsProfileActivity.this, webviewHelpTips.class);
				Bundle mbundle = new Bundle();
				mbundle.putString("URL", "file:///android_asset/MultiUser.html#part3");

				webview.putExtras(mbundle);
				startActivity(webview);
			}
		});

		info.setImageResource(R.drawable.ic_help);
		info.setBackgroundColor(Color.TRANSPARENT);

		ActionBar.LayoutParams layparms = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT,
				android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(info, layparms);
		mUserManager = (UserManager) getSystemService(Context.USER_SERVICE);

		KidsTimeOut = (TextView) findViewById(R.id.KidsTimeOut);
		KidsTimeOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});
		EMailId = (TextView) findViewById(R.id.KidAccountemail);
		EMailId.setOnClickListener(this);
		AppUnLock = (TextView) findViewById(R.id.AppUnLock);
		AppUnLock.setOnClickListener(this);
		mModifyPackages = (Button) findViewById(R.id.ModifyPackages);

		// During creation the same button ends the flow instead of opening the package list.
		if(mKidsProfileonCreating)
			mModifyPackages.setText("Finish");
		else
			mModifyPackages.setText("Modify Packages");

		mModifyPackages.setOnClickListener(this);


	}

	//Called when start of the activity
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume(){

		super.onResume();
		Log.i("KidsProfile","onResume");
		
		// Reloading on every resume keeps the fields in step with what UserManager has stored.
		update_perfs();

	}

	private void update_perfs() {

		UserInfo user1 = mUserManager.getUserInfo(mKidsUserId);

		// The stored timeout is in minutes: 90 gives hrs 1 and mins 30, shown as 01:30, and these
		// values also seed the time picker.
		if(user1.Kid_ProfileTimeout > 0) {

			int hrs = (int) (user1.Kid_ProfileTimeout/60);
			int mins = (int) (user1.Kid_ProfileTimeout%60);

			mHour = hrs;
			mMinute = mins;
			Timeout = new StringBuilder()
			.append(pad(hrs))
			.append(":")
			.append(pad(mins));

			KidsTimeOut.setText(Timeout.toString());
		}else{
			KidsTimeOut.setText("01:00");	
			MyParams params = new MyParams(1,60L); 
			Mytask mytask = new Mytask();
			mytask.execute(params);
		}	
		// A negative code counts as unset and is replaced by 1234; stored codes are left-padded,
		// so 42 is shown as 0042.
		if(user1.Kid_Application_lock_code >= 0 )
		{
			String UnlockValue = Integer.toString(user1.Kid_Application_lock_code);

			while (UnlockValue.length() < 4)	
			{
				Log.i("KidsProfile","UnlockValue < 4 digit appending 0");
				UnlockValue = "0"+UnlockValue;	
				Log.i("KidsProfile","UnlockValue length = "+UnlockValue.length());
			}

			AppUnLock.setText(UnlockValue);
		}
		else{	
			AppUnLock.setText("1234");
			MyParams params = new MyParams(0,1234); 
			Mytask mytask = new Mytask();
			mytask.execute(params);
		}
		EMailId.setText(user1.Kid_Gurdian_Email_Id);
	}

	public void onClick(View v) {
		switch(v.getId()){

		// handle user clicks
		case R.id.KidAccountemail:
			showDialog(2);	
			break;

		case R.id.AppUnLock:
			showDialog(3);
			invalidateOptionsMenu();
			break;

		case R.id.ModifyPackages:

			Log.i("TAG", "Package listhello");

			// During creation the result carries UserId -1 back to the caller, not a profile id.
			if(mKidsProfileonCreating) {

				mKidsProfileonCreating = false;
				Intent intent = new Intent();
				intent.putExtra("UserId", -1);
				setResult(RESULT_OK,intent);
				finish();

			} else{


				Intent pkgList = new Intent(KidsProfileActivity.this, AppListActivity.class);
				Bundle mbundle = new Bundle();
				mbundle.putInt("userId", mKidsUserId);
				pkgList.putExtras(mbundle);

				startActivity(pkgList);

			}

			break;

		default:
			break;
		}

	}

	public Dialog onCreateDialog(int dialogId) {

		Dialog dialog = null;

		switch (dialogId) {
		case 1:
			Log.i("KidsProfile","In onCreateDialog ");
			// The subclass records which button was pressed before the base class hands the chosen
			// time to mTimeSetListener.
			dialog = new TimePickerDialog(
					this, mTimeSetListener, mHour, mMinute, true) {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// From Android 8 on, Ok comes here and not to the Ok listener below.
					OkClicked = which == BUTTON_POSITIVE;
					// OkClicked is set before super.onClick, because the base handler may call
					// onTimeSet, which reads it.
					super.onClick(dialog, which);
				}
			};
			
			((TimePickerDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("KidsProfile","Ok Clicked ");
					OkClicked = true;
				}
			});
			
			((TimePickerDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					OkClicked = false;
				}
			});
			
			break;
		case 2:
			final AlertDialog.Builder Alert = new AlertDialog.Builder(this);
			Alert.setTitle("Hello Guardian");
			Alert.setMessage("Enter your E-mail Address:");
			final EditText input = new EditText(this);
			// The field opens with the current address and the cursor at its end.
			input.setText(EMailId.getText());
			input.setSelection(EMailId.getText().length());
			Alert.setView(input);
			Alert.setPositiveButton("Ok", new Dialog.OnClickListener () {
				public void onClick(DialogInterface dialog, int whichButton) { 
					String email = input.getText().toString();

					// Only store a non-empty address
					if (email != null && email.length()>0) {

						Log.d("KidsProfile", "Email Address: " + email);

						// The address is shown at once; the save runs in the background with key
						// code 2.
						EMailId.setText(email);

						MyParams params = new MyParams(2,email); 
						Mytask mytask = new Mytask();
						mytask.execute(params);

					}					

				}
			});
			Alert.setNegativeButton("Cancel", null);
			dialog = Alert.create();
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			break;
		case 3:

			final AlertDialog.Builder AlertAppUnLock = new AlertDialog.Builder(this);
			AlertAppUnLock.setTitle("Hello Guardian");
			AlertAppUnLock.setMessage("Enter Unlock Code:");
			final EditText inputLock= new EditText(this);
			inputLock.setText(AppUnLock.getText());
			// Number input with a four-character length filter, so at most four digits can be
			// typed.
			inputLock.setInputType(InputType.TYPE_CLASS_NUMBER);
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(4);
			inputLock.setFilters(FilterArray);
			// Placing the cursor at 4 needs the field to already hold four characters, which the
			// padded value from update_perfs provides.
			inputLock.setSelection(4);
			AlertAppUnLock.setView(inputLock);

			AlertAppUnLock.setPositiveButton("Ok", new Dialog.OnClickListener () {
				public void onClick(DialogInterface dialog, int whichButton) { 
					String unlockcode = inputLock.getText().toString();
					Log.d("KidsProfile", "Unlock Code entered, length: " + unlockcode.length());
					// The unlock code must have 4 digits
					if (unlockcode.isEmpty() || unlockcode.length()< 4) {
						Toast.makeText(getApplicationContext(),
								"Set 4 Digit Value", Toast.LENGTH_SHORT)
								.show();

					}else { 

						// Parsing drops leading zeros, e.g. 0042 is stored as 42, and update_perfs
						// pads it again for display.
						MyParams params = new MyParams(0,Integer.parseInt(unlockcode)); 
						Mytask mytask = new Mytask();
						mytask.execute(params);
						AppUnLock.setText(unlockcode);
					}
				}
			});

			AlertAppUnLock.setNegativeButton("Cancel", null);

			dialog = AlertAppUnLock.create();

		}

		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			Log.i("KidsProfile","In onPrepareDialog ");
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}	

	private static String pad(int c) {
		// Pads to two digits for the hh:mm display, e.g. 5 gives "05" and 12 stays "12".
		return (c >= 10 ? String.valueOf(c) : "0" +  String.valueOf(c));
	}	

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Whatever result arrives, this activity passes its UserId on as its own result, or -1
		// when there is no data, and then closes.
		int UserId = -1;

		if(data != null) 
			UserId = data.getIntExtra("UserId", -1);

		Log.i("KidsProfile", "onActivityResult  UserId = "+UserId);

		Intent intent = new Intent();
		intent.putExtra("UserId", UserId);

		setResult(RESULT_OK,intent);
		finish();
	}
	/**
	 * Writes one profile setting off the main thread; only values[0] is read.
	 */
	private  class Mytask  extends AsyncTask<MyParams, Void, Boolean>{


		/**
		 * The profile is looked up when the task is built; if there is none, doInBackground writes
		 * nothing and returns false.
		 */
		UserInfo user = mUserManager.getUserInfo(mKidsUserId);
		boolean result = false;

		@Override
		protected Boolean doInBackground(MyParams... values) { 

			if( user != null){

				// Key code 0 sets the unlock code, 1 the timeout in minutes and 2 the guardian
				// e-mail; any other value leaves result false.
				switch(values[0].Key_Code)
				{
				case 0:
					mUserManager.setKidProfileAppLockCode(user.id,values[0].app_lock_code); 
					result = true;
					break;
				case 1:
					mUserManager.setKidProfileTimeout(user.id,values[0].timeout);
					result = true;
					break;
				case 2:
					mUserManager.setKidProfileGurdianEmail(user.id,values[0].email_id);
					result = true;
					break;
				default:
					break;

				}
			}


			return result;

		}
		@Override
		protected void onPostExecute(Boolean result){
			// Only logs the stored values; the UI was already updated before the task started.
			Log.i("KidsProfile", "AsyncTask "+mUserManager.getUserInfo(mKidsUserId).Kid_ProfileTimeout);
			Log.i("KidsProfile", "AsyncTask "+mUserManager.getUserInfo(mKidsUserId).Kid_Gurdian_Email_Id);
		}

	}
	/**
	 * Each instance carries one setting, and only the field that matches its constructor is
	 * filled; e.g. MyParams(1, 60L) uses the long constructor and MyParams(0, 1234) the int one,
	 * and Key_Code tells Mytask which field to read.
	 */
	private static class MyParams {
		int  app_lock_code,Key_Code;
		long timeout;
		String email_id;
		MyParams(int Key ,int lock) {
			Key_Code = Key;
			app_lock_code = lock;


		}
		MyParams(int Key ,long app_timeout) {
			Key_Code = Key;
			timeout = app_timeout;
		}
		MyParams(int Key ,String email) {
			Key_Code = Key;
			email_id = email;
		}
	}


}
