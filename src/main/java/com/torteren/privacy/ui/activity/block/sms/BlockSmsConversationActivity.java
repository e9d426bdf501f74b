/*
 * Shows one conversation with a blocked number and lets the user reply, add the number to the
 * black list, delete the thread, restore it to the system inbox or call the number. The peer comes
 * from one of three intent extras: an IntactSMS, a CallLog or a Contact. Every lookup checks them
 * in that order, so the first non-null one decides the number, the formatted number and the
 * thread. onCreate resolves the peer and its thread, marks the thread read, loads its messages
 * with importTask and registers a receiver for incoming messages. The menu runs DeleteTask or
 * RestoreTask on the shared threadId. Sending splits the text with SmsManager, and sendReceiver
 * stores and shows outSms once the sent report says it succeeded.
 */
package com.torteren.privacy.ui.activity.block.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.database.SmsThreadManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.observer.SMSObserver;
import com.torteren.privacy.database.util.IntactSMS;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.contact.AddBlackListActivity;
import com.torteren.privacy.ui.view.BlockSmsConversationListView;

import java.util.ArrayList;
import java.util.List;

public class BlockSmsConversationActivity extends Activity{
	private final static String TAG = BlockSmsConversationActivity.class.getSimpleName();
	
	/**
	 * Extra key for the IntactSMS peer; initContentView reads it together with PASS_BLOCKCALLLOG
	 * and the literal "keyBlockContact", the same key hangdingAddBlackListBtn writes when it opens
	 * AddBlackListActivity.
	 */
	private static final String ABLOCKSMS = "aBlockSMS"; 
	/**
	 * Type written into outSms before sendReceiver hands it to SmsUtil.addSendSmsToBlackListSms.
	 */
	private static final int TYPE_SEND = 2;
	private static final String PASS_BLOCKCALLLOG = "myBlockCalllog";
	
	/**
	 * The three peer sources; at most one is expected, and aBlockSMS wins over myBlockCalllog,
	 * which wins over mSelectBlockContact.
	 */
	private IntactSMS aBlockSMS;
	private BlockSmsConversationListView mBlockSmsConversationListView;
	private EditText mContentEditor;
	private Button mBtnSend;
	private Button addButton;
	private String name;
	private String address;
	private CallLog myBlockCalllog;
	private Contact mSelectBlockContact;
	private ProgressDialog myDialog;
	
	/**
	 * Filled by importTask on a background thread; its size gates the DELETE and RESTORE menu
	 * items, so both do nothing until the import has returned messages.
	 */
	List<IntactSMS> smsList = new ArrayList<IntactSMS>();
	/**
	 * One reused object for the message being sent: each sendSMS call overwrites its fields, and
	 * sendReceiver reads it when the sent report arrives.
	 */
	private IntactSMS outSms = new IntactSMS();
	private sendReceiver receiver = new sendReceiver();
	/**
	 * Shared by every sendSMS call, which adds the send action to it before registering receiver.
	 */
	private IntentFilter filter = new IntentFilter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_sms_conversation);
		
		// Must run first: it binds addButton, mBtnSend and the list view that the later steps and
		// importTask use.
		initContentView();
		initListView();
		hangdingAddBlackListBtn();
		handingSendBtn();
		registerSendResultReceiver();
	}
	
	@Override
	protected void onDestroy() {
		unregisterSendResultReceiver();
		super.onDestroy();
	}

	private void initListView() {
		excuteImportTask();
	}

	/**
	 * Stays 0 when no extra is present; setBlackListSMSRead, DeleteTask and RestoreTask all act on
	 * this value.
	 */
	private long threadId = 0;

	private void initContentView() {

		aBlockSMS = (IntactSMS) getIntent().getSerializableExtra(ABLOCKSMS);
		myBlockCalllog = (CallLog) getIntent().getSerializableExtra(
				PASS_BLOCKCALLLOG);
		mSelectBlockContact = (Contact) getIntent().getSerializableExtra(
				"keyBlockContact");
		// The thread comes from the message itself; for a call log or contact it is looked up by
		// formatted number instead.
		if (aBlockSMS != null) {
			threadId = aBlockSMS.getThreadId();
			name = ContactManager.getInstance()
					.getContactNameByFormattedNumber(
							aBlockSMS.getFormattedNumber());
		} else if (myBlockCalllog != null) {
			threadId = SmsThreadManager.getInstance()
					.getThreadIdByFormattedNumber(
							myBlockCalllog.getNumberFormatted());
			name = ContactManager.getInstance()
					.getContactNameByFormattedNumber(
							myBlockCalllog.getNumberFormatted());
		} else if (mSelectBlockContact != null) {
			threadId = SmsThreadManager.getInstance()
					.getThreadIdByFormattedNumber(
							mSelectBlockContact.getNumberFormatted());
			name = ContactManager.getInstance()
					.getContactNameByFormattedNumber(
							mSelectBlockContact.getNumberFormatted());
		}

		// Marks the thread read before its messages are shown.
		SMSManager.getInstance().setBlackListSMSRead(threadId);

		addButton = (Button) findViewById(R.id.add_black_list);
		mBtnSend = (Button) findViewById(R.id.btn_send);

		TextView text = (TextView) findViewById(R.id.name);
		text.setText(name);
		mBlockSmsConversationListView = (BlockSmsConversationListView) findViewById(R.id.conversation_list);
		mContentEditor = (EditText) findViewById(R.id.content_editor);

		mContentEditor.addTextChangedListener(mTextWatcher);
		// Setting empty text fires afterTextChanged with length 0, which disables the send button
		// until something is typed.
		mContentEditor.setText("");

	}

	private void handingSendBtn() {
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String smsContent = mContentEditor.getText().toString();
				// Empty text is ignored, and if none of the three peers is set nothing is sent.
				if (!TextUtils.isEmpty(smsContent)) {
					if (null != aBlockSMS) {
						LogHelper.d(TAG, "send msg to:"
								+ aBlockSMS.getAddress());
						sendSMS(aBlockSMS.getAddress(), smsContent);
					} else if (null != myBlockCalllog) {
						LogHelper.d(TAG, "send msg to:"
								+ myBlockCalllog.getNumber());
						sendSMS(myBlockCalllog.getNumber(), smsContent);
					} else if (null != mSelectBlockContact) {
						LogHelper.d(TAG, "send msg to:"
								+ mSelectBlockContact.getNumber());
						sendSMS(mSelectBlockContact.getNumber(), smsContent);
					}
				}
			}
		});

	}

	/**
	 * Splits the text into parts with divideMessage and sends each one. For a text that needs
	 * three parts: outSms gets the full text three times, receiver is registered once for part 0,
	 * and each part gets its own sendTextMessage call with a sent PendingIntent.
	 */
	public void sendSMS(String phonenumber, String smsContent) {
		SmsManager smsManager = SmsManager.getDefault();
		// 对于短信内容大于普通短信的情况实现分割发送
		List<String> messageList = smsManager.divideMessage(smsContent);
		for (int i = 0; i < messageList.size(); i++) {
			String msg = messageList.get(i);

			// 封装短信对象: the whole text, shown and stored once on the first sent report
			outSms.setAddress(phonenumber);
			outSms.setBody(smsContent);
			outSms.setDate(System.currentTimeMillis());
			outSms.setType(TYPE_SEND);
			if (!outSms.isRead()) {
				outSms.setRead(true);
			}

			String action = "com.pocketdigi";

			filter.addAction(action);

			// Once per message, with its first part: the first sent report unregisters it.
			if (i == 0) {
				this.registerReceiver(receiver, filter);
			}

			Intent intent = new Intent(action);

			// Request code 0, the same action and flags 0 give every part an equal PendingIntent,
			// so the sent reports do not say which part they belong to.
			PendingIntent pi = PendingIntent.getBroadcast(BlockSmsConversationActivity.this, 
					0,
					intent, 
					0);
			smsManager.sendTextMessage(phonenumber, null, msg, pi, null);
			// Stays disabled until sendReceiver gets a sent report, which re-enables it on success
			// and on failure alike.
			mBtnSend.setEnabled(false);
			Toast.makeText(this, getString(R.string.toast_sending_sms),
					Toast.LENGTH_LONG).show();
			LogHelper.d(TAG, "************2");
		}

		// Hides the keyboard once every part has been handed to SmsManager.
		closeSoftKeyboard();
	}

	private void closeSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContentEditor.getWindowToken(), 0);
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Keeps the send button enabled only while the editor holds text.
			if (s.length() > 0) {
				mBtnSend.setEnabled(true);
			} else {
				mBtnSend.setEnabled(false);
			}
		}
	};

	/**
	 * Kept so the excute methods can refuse to start a second run while one is running, and so
	 * onPause can set their cancel flags.
	 */
	private importTask mImportTask = null;
	private DeleteTask mDeleteTask = null;
	private RestoreTask mRestoreTask = null;

	@Override
	protected void onPause() {
		ensureCancelAllTask();
		super.onPause();
	}

	/**
	 * Sets the cancel flag on each task; doInBackground only logs when it sees that flag and still
	 * runs its work to the end.
	 */
	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelDeleteTask();
		cancelRestoreTask();
	}

	private void cancelImportTask() {
		if (mImportTask != null) {
			mImportTask.setCancel(true);
		}
	}

	private void cancelDeleteTask() {
		if (mDeleteTask != null) {
			mDeleteTask.setCancel(true);
		}
	}

	private void cancelRestoreTask() {
		if (mRestoreTask != null) {
			mRestoreTask.setCancel(true);
		}
	}

	private void excuteImportTask() {
		// An AsyncTask can run only once, so a finished task is replaced with a new instance
		// rather than run again.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}

	private void excutemDeleteTask() {
		if (mDeleteTask != null && mDeleteTask.isRunning()) {
			LogHelper.i(TAG, "Last DeleteTask is...RUNNING");
		} else {
			mDeleteTask = new DeleteTask();
			mDeleteTask.execute();
			LogHelper.i(TAG, "New DeleteTask is...START");
		}
	}

	private void excuteRestoreTask() {
		if (mRestoreTask != null && mRestoreTask.isRunning()) {
			LogHelper.i(TAG, "Last RestoreTask is...RUNNING");
		} else {
			mRestoreTask = new RestoreTask();
			mRestoreTask.execute();
			LogHelper.i(TAG, "New RestoreTask is...START");
		}
	}

	private void hangdingAddBlackListBtn() {
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlockSmsConversationActivity.this,
						AddBlackListActivity.class);

				// Raw number goes on the new Contact; the formatted number decides which list the
				// contact is already in.
				String number = getPhoneNumber();
				String numberFormatted = getFormattedPhoneNumber();

				int belong = ContactManager.getInstance()
						.getContactBelongType(numberFormatted);
				switch (belong) {
				// A number already on the black list only gets a toast naming its formatted
				// number.
				case BelongType.BELONG_BLACK_LIST: // already in the black list
					Toast.makeText(
							BlockSmsConversationActivity.this,
							getString(R.string.str_already_exist,
									numberFormatted), Toast.LENGTH_SHORT)
							.show();
					break;
				case BelongType.BELONG_PRIVACY: // in private space
					LogHelper
							.d(TAG, "[hangdingAddBlackListBtn] contact is in private space...");
					break;
				// Any other number opens AddBlackListActivity with a Contact already set to the
				// black list and to BLOCK_ALL.
				default:
					Contact contact = new Contact();
					contact.setNumber(number);
					contact.setNumberFormatted(numberFormatted);
					contact.setBelong(BelongType.BELONG_BLACK_LIST);
					contact.setBlockType(BlockType.BLOCK_ALL);
					intent.putExtra("keyBlockContact",
							contact);
					startActivity(intent);
					break;
				}
			}
		});

	}

	/**
	 * Menu item ids, matched in onOptionsItemSelected; they share numbers with unrelated constants
	 * but are only compared with MenuItem ids.
	 */
	private static final int DELETE = 2;
	private static final int RESTORE = 3;
	private static final int CALL = 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DELETE, 1, R.string.str_menu_item_del);
		menu.add(0, RESTORE, 2, R.string.str_restore_to_phone);
		menu.add(0, CALL, 3, R.string.str_menu_item_call);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		// While importTask has not returned messages the count is 0, and DELETE and RESTORE show
		// no dialog.
		int count = smsList == null ? 0 : smsList.size();
		switch (item.getItemId()) {
		case DELETE:
			if (count > 0) {
				build.setTitle(R.string.str_menu_item_del);
				build.setMessage(getText(R.string.str_delete_all_messages));
				// The task runs only after the user confirms; the negative button just closes the
				// dialog.
				build.setPositiveButton(R.string.str_menu_item_del,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								excutemDeleteTask();
							}

						});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
			}
			break;
		case RESTORE:
			if (count > 0) {
				address = getPhoneNumber();
				build.setTitle(R.string.str_restore_to_phone);
				build.setMessage(getText(R.string.str_resto_all_sms));
				build.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								excuteRestoreTask();
							}
						});
				build.setNegativeButton(R.string.str_cancel, null);
				build.show();
			}
			break;
		// Dials the raw number, not the formatted one, with ACTION_CALL.
		case CALL: {
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + getPhoneNumber()));
			startActivity(intent);

			break;
		}
		}

		// Returns false for every item, including the ones it handled.
		return false;
	}

	/**
	 * Shows a non-cancelable progress dialog, loads the thread's messages by formatted number into
	 * smsList in the background, then adds each one to the list view and scrolls to the end.
	 */
	private class importTask extends AsyncTask<Void, Void, Boolean> {
		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean cancel) {
			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {
			isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			this.setCancel(false);
			this.setRunning(true);

			myDialog = new ProgressDialog(BlockSmsConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... paramsation) {
			if (this.isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			String formattedNumber = getFormattedPhoneNumber();
			// Written on the background thread; onPostExecute reads it on the main thread after
			// doInBackground returns.
			smsList = IntactSMS.getInstance().getThreadSms(formattedNumber);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dismiss can throw IllegalArgumentException when the dialog's window is gone, so that
			// case is logged instead of ending the callback.
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			this.setCancel(false);
			this.setRunning(false);
			// A null result from getThreadSms leaves the list empty, but the view still scrolls to
			// the end.
			if (smsList != null) {
				for (IntactSMS blockSMS : smsList) {
					LogHelper.d(TAG, blockSMS.getBody());
					mBlockSmsConversationListView.addConversation(blockSMS);
				}
			}
			mBlockSmsConversationListView.scrollToTheEnd();
		}
	}

	/**
	 * Deletes every stored message in threadId in the background, then empties the list view; the
	 * progress dialog shares the activity's myDialog field with importTask.
	 */
	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = DeleteTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean cancel) {
			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {
			isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			this.setCancel(false);
			this.setRunning(true);
			myDialog = new ProgressDialog(BlockSmsConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_delete));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (this.isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}
			IntactSMS.getInstance().deleteSmsByThreadId(threadId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			this.setCancel(false);
			this.setRunning(false);
			mBlockSmsConversationListView.clearAllConversation();
			super.onPostExecute(result);
		}
	}

	/**
	 * Copies the thread's black-list messages into the system SMS store, then deletes them by
	 * threadId; reversing these steps would lose the messages before they are copied.
	 */
	private class RestoreTask extends AsyncTask<Integer, String, Boolean> {
		private final String TAG = RestoreTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;
		/**
		 * Own dialog field, so this task dismisses its own dialog and leaves the activity's
		 * myDialog alone.
		 */
		ProgressDialog myDialog;

		public synchronized void setCancel(boolean cancel) {
			isCanceled = cancel;
		}

		public synchronized void setRunning(boolean running) {
			isRunning = running;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			this.setCancel(false);
			this.setRunning(true);

			myDialog = new ProgressDialog(BlockSmsConversationActivity.this);
			myDialog.setMessage(getText(R.string.str_restore));
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (this.isCanceled) {
				LogHelper.d(TAG, "isCacneled, interrupt loop.");
			}

			String formattedNumber = getFormattedPhoneNumber();
			SmsUtil.getInstance()
					.restoreBlackListSmsToSystemSms(formattedNumber);
			IntactSMS.getInstance().deleteSmsByThreadId(threadId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			this.setCancel(false);
			this.setRunning(false);
			mBlockSmsConversationListView.clearAllConversation();
			super.onPostExecute(result);
		}
	}

	class sendReceiver extends BroadcastReceiver {// 自定义一个发送广播接受者，用于广播接受者的初始化
		@Override
		public void onReceive(Context context, Intent intent) {
			// On success the full outSms is shown, scrolled to and saved once, the editor is
			// cleared, and the receiver removes itself.
			if (getResultCode() == RESULT_OK) {// 判断短信是否发送成功
				mBlockSmsConversationListView.addConversation(outSms);
				mBlockSmsConversationListView.scrollToTheEnd();
				// 保存到数据库
				SmsUtil.getInstance().addSendSmsToBlackListSms(outSms);
				mContentEditor.setText("");
				Toast.makeText(context,
						getString(R.string.str_send_sms_success),
						Toast.LENGTH_LONG).show();
				System.out.println("发送成功");
				// 删除广播实例
				BlockSmsConversationActivity.this.unregisterReceiver(receiver);
			} else {
				// On failure the receiver stays registered and the typed text stays in the editor
				// for another try.
				System.out.println("发送失败");
				Toast.makeText(context,
						getString(R.string.str_send_sms_error),
						Toast.LENGTH_LONG).show();
			}
			mBtnSend.setEnabled(true);
		}
	}

	/**
	 * Handles incoming-message broadcasts: looks the message up by the SMSId extra and appends it
	 * only when its formatted number matches this conversation's.
	 */
	private final BroadcastReceiver mSendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.privacy.SMS_RECEIVE_RESULT".equals(action)) {
				// A missing extra gives id 0.
				int smsId = intent.getIntExtra("SMSId", 0);
				IntactSMS sms = IntactSMS.getInstance().getSmsById(smsId);
				// A message from another number belongs to another conversation.
				if (!sms.getFormattedNumber().equals(getFormattedPhoneNumber())) {
					return;
				}
				mBlockSmsConversationListView.addConversation(sms);
				if (!sms.isRead()) {
					// Only the in-memory object is marked read here.
					sms.setRead(true);
				}
				mBlockSmsConversationListView.scrollToTheEnd();
			}
		}
	};

	/**
	 * Registered in onCreate and removed in onDestroy, so it receives broadcasts for the
	 * activity's whole lifetime.
	 */
	private void registerSendResultReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.privacy.SMS_SEND_RESULT");
		filter.addAction("com.privacy.SMS_RECEIVE_RESULT");
		registerReceiver(mSendResultReceiver, filter);
	}

	private void unregisterSendResultReceiver() {
		unregisterReceiver(mSendResultReceiver);
	}

	/**
	 * Same priority as everywhere else: message, then call log, then contact; null when none was
	 * passed.
	 */
	private String getFormattedPhoneNumber() {
		String numberFormatted = null;
		if (null != aBlockSMS) {
			numberFormatted = aBlockSMS.getFormattedNumber();
		} else if (null != myBlockCalllog) {
			numberFormatted = myBlockCalllog.getNumberFormatted();
		} else if (null != mSelectBlockContact) {
			numberFormatted = mSelectBlockContact.getNumberFormatted();
		}
		return numberFormatted;
	}

	/**
	 * Raw number counterpart of getFormattedPhoneNumber, used for sending, calling and new
	 * black-list contacts.
	 */
	private String getPhoneNumber() {
		String number = null;
		if (null != aBlockSMS) {
			number = aBlockSMS.getAddress();
		} else if (null != myBlockCalllog) {
			number = myBlockCalllog.getNumber();
		} else if (null != mSelectBlockContact) {
			number = mSelectBlockContact.getNumber();
		}
		return number;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String number = null;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String draftSMS = mContentEditor.getText().toString();
			if (draftSMS != null) {
				// Text that is only spaces is not saved.
				draftSMS = draftSMS.trim();
				if (!TextUtils.isEmpty(draftSMS)) {
					number = getFormattedPhoneNumber();
					// The SMS observer is stopped while the draft is written and started again
					// afterwards, so it is not watching during this insert.
					SMSObserver.stopWatching();
					SystemManager.getInstance().insertSMSToDraft(number,
							draftSMS);
					SMSObserver.startWatching();
				}
			}

			break;
		}

		// The key is always passed on, so back still closes the activity after the draft is saved.
		return super.onKeyDown(keyCode, event);
	}
}
