/*
 * Lists the SMS blocking keywords and lets the user add one, edit one, delete one or delete all of
 * them, through dialogs, the options menu and the context menu. Each change runs in an AsyncTask
 * that writes through the ContentResolver at BlockSMSKeyword.CONTENT_URI on a background thread.
 * Add, update and the first load then re-query every keyword into keySmsList and bind a fresh
 * adapter in onPostExecute, while the delete tasks trim the bound adapter instead. The context
 * menu records the pressed keyword in blockSMSKeyword, which DeleteTask later removes from the
 * list.
 */
package com.torteren.privacy.ui.activity.block.sms.keyword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.R;
import com.torteren.privacy.model.BlockSMSKeyword;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KeyWordSetActivity extends Activity {
	public static final String TAG = KeyWordSetActivity.class.getSimpleName();

	private ListView lv = null;

	private KeyWordSetAdapter adapter;
	private BlockSMSKeyword blockSMSKeyword;
	private BlockSMSKeyword updateBlockSMSKeyword;

	/**
	 * Shared between threads: background tasks replace it with a fresh query result, and
	 * onPostExecute binds it to the list on the UI thread.
	 */
	private List<BlockSMSKeyword> keySmsList = new ArrayList<BlockSMSKeyword>();

	/**
	 * Menu.FIRST is 1, so the ids are 1, 3, 10 and 11. Add_ID and DEL_ALL_ID go to the options
	 * menu, EDIT and DELETE to the context menu, and the handlers switch on these values.
	 */
	private static final int Add_ID = Menu.FIRST;
	private static final int DEL_ALL_ID = Menu.FIRST + 2;
	private static final int EDIT = Menu.FIRST + 9;
	private static final int DELETE = Menu.FIRST + 10;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keyword_set_list);
		// initListView looks up lv itself before starting the load, so importTask's onPostExecute
		// has a list to fill.
		initListView();
		hangdingAddLayout();

		lv = (ListView) findViewById(R.id.KeyWordListView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Tapping a row opens an edit dialog filled with the row's current text, with the
				// cursor placed at its end.
				final BlockSMSKeyword blockSMSKeyword = (BlockSMSKeyword) adapterView
						.getItemAtPosition(position);

				LogHelper.d("ListView Click", "ok");
				TextView tv = (TextView) view.findViewById(R.id.name);
				LogHelper.d((String) tv.getText(), "yes");

				AlertDialog.Builder alert = new AlertDialog.Builder(
						KeyWordSetActivity.this);
				final EditText input = new EditText(KeyWordSetActivity.this);
				input.setText(tv.getText());
				alert.setTitle(R.string.title_keyword);
				alert.setView(input);
				input.setSelection(input.length());

				alert.setPositiveButton(R.string.str_save,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								String value = input.getText().toString().trim();
								// Blank or space-only text keeps the dialog on screen. Otherwise
								// the tapped keyword's id is paired with the new text and written
								// by UpdateTask, and the flag is restored so the dialog closes.
								if (TextUtils.isEmpty(value)) {
									keepDialog(dialog);
								} else {
									int id = blockSMSKeyword.getId();
									BlockSMSKeyword updateBlockSMSKeyword = new BlockSMSKeyword();
									updateBlockSMSKeyword.setId(id);
									updateBlockSMSKeyword.setKeyword(value);
									new UpdateTask(updateBlockSMSKeyword)
											.execute();
									distoryDialog(dialog);
								}
							}
						});

				alert.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

				alert.show();
			}
		});

		// Long-pressing a row now opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
	}

	private void hangdingAddLayout() {

		LinearLayout lly = (LinearLayout) findViewById(R.id.add_keyword_linearLayout);
		lly.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				hangdingAdd();
			}

		});
	}

	/**
	 * Opens a dialog for a new keyword; it is reached both from the add row and from the Add_ID
	 * menu item.
	 */
	protected void hangdingAdd() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		alert.setTitle(getText(R.string.str_key_set));
		alert.setView(input);
		alert.setPositiveButton(R.string.str_save,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString().trim();
						if (TextUtils.isEmpty(value)) {
							keepDialog(dialog);
						} else {
							new AddTask(value).execute();
							distoryDialog(dialog);
						}
					}
				});

		alert.setNegativeButton(R.string.str_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Restoring the flag first lets cancel close a dialog that an earlier
						// empty save marked as hidden.
						distoryDialog(dialog);
						dialog.cancel();
					}
				});

		alert.show();
	}

	// Sets the dialog's private "mShowing" flag so a button click leaves it open
	private void keepDialog(DialogInterface dialog) {
		// The field is looked up on the superclass of the dialog's runtime class. If that lookup
		// or the write throws, the exception is printed and the dialog closes as usual.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Restores the dialog's private "mShowing" flag so it can be dismissed again
	private void distoryDialog(DialogInterface dialog) {
		// It runs before the dismiss that follows a button click, so that dismiss sees the dialog
		// as showing and closes it.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListView() {
		lv = (ListView) findViewById(R.id.KeyWordListView);
		// A cache colour hint of 0 is transparent, so the list background shows through while
		// scrolling.
		lv.setCacheColorHint(0);
		new importTask().execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// A new adapter over keySmsList is used only to read the item at the pressed position and
		// is never bound to the list. The item is kept in blockSMSKeyword for
		// onContextItemSelected and DeleteTask.
		adapter = new KeyWordSetAdapter(this, keySmsList);
		this.blockSMSKeyword = adapter.getItem(info.position);
		menu.setHeaderTitle(blockSMSKeyword.getKeyword());
		menu.add(0, EDIT, 0, R.string.str_menu_item_edit);
		menu.add(0, DELETE, 0, R.string.str_menu_item_del);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		adapter = new KeyWordSetAdapter(this, keySmsList);
		// The pressed item is read again from keySmsList at the position in the menu info, which
		// overwrites blockSMSKeyword.
		this.blockSMSKeyword = adapter.getItem(info.position);

		LogHelper.e("11111111", "id=" + blockSMSKeyword.getId());

		switch (item.getItemId()) {
		case EDIT:

			LogHelper.d("Menu Edit", "yes");
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText input = new EditText(this);
			input.setText(blockSMSKeyword.getKeyword());
			alert.setTitle(R.string.title_keyword);
			alert.setView(input);
			alert.setPositiveButton(R.string.str_save,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString().trim();
							// The update keeps the id of the pressed keyword and replaces only its
							// text with the trimmed input.
							BlockSMSKeyword updateBlockSMSKeyword = new BlockSMSKeyword();
							updateBlockSMSKeyword
									.setId(blockSMSKeyword.getId());
							updateBlockSMSKeyword.setKeyword(value);
							new UpdateTask(updateBlockSMSKeyword).execute();
						}
					});

			alert.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			alert.show();
			break;

		case DELETE:
			// The row is deleted by id in the background, and DeleteTask then drops
			// blockSMSKeyword from the bound adapter.
			new DeleteTask(blockSMSKeyword.getId()).execute();
			break;

		}

		// Returning true marks every context item as handled here.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, Add_ID, 0, R.string.str_menu_item_add);
		menu.add(0, DEL_ALL_ID, 0, R.string.str_menu_item_delall);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only Add_ID and DEL_ALL_ID are handled here; any other item goes to the superclass.
		switch (item.getItemId()) {

		case Add_ID:
			hangdingAdd();
			break;

		case DEL_ALL_ID:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.str_menu_item_del);
			build.setMessage(getText(R.string.str_delall_keysms));
			// Deleting all keywords runs only after the user confirms. The negative button has no
			// listener and just closes the dialog.
			build.setPositiveButton(getText(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							new DeleteAllTask().execute();
						}

					});

			build.setNegativeButton(getText(android.R.string.cancel), null);
			build.show();
			break;

		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

	private class importTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			// This runs off the UI thread, and the list view is touched only in onPostExecute.
			keySmsList = BlockSMSKeyword.queryAll(KeyWordSetActivity.this);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			lv.setAdapter(new KeyWordSetAdapter(KeyWordSetActivity.this,
					keySmsList));

			super.onPostExecute(result);
		}
	}

	private class AddTask extends AsyncTask<Integer, String, Boolean> {
		private boolean flag = false;
		private String mKeyword = null;

		public AddTask(String keyword) {
			mKeyword = keyword;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The insert counts as successful when the resolver returns a non-null row Uri; id 0
			// is passed for the new keyword. The list is re-queried even when the insert fails but
			// is bound only on success, and a failure shows a toast instead.
			flag = getContentResolver().insert(BlockSMSKeyword.CONTENT_URI,
					BlockSMSKeyword.buildContentValues(new BlockSMSKeyword(0, mKeyword))) != null;
			keySmsList = BlockSMSKeyword.queryAll(KeyWordSetActivity.this);
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			adapter = (KeyWordSetAdapter) lv.getAdapter();
			if (flag) {
				lv.setAdapter(new KeyWordSetAdapter(KeyWordSetActivity.this,
						keySmsList));
			} else {
				Toast.makeText(KeyWordSetActivity.this,
						getText(R.string.str_add_keysms).toString(),
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	private class UpdateTask extends AsyncTask<Integer, String, Boolean> {
		private BlockSMSKeyword updateBlockSMSKeyword;

		public UpdateTask(BlockSMSKeyword keyword) {
			updateBlockSMSKeyword = keyword;
		}

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			// Matches the single row whose id column equals the keyword's id. The returned row
			// count is not checked, so the task always reports true.
			getContentResolver().update(BlockSMSKeyword.CONTENT_URI,
					BlockSMSKeyword.buildContentValues(updateBlockSMSKeyword), BlockSMSKeyword.Columns.ID + " = ?",
					new String[] { String.valueOf(updateBlockSMSKeyword.getId()) });
			keySmsList = BlockSMSKeyword.queryAll(KeyWordSetActivity.this);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			lv.setAdapter(new KeyWordSetAdapter(KeyWordSetActivity.this,
					keySmsList));
			super.onPostExecute(result);
		}
	}

	private class DeleteTask extends AsyncTask<Integer, String, Boolean> {
		private int id;

		public DeleteTask(int keywordId) {
			id = keywordId;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Deletes by the id captured at construction, while onPostExecute removes
			// blockSMSKeyword from the adapter; both come from the same pressed item.
			getContentResolver().delete(BlockSMSKeyword.CONTENT_URI, BlockSMSKeyword.Columns.ID + " = ?",
					new String[] { String.valueOf(id) });
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			adapter = (KeyWordSetAdapter) lv.getAdapter();
			adapter.removeByid(blockSMSKeyword);

			super.onPostExecute(result);
		}
	}

	private class DeleteAllTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// No selection is passed, so the provider is asked to delete every keyword row. The
			// adapter is then cleared rather than re-queried.
			getContentResolver().delete(BlockSMSKeyword.CONTENT_URI, null, null);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			adapter = (KeyWordSetAdapter) lv.getAdapter();
			adapter.removeAll();

			super.onPostExecute(result);
		}
	}
}
