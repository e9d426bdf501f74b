/*
 * Lets the user enter or confirm a phone number, a name and a blocking mode (calls, SMS or both),
 * then adds that contact to the black list. The fields are prefilled from a Contact or CallLog
 * intent extra, and the same extras later decide where the screen goes after saving. On save, the
 * number is formatted and checked through ContactManager, and only a number that is neither on the
 * black list nor in private space starts InsertTask. InsertTask stores the contact on a background
 * thread, copies matching system SMS and call log entries, then opens the black list tab and
 * closes this screen. Focus and click listeners move a white border among the number, name and
 * mode rows.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

public class AddBlackListActivity extends Activity
{
	private static final String TAG = AddBlackListActivity.class.getSimpleName();

	/**
	 * Item indices of the mode dialog, in the order of its items array: 0 is Call+SMS, 1 is Call
	 * and 2 is SMS.
	 */
	private static final int CALL_SMS = 0;
	private static final int CALL     = 1;
	private static final int SMS      = 2;

	private boolean smsBlock;
	private boolean phoneBlock;
	/**
	 * Both stay null until the first save, so the no-extra branch of initContentView passes null,
	 * which a TextView shows as empty text.
	 */
	private String  formatNumber;
	private String  name, number, handing;

	TextView mHandingTextView;
	EditText mNumberEditText;
	EditText mNameEditText;
	
	/**
	 * Built by the save handler on the UI thread and read by InsertTask on its worker thread, and
	 * each accepted save replaces it.
	 */
	Contact  mBlockContact;
	private LinearLayout numLayout;
	private LinearLayout nameLayout;
	private LinearLayout handLayout;
	LinearLayout         null_lly;
	/**
	 * Holds the last started task, so excuteImportTask can refuse a second one and onPause can
	 * flag it.
	 */
	private InsertTask mInsertTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_blacklist);
		// Must run before the listeners below, since they use the edit texts that it binds.
		initContentView();
		numLayout = (LinearLayout) findViewById(R.id.black_num_lly);
		nameLayout = (LinearLayout) findViewById(R.id.black_name_lly);
		handLayout = (LinearLayout) findViewById(R.id.black_hand_lly);
		null_lly = (LinearLayout) findViewById(R.id.null_ly);
		// Transparent backgrounds, so no row shows a border until one of them gets focus or a
		// click.
		numLayout.setBackgroundColor(0x00000000);
		nameLayout.setBackgroundColor(0x00000000);
		handLayout.setBackgroundColor(0x00000000);

		mNameEditText.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus)
			{
				// Reads the view's focus again instead of the hasFocus argument. On a gain, only
				// the name row gets the border, and on a loss, only the name row is cleared.
				if (mNameEditText.hasFocus())
				{
					
					nameLayout.setBackgroundResource(R.drawable.border_white);
					numLayout.setBackgroundColor(0x00000000);
					nameLayout.setPadding(2, 2, 2, 2);
					numLayout.setPadding(2, 2, 2, 2);
					
					handLayout.setBackgroundColor(0x00000000);					
					handLayout.setPadding(2, 2, 2, 2);
				}
				else
				{
					nameLayout.setBackgroundColor(0x00000000);
					nameLayout.setPadding(2, 2, 2, 2);
				}
			}
		});
		mNumberEditText.setOnFocusChangeListener(new OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus)
			{
				if (mNumberEditText.hasFocus())
				{
					numLayout.setBackgroundResource(R.drawable.border_white);
					nameLayout.setBackgroundColor(0x00000000);
					nameLayout.setPadding(2, 2, 2, 2);
					numLayout.setPadding(2, 2, 2, 2);
					
					handLayout.setBackgroundColor(0x00000000);					
					handLayout.setPadding(2, 2, 2, 2);
				}
				else
				{
					numLayout.setBackgroundColor(0x00000000);
					numLayout.setPadding(2, 2, 2, 2);
				}
			}
		});
		
		mNameEditText.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				
				// A click on a field that already has focus fires no focus change, so the border
				// is set again here. The mode row padding is set to 0 and then to 2, so it ends at
				// 2.
				nameLayout.setBackgroundResource(R.drawable.border_white);
				handLayout.setBackgroundColor(0x00000000);					
				handLayout.setPadding(0, 0, 0, 0);
				numLayout.setPadding(2, 2, 2, 2);
				numLayout.setBackgroundColor(0x00000000);
				nameLayout.setPadding(2, 2, 2, 2);
				handLayout.setBackgroundColor(0x00000000);					
				handLayout.setPadding(2, 2, 2, 2);
			}
		});
		mNumberEditText.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				numLayout.setBackgroundResource(R.drawable.border_white);
				handLayout.setBackgroundColor(0x00000000);					
				handLayout.setPadding(0, 0, 0, 0);
				numLayout.setPadding(2, 2, 2, 2);
				nameLayout.setBackgroundColor(0x00000000);
				nameLayout.setPadding(2, 2, 2, 2);
				handLayout.setBackgroundColor(0x00000000);					
				handLayout.setPadding(2, 2, 2, 2);
			}
		});
		mHandingTextView.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				numLayout.setBackgroundColor(0x00000000);
				nameLayout.setBackgroundColor(0x00000000);
				// While selected, the mode row gets padding 0 and the other two rows keep 2.
				handLayout.setBackgroundResource(R.drawable.border_white);
				numLayout.setPadding(2, 2, 2, 2);
				nameLayout.setPadding(2, 2, 2, 2);
				handLayout.setPadding(0, 0, 0, 0);
				// Moving focus to this layout takes focus off both edit texts, so their focus
				// listeners clear their own borders. It must be focusable in touch mode first.
				null_lly.setFocusableInTouchMode(true);
				null_lly.requestFocus();
				
				
			}
		});
		
	}

	/**
	 * Binds the input views and fills them from the intent, then wires the mode, save and cancel
	 * buttons.
	 */
	private void initContentView()
	{
		mNumberEditText = (EditText) findViewById(R.id.number);
		mNameEditText = (EditText) findViewById(R.id.name);

		mHandingTextView = (TextView) findViewById(R.id.handingtv);
		// Either extra alone picks the prefill. When both are present, no branch runs and the
		// fields keep their layout text.
		Contact aPassBlockItem = (Contact) this.getIntent().getSerializableExtra("keyBlockContact");
		CallLog aBlockCalllog  = (CallLog) this.getIntent().getSerializableExtra("aBlockCalllog");
		if (aPassBlockItem == null && aBlockCalllog == null)
		{

			mNumberEditText.setText(formatNumber);
			mNameEditText.setText(name);

		}
		else if (aPassBlockItem != null && aBlockCalllog == null)
		{

			mNumberEditText.setText(aPassBlockItem.getNumber());
			mNameEditText.setText(aPassBlockItem.getName());

		}
		else if (aPassBlockItem == null && aBlockCalllog != null)
		{
			mNumberEditText.setText(aBlockCalllog.getNumber());
			// For a call log entry, the name field gets the formatted number.
			mNameEditText.setText(aBlockCalllog.getNumberFormatted());

		}
		mHandingTextView.setText(R.string.black_call_sms);

		
		Button handbtn = (Button) findViewById(R.id.handingbtn);
		handbtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				// These labels must match the strings that the save handler compares with handing,
				// or the saved mode falls back to BLOCK_ALL.
				final String[] items = new String[]
				{ "Call+SMS", "Call", "SMS" };
				AlertDialog.Builder build = new AlertDialog.Builder(AddBlackListActivity.this);
				build.setTitle(getText(R.string.str_my_blo_op));
				// The dialog always preselects index 0, whatever the current mode text is.
				build.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						/* User clicked on a radio button */
						switch (which)
						{
							case CALL_SMS:
								mHandingTextView.setText("Call+SMS");
								break;
							case CALL:
								mHandingTextView.setText("Call");
								break;
							case SMS:
								mHandingTextView.setText("SMS");
								break;
							default:
								break;
						}

						dialog.dismiss();
						// Leaves the same border state as a click on the mode row.
						numLayout.setBackgroundColor(0x00000000);
						nameLayout.setBackgroundColor(0x00000000);
						handLayout.setBackgroundResource(R.drawable.border_white);
						numLayout.setPadding(2, 2, 2, 2);
						nameLayout.setPadding(2, 2, 2, 2);
						handLayout.setPadding(0, 0, 0, 0);
						null_lly.requestFocus();
						null_lly.setFocusableInTouchMode(true);
					}
				});

				build.show();
			}
		});

		Button savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				// Empty or whitespace-only text is rejected.
				if (mNumberEditText.getText().toString().trim().equals(""))
				{
					AlertDialog.Builder build = new AlertDialog.Builder(AddBlackListActivity.this);
					build.setMessage(R.string.str_please_entr_num);
					build.setPositiveButton(R.string.str_ok, null);
					build.show();
				}
				else
				{

					// Only an exactly empty name is replaced by the number. A name of spaces
					// passes this check and is then trimmed to an empty string below.
					if (mNameEditText.getText().toString().equals(""))
					{
						mNameEditText.setText(mNumberEditText.getText());
					}
					number = mNumberEditText.getText().toString();
					// number keeps the text as typed and formatNumber is the trimmed text formatted
					// as every other add path does. For example, " 555-0204 " gives formatNumber
					// "5550204".
					formatNumber = FormatPhoneNumberUtils.formatNumber(mNumberEditText.getText().toString().trim());
					name = mNameEditText.getText().toString().trim();
					handing = mHandingTextView.getText().toString();

					// The default means a mode text matching none of the three labels, such as the
					// initial resource text if it does not read exactly Call+SMS, saves as block
					// all, while smsBlock and phoneBlock keep their earlier values.
					int iBlockType = BlockType.BLOCK_ALL;

					if (handing.equals("Call+SMS"))
					{
						smsBlock = true;
						phoneBlock = true;
						iBlockType = BlockType.BLOCK_ALL;
					}
					if (handing.equals("Call"))
					{
						smsBlock = false;
						phoneBlock = true;
						iBlockType = BlockType.BLOCK_CALL;
					}
					if (handing.equals("SMS"))
					{
						smsBlock = true;
						phoneBlock = false;
						iBlockType = BlockType.BLOCK_SMS;
					}
					
					mBlockContact = new Contact();
					mBlockContact.setName(name);
					mBlockContact.setNumber(number);
					mBlockContact.setNumberFormatted(formatNumber);
					mBlockContact.setBlockType(iBlockType);
					// The contact is marked as a black list entry before the lookup, and is stored
					// only on the default path.
					mBlockContact.setBelong(BelongType.BELONG_BLACK_LIST);

					
					// The lookup uses the formatted number. Only results other than 1 and 2 start
					// the insert, so 1 and 2 leave the block list unchanged.
					int iBelongType = ContactManager.getInstance().getContactBelongType(formatNumber);
					
					switch ( iBelongType )
					{
						case BelongType.BELONG_BLACK_LIST:
						{
							AlertDialog.Builder bldlg = new AlertDialog.Builder(AddBlackListActivity.this);
							bldlg.setTitle(AddBlackListActivity.this.getText(R.string.str_add_by_input));
							bldlg.setMessage(getString(R.string.alert_for_blacklist_input_number, formatNumber));
							// Edit again clears the number so it can be retyped while the screen
							// stays open, and cancel closes the screen without saving.
							bldlg.setPositiveButton(R.string.btn_edit_again_for_private_space_input_number, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											mNumberEditText.setText("");
										}
									});
							bldlg.setNegativeButton(AddBlackListActivity.this.getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											finish();
										}
									});
							bldlg.show();
						}
						break;
						
						case BelongType.BELONG_PRIVACY:
						{
							AlertDialog.Builder buildDlg = new AlertDialog.Builder(AddBlackListActivity.this);
							buildDlg.setMessage(getString(R.string.str_add_blacklist_in_private, formatNumber));
							buildDlg.setPositiveButton(R.string.str_ok, null);
							buildDlg.show();
							LogHelper.d(TAG, "[savebtn]"+formatNumber+"is in private space...");
						}
						break;
						
						default:
						{
							// Any other belong value, including one for a number that is not
							// stored yet, goes on to the insert.
							excuteImportTask();
						}
						break;
					}
					
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancelbtn);
		cancelButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				finish();
			}
		});

	}

        /**
         * Sets the task's cancel flag when the screen leaves the foreground, and doInBackground
         * reads that flag once before its inserts.
         */
        @Override
	protected void onPause()
	{
		ensureCancelAllTask();
		super.onPause();

	}


	private void ensureCancelAllTask()
	{
		cancelInsertTask();
		
	}
	
	private void cancelInsertTask()
	{
		if (null != mInsertTask)
		{
			mInsertTask.setCancel(true);
		}
	}
	
	/**
	 * Starts a new InsertTask unless the previous one still reports running. isRunning turns true
	 * in onPreExecute, which execute runs on the calling UI thread before it returns, so a call
	 * right after already sees it.
	 */
	private void excuteImportTask() 
	{
		if (null != mInsertTask && mInsertTask.isRunning())
		{
			LogHelper.i(TAG, "Last InsertTask is...RUNNING");
		}
		else
		{
			mInsertTask = new InsertTask();
			mInsertTask.execute();
			LogHelper.i(TAG, "New InsertTask is...START");	
		}
	}
	
	/**
	 * Runs the database work off the UI thread behind a progress dialog. It takes no arguments and
	 * reads mBlockContact from the activity.
	 */
	private class InsertTask extends AsyncTask<Integer, String, Boolean>
	{
		private final String TAG = InsertTask.class.getSimpleName();
		private boolean isCanceled;
		private boolean isRunning;
		ProgressDialog myDialog;
		
		/**
		 * Synchronized because these flags are written on the UI thread and read in doInBackground
		 * on a worker thread.
		 */
		public synchronized void setCancel(boolean isCancel)
		{
			isCanceled = isCancel;
		}
		
		public synchronized void setRunning(boolean isRunning)
		{
			this.isRunning = isRunning;
		}
	
		public synchronized boolean isRunning()
		{
			return this.isRunning;
		}
	
		
		@Override
		protected void onPreExecute() 
		{	
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(AddBlackListActivity.this);
			myDialog.setMessage("add...");
			// Not cancelable, so back cannot dismiss it while the insert runs.
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}
	
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			if (isCanceled)
			{
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			else
			{
				LogHelper.v(TAG, "Not cacneled, coutinue...");
			}
			
			// The contact is stored first, and then the existing system SMS and call log entries
			// for it are copied. SMS matching uses the untrimmed number, while call logs use the
			// formatted one.
			ContactManager.getInstance().addBlackListContact(mBlockContact);
	
			SmsUtil.getInstance().addSystemSmsToBlackListSms(mBlockContact.getNumber());
		
			CallLogUtil.getInstance().addSystemCallLogToBlackListCallLog(mBlockContact.getNumberFormatted());
			
			// Always returns true, and onPostExecute does not branch on the result.
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Dialog.dismiss throws IllegalArgumentException when its window is no longer
			// attached, for example after the activity has been torn down, so the exception is
			// logged instead of ending the app.
			try
			{
				if (null != myDialog)
				{
					myDialog.dismiss();
				}
				else
				{
					LogHelper.d(TAG, "myDialog is null");
				}
			}
			catch (IllegalArgumentException e)
			{
				LogHelper.e(TAG, e.toString());
			}
			
			// The same extras as in initContentView choose the exit, and when both are set none of
			// the branches runs and the screen stays open.
			Contact aPassBlockItem = (Contact) AddBlackListActivity.this.getIntent().getSerializableExtra("keyBlockContact");
			CallLog aBlockCalllog  = (CallLog) AddBlackListActivity.this.getIntent().getSerializableExtra("aBlockCalllog");
	
			setCancel(false);
			// Clearing the running flag lets excuteImportTask start a new task on a later save.
			setRunning(false);
			
			Intent intent = new Intent();
			if (aPassBlockItem == null && aBlockCalllog == null)
			{
				// Opens the tab screen on its black list tab, then closes this screen. The toast
				// still shows after finish because its context only has to supply resources and
				// the toast service.
				intent.setClass(AddBlackListActivity.this, BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				AddBlackListActivity.this.startActivity(intent);
				AddBlackListActivity.this.finish();
				Toast.makeText(AddBlackListActivity.this, AddBlackListActivity.this.getText(R.string.str_import), Toast.LENGTH_LONG).show();
			}
			else if (aPassBlockItem != null && aBlockCalllog == null)
			{
				AddBlackListActivity.this.finish();
				intent.setClass(AddBlackListActivity.this, BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				AddBlackListActivity.this.startActivity(intent);
				AddBlackListActivity.this.finish();
				Toast.makeText(AddBlackListActivity.this, AddBlackListActivity.this.getText(R.string.str_import), Toast.LENGTH_LONG).show();
			}
			else if (aPassBlockItem == null && aBlockCalllog != null)
			{
				AddBlackListActivity.this.finish();
				intent.setClass(AddBlackListActivity.this, BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				AddBlackListActivity.this.startActivity(intent);
				AddBlackListActivity.this.finish();
				Toast.makeText(AddBlackListActivity.this, AddBlackListActivity.this.getText(R.string.str_import), Toast.LENGTH_LONG).show();
			}
	
			super.onPostExecute(result);
		}
	
	}

}
