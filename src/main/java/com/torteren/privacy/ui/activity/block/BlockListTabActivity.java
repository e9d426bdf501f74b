/*
 * Shows four blocking screens as tabs inside an activity group: blocked SMS, blocked calls, black
 * list and block settings. The starting tab comes from the "tab_index" intent extra and defaults
 * to the SMS tab. Pressing back opens PrivacyManagerActivity and closes this group. Each resume
 * clears the block notification.
 */
package com.torteren.privacy.ui.activity.block;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.BaseActivityGroup;
import com.torteren.privacy.PrivacyManagerActivity;
import com.torteren.privacy.R;
import com.torteren.privacy.broadcast.BlockNotificationReceiver;
import com.torteren.privacy.ui.activity.block.calllog.BlockCallListActivity;
import com.torteren.privacy.ui.activity.block.contact.BlackListShowActivity;
import com.torteren.privacy.ui.activity.block.contact.BlockSettingActivity;
import com.torteren.privacy.ui.activity.block.sms.BlockSmsListActivity;
import com.torteren.privacy.ui.view.TabController;

public class BlockListTabActivity extends BaseActivityGroup {
	/**
	 * These indices follow the order in which initTabs adds the tabs, so a "tab_index" value of 2
	 * selects the black list screen.
	 */
	public static final int INDEX_BLOCK_SMS= 0;
	public static final int INDEX_BLOCK_CALL = 1;
	public static final int INDEX_BLACK_LIST = 2;
	public static final int INDEX_BLOCK_SETTING = 3;
	private static final long serialVersionUID = 1315433139465651094L;

	private TabController mTabController;
	private final String TAG_BLOCK_SMS = "block_sms";
	private final String TAG_BLOCK_CALL = "block_call";
	private final String TAG_BLACK_LIST = "black_list";
	private final String TAG_BLOCK_SETTING = "block_setting";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blocklist_tab);
		int selectedIndex = getIntent().getIntExtra("tab_index", INDEX_BLOCK_SMS);
		initTabs(selectedIndex);
	}

	/**
	 * All four tabs are added before the frame, controller and selected index are set, so
	 * setSelectedIndex can find the tab it names.
	 */
	public void initTabs(int selectedIndex)
	{
		addTab(TAG_BLOCK_SMS, new Intent(this, BlockSmsListActivity.class));
		addTab(TAG_BLOCK_CALL, new Intent(this, BlockCallListActivity.class));
		addTab(TAG_BLACK_LIST, new Intent(this, BlackListShowActivity.class));
		addTab(TAG_BLOCK_SETTING, new Intent(this, BlockSettingActivity.class));

		FrameLayout viewContainer = (FrameLayout)findViewById(R.id.Container);

		mTabController = (TabController)findViewById(R.id.gvTopBar);

		setMainFrame(viewContainer);
		setTabController(mTabController);
		setSelectedIndex(selectedIndex);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back starts the main privacy screen and finishes this group. The event is still passed
		// to super.onKeyDown afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(this, PrivacyManagerActivity.class);
			startActivity(intent); 
			finish();
			 LogHelper.d("TestActivity", "Back");
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume()
	{
		// The block notification is cancelled each time the group comes to the front, so an alert
		// about a blocked call or SMS goes away once the user sees these lists.
		NotificationManager mNM =
		(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNM.cancel(BlockNotificationReceiver.NOTIFICATION_ID);
		super.onResume();
	}
	
}
