/*
 * Home screen of the app: shows a five-row menu with blocked-call and blocked-SMS unread counts,
 * the last backup time, the eraser entry and the private-space name. Each row opens its own
 * screen. Row order is fixed by getData and matched by the position constants in the click
 * handler. A touch listener recolors each row's date text while it is pressed, and two help
 * overlay pages are shown or hidden through showHelp. The back key steps back through those
 * overlays and otherwise needs a second press within five seconds to close. An analytics session
 * starts in onCreate and stops in onDestroy.
 */
package com.torteren.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.telnotra.util.GlobleDataUtils;
import com.telnotra.util.LogHelper;
import com.telnotra.util.RatingUtil;
import com.telnotra.util.ShareUtil;
import com.telnotra.util.SharedPreferencesUtils;
import com.torteren.privacy.business.backup.BackupManager;
import com.torteren.privacy.database.CallLogManager;
import com.torteren.privacy.database.SMSManager;
import com.torteren.privacy.service.SentSMSMonitorService;
import com.torteren.privacy.ui.activity.backup.BackupActivity;
import com.torteren.privacy.ui.activity.block.BlockListTabActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceActivity;
import com.torteren.privacy.ui.activity.password.PrivacySpaceSecondEnterActivity;
import com.torteren.privacy.ui.activity.scan.ScanHomeActivity;
import com.torteren.privacy.ui.activity.systemeraser.PrivacyEraserTabActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivacyManagerActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = PrivacyManagerActivity.class
			.getSimpleName();

	/**
	 * Request code used only when opening the backup screen.
	 */
	private static final int REQUEST_CODE_CREATE_NEW_PATTERN = 20;
	/**
	 * Row positions; they must match the order in which getData adds its five maps, or taps open
	 * the wrong screen.
	 */
	private static final int BLOCK_CALL = 0;
	private static final int BLOCK_SMS = 1;
	private static final int BACKUP = 2;
	private static final int PRIVACY_ERASER = 3;
	private static final int PRIVACY_SPACE = 4;

	// menu index
	private static final int INDEX_SHARE = Menu.FIRST + 10;
	/**
	 * Menu item ids, offset from Menu.FIRST.
	 */
	private static final int INDEX_RATING = Menu.FIRST + 11;
	private static final int INDEX_HELP = Menu.FIRST + 12;
	
	// help pages
	private static final int HELP_INDEX = 1;
	/**
	 * Help page indexes for showHelp; 0 hides both pages.
	 */
	private static final int HELP_PAGE2 = 2;

	/**
	 * The back-press gap in milliseconds is divided by this with integer division and compared to
	 * INTERVAL_TIME. For example, 4999 ms gives 4, which closes the screen, while 5000 ms gives 5,
	 * which restarts the cycle.
	 */
	private static final int MILLISECOND_TO_SECOND = 1000;
	private static final int INTERVAL_TIME = 5;

	private static final String APK_RUN_FIRST = "1";

	/**
	 * True after a first back press that showed the "press again" toast. It is reset in onCreate,
	 * in onResume and when the second press comes too late.
	 */
	private boolean isExit = false;
	/**
	 * Row under the last ACTION_DOWN, so ACTION_MOVE can clear its highlight once the finger
	 * leaves it.
	 */
	private int sPositon = 0;

	private GlobleDataUtils mGlobleDataUtils;
	private GoogleAnalyticsTracker mTracker;

	/**
	 * Static, so the time of the first back press is kept across instances of this activity.
	 */
	private static long sFirstTimePressBackBtn = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Runs once: the launch flag is cleared first, then default names, alert text and notify
		// switches are stored and the first help page is shown.
		if (SharedPreferencesUtils.isFirstLaunch(this)) {
			SharedPreferencesUtils.setLaunchFlags(this, false);
			SharedPreferencesUtils.setPrivateSpaceName(this,
					getString(R.string.str_private_space));
			SharedPreferencesUtils.setAlertText(this,
					getString(R.string.str_new_sms));
			SharedPreferencesUtils.setFirstEnterPrivateSpace(this, true);
			SharedPreferencesUtils.enableCallBlockedNotify(this, true);
			SharedPreferencesUtils.enableSmsBlockedNotify(this, true);
			showHelp(HELP_INDEX);
		} else {
			showHelp(0);
		}

		// Started on every creation of this screen.
		SentSMSMonitorService.start(this);

		mGlobleDataUtils = GlobleDataUtils.getInstance();
		
		isExit = false;
		
		// Adding onClick event for scan button
		Button scanButton = (Button) findViewById(R.id.scan);
		scanButton.setSelectAllOnFocus(true);
		scanButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(PrivacyManagerActivity.this,ScanHomeActivity.class);
				PrivacyManagerActivity.this.startActivity(it);
			}
		});

		final ListView mainListView = (ListView) findViewById(R.id.MyMainListView);

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();

				// position is the adapter row index, matched against the row constants above.
				switch (position) {
				case BLOCK_CALL:
					it.setClass(PrivacyManagerActivity.this,
							BlockListTabActivity.class);
					it.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_CALL);
					startActivity(it);
					break;
				case BLOCK_SMS:
					it.setClass(PrivacyManagerActivity.this,
							BlockListTabActivity.class);
					it.putExtra("tab_index", BlockListTabActivity.INDEX_BLOCK_SMS);
					startActivity(it);
					break;
				case BACKUP:
					Intent i = new Intent(PrivacyManagerActivity.this,
							BackupActivity.class);
					startActivityForResult(i, REQUEST_CODE_CREATE_NEW_PATTERN);
					break;
				case PRIVACY_ERASER:
					Intent j = new Intent(PrivacyManagerActivity.this,
							PrivacyEraserTabActivity.class);
					startActivity(j);
					break;
				case PRIVACY_SPACE:
					// An empty stored password opens the set-up screen, and any other value opens
					// the entry screen; setPassword follows the same rule.
					if (SharedPreferencesUtils.getPassword(PrivacyManagerActivity.this)
							.equals("")){
					 
						Intent pwdIt = new Intent(PrivacyManagerActivity.this,
								PrivacySpaceActivity.class);
						startActivity(pwdIt);
						
					}else
					{
						Intent pwdIt = new Intent(PrivacyManagerActivity.this,
								PrivacySpaceSecondEnterActivity.class);
						startActivity(pwdIt);	
					}
						
					
					
					break;
				default:
					break;
				}
			}
		});

		/**
		 * Highlight the text of the touched list item
		 */
		mainListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int x0 = (int) event.getX();
				int y0 = (int) event.getY();

				// pointToPosition gives -1 when the touch point is not over any row, and
				// OnBtnClick only logs for that value.
				int position = mainListView.pointToPosition(x0, y0);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					OnBtnClick(mainListView, position);
					sPositon = position;
					LogHelper.d(TAG, "[onTouch][ACTION_DOWN] Positon = " + sPositon);
					break;
				case MotionEvent.ACTION_UP:
					OnBtnUnClick(mainListView, position);
					LogHelper.d(TAG, "[onTouch][ACTION_UP] Positon = " + sPositon);
					break;
				case MotionEvent.ACTION_MOVE:
					// The finger has left the pressed row, so the earlier row is recolored as
					// released.
					if (position != sPositon) {
						OnBtnUnClick(mainListView, sPositon);
					}
					LogHelper.d(TAG, "[onTouch][ACTION_MOVE] Positon = " + sPositon);
					break;
				}
				// Returning false leaves the event to the ListView, so item clicks still fire
				// after this recoloring.
				return false;

			}
		});
		initGA();
		
		
		
	}

	@Override
	protected void onResume() {
		// The adapter is rebuilt on each resume, so counts and backup time refresh after returning
		// from a sub-screen.
		showViewPhoneBlockList();
		super.onResume();
		isExit = false;
		// Once a password exists, the help overlays stay hidden on return.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getPassword(this))) {
			showHelp(0);
		}
	}	

	public void showViewPhoneBlockList() {
		ListView list = (ListView) findViewById(R.id.MyMainListView);

		// The "from" keys are localized strings, and they must equal the keys used in getData;
		// they map to the phone (icon), name and date views in that order.
		SimpleAdapter mSchedule = new SimpleAdapter(this, getData(),
				R.layout.main_list_item, new String[] {
						getText(R.string.str_myphone).toString(),
						getText(R.string.str_myname).toString(),
						getText(R.string.str_mydate).toString() }, new int[] {
						R.id.phone, R.id.name, R.id.date });
		list.setAdapter(mSchedule);
		// A transparent cache color hint lets the list background show while scrolling.
		list.setCacheColorHint(0);
	}

	/**
	 * Builds one map per row in fixed order 0 to 4. The date column holds the unread call count,
	 * the unread SMS count, the last backup time or a "no backup" text when that time is empty,
	 * and an empty string for the eraser and private-space rows.
	 */
	public ArrayList<HashMap<String, Object>> getData() {
		int blockCalllogCount = CallLogManager.getInstance()
				.getUnReadCallLogCount();
		int blockSMScount = SMSManager.getInstance().getUnReadSmsCount();

		ArrayList<HashMap<String, Object>> myListItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(getText(R.string.str_myphone).toString(),
				R.drawable.selector_icon_for_home_blocked_calls);
		map.put(getText(R.string.str_myname).toString(),
				getText(R.string.str_block_calls_txt));
		map.put(getText(R.string.str_mydate).toString(), blockCalllogCount);
		myListItem.add(0, map);

		map = new HashMap<String, Object>();
		map.put(getText(R.string.str_myphone).toString(),
				R.drawable.selector_icon_for_home_blocked_sms);
		map.put(getText(R.string.str_myname).toString(),
				getText(R.string.str_block_sms_txt));
		map.put(getText(R.string.str_mydate).toString(), blockSMScount);

		myListItem.add(1, map);

		map = new HashMap<String, Object>();
		map.put(getText(R.string.str_myphone).toString(),
				R.drawable.selector_icon_for_home_back_up);
		map.put(getText(R.string.str_myname).toString(),
				getText(R.string.str_backup_txt));

		String backupTime = BackupManager.getInstance()
				.getLastBackupTimeType2();

		if (TextUtils.isEmpty(backupTime)) {
			map.put(getText(R.string.str_mydate).toString(),
					getString(R.string.str_my_nobackup));
		} else {
			map.put(getText(R.string.str_mydate).toString(), backupTime);
		}
		myListItem.add(2, map);

		map = new HashMap<String, Object>();
		map.put(getText(R.string.str_myphone).toString(),
				R.drawable.selector_icon_for_home_private_eraser);
		map.put(getText(R.string.str_myname).toString(),
				getText(R.string.str_private_eraser_txt));
		map.put(getText(R.string.str_mydate).toString(), "");
		myListItem.add(3, map);

		map = new HashMap<String, Object>();
		map.put(getText(R.string.str_myphone).toString(),
				R.drawable.selector_icon_for_home_private_space);
		// The private-space label comes from the stored name, first set on first launch.
		map.put(getString(R.string.str_myname),
				SharedPreferencesUtils.getPrivateSpaceName(this));
		map.put(getText(R.string.str_mydate).toString(), "");
		myListItem.add(4, map);

		return myListItem;
	}

	/**
	 * The position argument is not read. The date text of child views 0 and 1 gets the bottom
	 * color and child 2 gets the pressed color, so at least three rows must be laid out on screen.
	 */
	public void OnBtnUnClick(ListView lView, int position) {
		TextView dateTextView = (TextView) lView.getChildAt(0).findViewById(
				R.id.date);
		dateTextView.setTextColor(getResources().getColor(
				R.color.index_bottom_color));
		dateTextView = (TextView) lView.getChildAt(1).findViewById(R.id.date);
		dateTextView.setTextColor(getResources().getColor(
				R.color.index_bottom_color));
		dateTextView = (TextView) lView.getChildAt(2).findViewById(R.id.date);
		dateTextView.setTextColor(getResources().getColor(
				R.color.index_pressed_color));

	}

	/**
	 * Position -1 means the touch missed every row. In that case the method only logs. The
	 * adapter position is made a child index by the first visible position.
	 */
	public void OnBtnClick(ListView lView, int position) {
		if (-1 != position) {
			TextView dateTextView = (TextView) lView.getChildAt(position - lView.getFirstVisiblePosition())
					.findViewById(R.id.date);
			// Dark grey marks the pressed row.
			dateTextView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		} else {
			LogHelper.e(TAG, "dateTextView = null");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With help page 1 showing, back hides it; with page 2 showing, back returns to page 1;
		// only with no overlay does the double-press exit apply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMainPageVisiable()) {
				showHelp(0);
			} else if (isPageTwoVisiable()) {
				showHelp(HELP_INDEX);
			}else {
				if (!isExit) {
					Toast.makeText(this, getText(R.string.str_again_exit),
							Toast.LENGTH_SHORT).show();
					isExit = true;
					sFirstTimePressBackBtn = System.currentTimeMillis();
				} else {
					long secondTime = System.currentTimeMillis();

					// Elapsed whole seconds since the first press; see MILLISECOND_TO_SECOND for
					// the boundary case.
					if ((secondTime - sFirstTimePressBackBtn)
							/ MILLISECOND_TO_SECOND < INTERVAL_TIME) {
						finish();
					} else {
						isExit = false;
						Toast.makeText(this, getText(R.string.str_again_exit),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			// The back key is always consumed here, so the default back action never runs.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order arguments 1, 2, 3 place rating, share and help in that sequence, whatever
		// their id values.
		menu.add(0, INDEX_RATING, 1, R.string.str_index_rating).setIcon(
				R.drawable.icon_for_home_menu_rating);

		menu.add(0, INDEX_SHARE, 2, R.string.str_index_share).setIcon(
				R.drawable.icon_for_home_menu_share);

		menu.add(0, INDEX_HELP, 3, R.string.str_index_help).setIcon(
				R.drawable.icon_for_home_menu_help);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case INDEX_SHARE:
			ShareUtil shareUtil = new ShareUtil();
			shareUtil.share(this, getText(R.string.str_myshare).toString(),
					getText(R.string.str_protect).toString());
			break;

		case INDEX_RATING:
			RatingUtil ratingUtil = new RatingUtil();
			ratingUtil.doRating(this);
			break;

		case INDEX_HELP:
			LogHelper.d(TAG, "Main menu Hlep Item Clicked!");
			showHelp(HELP_INDEX);
			break;

		default:
			break;
		}
		// Returns false even for handled items.
		return false;
	}
	
	/**
	 * Handles the help overlay buttons: next shows page 2, thanks hides the overlays, and start
	 * goes into the password flow.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.next:
			LogHelper.d(TAG, "next clikced");
			showHelp(HELP_PAGE2);
			break;
		case R.id.thanks:
			LogHelper.d(TAG, "thanks clikced");
			showHelp(0);
			break;
		case R.id.start:
			LogHelper.d(TAG, "start clikced");
			setPassword();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both pages are hidden first, so at most one is visible afterwards; 0 or any unknown index
	 * leaves both hidden.
	 */
	private void showHelp(int pageIndex) {
		RelativeLayout pageMain = (RelativeLayout) findViewById(R.id.helpmain);
		RelativeLayout pageTwo = (RelativeLayout) findViewById(R.id.helppage2);
		
		pageMain.setVisibility(View.GONE);
		pageTwo.setVisibility(View.GONE);
		
		switch (pageIndex) {
		case 0:
			break;
		case HELP_INDEX:
			pageMain.setVisibility(View.VISIBLE);
			break;
		case HELP_PAGE2:
			pageTwo.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	
	private boolean isMainPageVisiable(){
		boolean visiable = false;
		RelativeLayout pageMain = (RelativeLayout) findViewById(R.id.helpmain);
		if(pageMain.getVisibility() == View.VISIBLE){
			visiable = true;
		}
		return visiable;
	}
	
	private boolean isPageTwoVisiable(){
		boolean visiable = false;
		RelativeLayout pageTwo = (RelativeLayout) findViewById(R.id.helppage2);
		if(pageTwo.getVisibility() == View.VISIBLE){
			visiable = true;
		}
		return visiable;
	}
	
	
	/**
	 * Same password check as the private-space row in the list click handler.
	 */
	private void setPassword() {
		if (SharedPreferencesUtils.getPassword(this).equals("")){
			 
			Intent pwdIt = new Intent(PrivacyManagerActivity.this,
					PrivacySpaceActivity.class);
			startActivity(pwdIt);
		}else
		{
			Intent pwdIt = new Intent(PrivacyManagerActivity.this,
					PrivacySpaceSecondEnterActivity.class);
			startActivity(pwdIt);	
		}
	}
	
	/**
	 * Any exception is printed and ignored, so a tracker failure does not stop the screen. The
	 * page view is sent at once through dispatch.
	 */
	private void initGA() {
		try {
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.startNewSession("UA-00000000-0", this);
			mTracker.trackPageView("/main");
			mTracker.setDebug(false);
			mTracker.dispatch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopGA() {
		// mTracker stays null when getInstance threw in initGA.
		if (null != mTracker) {
			mTracker.dispatch();
			mTracker.stopSession();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Queued hits are sent before the session stops, and both run before the superclass
		// teardown.
		stopGA();
		super.onDestroy();
	}
	

}
