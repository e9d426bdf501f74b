/*
 * Shows a list of SMS entries and lets the user tick senders to add to the black list, then
 * returns to the black list tab of BlockListTabActivity. onCreate wires the buttons and list, and
 * initListView starts importTask. That task loads myList in the background and, when it finishes,
 * wraps it in a BlackListAddFromSmsAdapter. Row clicks and the select-all and deselect-all menu
 * change each SystemSMS's selected flag and keep selecCount in step. The add button runs AddTask
 * over the ticked rows, and onPause flags both tasks to cancel. myList, myDialog and selecCount
 * are shared by the UI thread and the tasks.
 */
package com.torteren.privacy.ui.activity.block.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.R;
import com.torteren.privacy.database.ContactManager;
import com.torteren.privacy.database.SystemManager;
import com.torteren.privacy.database.util.CallLogUtil;
import com.torteren.privacy.database.util.SmsUtil;
import com.torteren.privacy.model.Contact;
import com.torteren.privacy.model.SystemSMS;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.BlockType;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;

import java.util.ArrayList;
import java.util.List;

public class BlackListAddFromSmsActivity extends Activity {
	private static final String TAG = BlackListAddFromSmsActivity.class.getSimpleName();
	private ListView mSmsListView;
	private ProgressDialog myDialog;
	/**
	 * Counts the ticked rows that are not already in the black list or private space. The add
	 * button refuses to start when this is zero, and clicks, the menu and a cancelled add keep it
	 * current.
	 */
	private int selecCount = 0;
	/**
	 * Starts empty, so the menu loops do nothing before loading ends. importTask replaces the
	 * whole list, and AddTask reads the ticked entries from it.
	 */
	private List<SystemSMS> myList = new ArrayList<SystemSMS>();
	/**
	 * Both task handles are kept so that a second start is skipped while one is running, and so
	 * that onPause can flag them.
	 */
	private importTask mImportTask = null;
	private AddTask mAddTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 调用父类的onCreat方法来还原Activity原来的状态 */
		super.onCreate(savedInstanceState);
		/** 加载指定的Layout文件作为显示给用户的Activity内容 */
		setContentView(R.layout.privacy_space_addfrom_sms);
		// 初始化ListView及其相关数据
		initListView();

		// The click listener can be set before any adapter exists, because the list is filled
		// later when importTask finishes.
		hangdingListView();

		handingAddBtn();

		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		/** 中止按钮的单击事件监听 */
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(BlackListAddFromSmsActivity.this, BlockListTabActivity.class);
				// The "tab_index" extra opens the black list tab rather than the default one.
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				BlackListAddFromSmsActivity.this.startActivity(intent);
				BlackListAddFromSmsActivity.this.finish();
			}
		});
	}

	private void handingAddBtn() {
		Button addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With nothing ticked, only a dialog is shown and no task starts.
				if (selecCount == 0) {
					AlertDialog.Builder build = new AlertDialog.Builder(BlackListAddFromSmsActivity.this);
					build.setMessage(getText(R.string.str_choose_number));
					build.setPositiveButton(R.string.str_ok, null);
					build.show();
				} else {
					excuteAddTask();
					// The count restarts from zero because AddTask unticks each row it adds; after
					// a cancelled run, onPostExecute recounts the rows still ticked.
					selecCount = 0;
				}

			}
		});
	}

	private void hangdingListView() {
		/** 为ListView的列表项的单击事件添加监听 */
		mSmsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BlackListAddFromSmsAdapter adapter = (BlackListAddFromSmsAdapter) parent.getAdapter();
				/** 获取用户选中的列表项对应的数据项对象 */
				SystemSMS entity = (SystemSMS) parent.getItemAtPosition(position);
				/** 设置该数据项对象的选择状态 */
				entity.setSelected(!entity.isSelected());
				/** 通知Adapter数据发生变化，该方法不会导致第二次加载ListViwe里面的数据 */
				/** 性能高，推荐使用 */
				adapter.notifyDataSetChanged();
				// Here the flag already holds the new state. Ticking a number found in the black
				// list or private space shows a dialog and undoes the tick, so selecCount changes
				// only for numbers outside both.
				if (entity.isSelected()) {
					// The number is formatted before the lookup, in the same way AddTask formats
					// the number it stores.
					String formattedNumber = FormatPhoneNumberUtils.formatNumber(entity.getAddress());
					final int belong = ContactManager.getInstance().getContactBelongType(formattedNumber);
					switch (belong) {
						case BelongType.BELONG_BLACK_LIST: {
							// 已存在于黑名单中
							AlertDialog.Builder build = new AlertDialog.Builder(BlackListAddFromSmsActivity.this);
							build.setMessage(getText(R.string.str_exist_alert));
							build.setPositiveButton(R.string.str_ok, null);
							build.show();
							entity.setSelected(!entity.isSelected());
						}

						break;
						case BelongType.BELONG_PRIVACY: {
							// 存在于隐私黑名单中
							AlertDialog.Builder buildDlg = new AlertDialog.Builder(BlackListAddFromSmsActivity.this);
							buildDlg.setMessage(getString(R.string.str_add_blacklist_in_private, formattedNumber));
							buildDlg.setPositiveButton(R.string.str_ok, null);
							buildDlg.show();
							entity.setSelected(!entity.isSelected());
						}
						break;
						default:// 未加入黑名单
						{
							LogHelper.e(TAG, "selected" + entity.getName());
							selecCount++;
						}

						break;
					}
				} else {
					// Unticking always decrements, because only rows that were counted can stay
					// ticked.
					selecCount--;
				}
			}
		});
	}

	private void initListView() {
		/** 获取放置所有列表项的ListViwe控件 */
		mSmsListView = (ListView) findViewById(R.id.MyListView);
		// A cache colour hint of 0 makes the hint transparent.
		mSmsListView.setCacheColorHint(0);
		// Loading only starts here; the adapter is attached later, in importTask.onPostExecute.
		excuteImportTask();
	}

	@Override
	protected void onPause() {
		// The tasks are not stopped through AsyncTask.cancel. AddTask checks its own flag between
		// entries, while importTask hands the flag to SystemManager.
		ensureCancelAllTask();
		super.onPause();
	}

	private void ensureCancelAllTask() {
		cancelImportTask();
		cancelAddTask();
	}

	private void cancelImportTask() {
		if (mImportTask != null) {
			mImportTask.setCancel(true);
		}
	}

	private void cancelAddTask() {
		if (mAddTask != null) {
			mAddTask.setCancel(true);
		}
	}

	private void excuteImportTask() {
		// A task still running is left alone and no new one starts.
		if (mImportTask != null && mImportTask.isRunning()) {
			LogHelper.i(TAG, "Last ImportTask is...RUNNING");
		} else {
			mImportTask = new importTask();
			mImportTask.execute();
			LogHelper.i(TAG, "New ImportTask is...START");
		}
	}

	private void excuteAddTask() {
		if (mAddTask != null && mAddTask.isRunning()) {
			LogHelper.i(TAG, "Last AddTask is...RUNNING");
		} else {
			mAddTask = new AddTask();
			mAddTask.execute();
			LogHelper.i(TAG, "New AddTask is...START");
		}
	}

	/** 创建全选/取消全选菜单项 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 and 3 are the cases matched in onOptionsItemSelected.
		menu.add(0, 2, 1, R.string.str_select_all);
		menu.add(0, 3, 1, R.string.str_deselect_all);
		/** 返回true表示允许创建的菜单显示出来,反之将不显示 */
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		BlackListAddFromSmsAdapter adapter = (BlackListAddFromSmsAdapter) mSmsListView.getAdapter();
		switch (item.getItemId()) {

			case 2: // 全选
				// The count is rebuilt from zero as each row is checked.
				selecCount = 0;
				// The list view's items are myList's entries, because the adapter wraps myList.
				for (int i = 0; i < myList.size(); i++) {
					SystemSMS aBlockSMS = (SystemSMS) mSmsListView.getItemAtPosition(i);
					// As with a click, numbers in the black list (1) or the private space (2)
					// stay unselected and uncounted.
					int belong = ContactManager.getInstance().getContactBelongType(
							FormatPhoneNumberUtils.formatNumber(aBlockSMS.getAddress()));
					// For example, a row whose number is in the private space gets selected set to
					// false and is not counted, while every other row is ticked.
					aBlockSMS.setSelected(belong != BelongType.BELONG_BLACK_LIST && belong != BelongType.BELONG_PRIVACY);
					if (aBlockSMS.isSelected()) selecCount++;
				}
				/** 通知Adapter数据发生变化，该方法不会导致第二次加载ListViwe里面的数据 */
				/** 性能高，推荐使用 */
				adapter.notifyDataSetChanged();
				break;
			case 3: // 取消全选
				for (int i = 0; i < myList.size(); i++) {
					SystemSMS aBlockSMS = (SystemSMS) mSmsListView.getItemAtPosition(i);
					aBlockSMS.setSelected(false);
				}
				/** 通知Adapter数据发生变化，该方法不会导致第二次加载ListViwe里面的数据 */
				/** 性能高，推荐使用 */
				adapter.notifyDataSetChanged();
				// The count is reset after every row has been unticked.
				selecCount = 0;
				break;
			default:
				break;
		}
		return false;
	}

	private class AddTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = AddTask.class.getSimpleName();
		/**
		 * These flags are written by the synchronized setters, from the UI thread in onPause and
		 * from the task callbacks.
		 */
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCanceled) {
			this.isCanceled = isCanceled;
		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			setCancel(false);
			// Marking the task as running makes excuteAddTask skip a repeat start.
			setRunning(true);
			// myDialog is shared with importTask, and the most recently started task overwrites
			// it.
			myDialog = new ProgressDialog(BlackListAddFromSmsActivity.this);
			myDialog.setMessage(getText(R.string.str_add));
			// The dialog cannot be cancelled, so the back key does not dismiss it while adding
			// runs.
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Runs on a background thread over the same list objects the adapter shows.
			for (SystemSMS aBlockSMS : myList) {
				// 取出被选中的SMS号码
				if (aBlockSMS.isSelected()) {
					// The flag is checked only before each ticked row, so an add already in
					// progress completes before the loop stops.
					if (this.isCanceled) {
						LogHelper.d(TAG, "isCacneled, interrupt loop.");
						break;
					}
					Contact mBlockContact = new Contact();
					// The name is looked up from the raw address, and the contact stores both the
					// raw and formatted number with BLOCK_ALL blocking.
					String name = SystemManager.getInstance().getNameByAddr(aBlockSMS.getAddress());
					mBlockContact.setName(name);
					mBlockContact.setNumber(aBlockSMS.getAddress());
					mBlockContact.setNumberFormatted(FormatPhoneNumberUtils.formatNumber(aBlockSMS.getAddress()));
					mBlockContact.setBlockType(BlockType.BLOCK_ALL);
					// The add call follows: existing SMS for the raw number and call log entries
					// for the formatted number are also copied into the black list records.
					mBlockContact.setBelong(BelongType.BELONG_BLACK_LIST);
					// 添加联系人到黑名单列表
					ContactManager.getInstance().addBlackListContact(mBlockContact);
					// 添加 短信到黑名单列表
					SmsUtil.getInstance().addSystemSmsToBlackListSms(mBlockContact.getNumber());
					//添加通话记录到黑名单列表
					CallLogUtil.getInstance().addSystemCallLogToBlackListCallLog(mBlockContact.getNumberFormatted());
					// Unticked once added, so a cancelled run leaves ticked only the rows still to add.
					aBlockSMS.setSelected(false);
				}

			}
			// This is true even when the loop stopped early; onPostExecute tells the two apart by
			// the cancel flag.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// An IllegalArgumentException thrown by dismiss is logged and does not end the
			// callback.
			try {
				if (myDialog != null) {
					myDialog.dismiss();
				} else {
					LogHelper.d(TAG, "myDialog is null");
				}
			} catch (IllegalArgumentException e) {
				LogHelper.e(TAG, e.toString());
			}
			if (isCanceled) {
				// A run stopped by onPause stays on this list, with the rows not yet added still
				// ticked and counted.
				for (SystemSMS aBlockSMS : myList) {
					if (aBlockSMS.isSelected()) selecCount++;
				}
				((BlackListAddFromSmsAdapter) mSmsListView.getAdapter()).notifyDataSetChanged();
			} else {
				// 界面刷新 -----------》
				Intent intent = new Intent();
				intent.setClass(BlackListAddFromSmsActivity.this, BlockListTabActivity.class);
				intent.putExtra("tab_index", BlockListTabActivity.INDEX_BLACK_LIST);
				BlackListAddFromSmsActivity.this.startActivity(intent);
				BlackListAddFromSmsActivity.this.finish();
				// <---------- 界面刷新
				Toast.makeText(BlackListAddFromSmsActivity.this, getText(R.string.str_import), Toast.LENGTH_LONG).show();
			}
			// Clearing both flags lets excuteAddTask start a new task.
			setCancel(false);
			setRunning(false);
			super.onPostExecute(result);
		}

	}

	private class importTask extends AsyncTask<Integer, String, Boolean> {

		private final String TAG = importTask.class.getSimpleName();
		private boolean isCanceled = false;
		private boolean isRunning = false;

		public synchronized void setCancel(boolean isCanceled) {
			this.isCanceled = isCanceled;
			// The value is also passed to SystemManager's query-cancel flag; doInBackground does
			// not check isCanceled itself.
			SystemManager.getInstance().setCancelQueryAllSMS(isCanceled);
		}

		public synchronized void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}

		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		protected void onPreExecute() {
			// This also clears the SystemManager flag, so a cancel from an earlier onPause does
			// not carry over into the new query.
			setCancel(false);
			setRunning(true);
			myDialog = new ProgressDialog(BlackListAddFromSmsActivity.this);
			myDialog.setMessage(getText(R.string.str_loading));
			myDialog.setCancelable(false);
			myDialog.setCancelable(false);
			myDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The field is replaced on the background thread, and the UI only sees the new list
			// once onPostExecute builds the adapter.
			myList = SystemManager.getInstance().getSysSmsThread();
			LogHelper.e(TAG, "myList SIZE =" + myList.size());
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
			setCancel(false);
			setRunning(false);
			// The adapter is built from the loaded list even when the task was flagged cancelled.
			mSmsListView.setAdapter(new BlackListAddFromSmsAdapter(BlackListAddFromSmsActivity.this, myList));
			super.onPostExecute(result);
		}

	}

}
