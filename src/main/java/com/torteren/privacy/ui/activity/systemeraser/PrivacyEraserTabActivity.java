/*
 * Hosts the privacy eraser as two tabs, the SMS list added first and the call log list second, in
 * a BaseActivityGroup. It opens the tab whose index the launching intent gives as "tab_index".
 */
package com.torteren.privacy.ui.activity.systemeraser;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torteren.privacy.BaseActivityGroup;
import com.torteren.privacy.R;
import com.torteren.privacy.ui.view.TabController;

public class PrivacyEraserTabActivity extends BaseActivityGroup {

	private static final String TAG_BLOCKED_SMS = "block_sms";
	private static final String TAG_BLOCKED_CALLS = "block_calls";
	private TabController mTabController;
	private static int INDEX_SYSTEM_CALLLOGS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tabmain);

		final Intent intent = getIntent();
		// Without the extra, INDEX_SYSTEM_CALLLOGS (1) is used.
		int tabIndex = intent.getIntExtra("tab_index", INDEX_SYSTEM_CALLLOGS);
		initTabs(tabIndex);
		
	}

	/**
	 * init tabs for the privacy eraser
	 */
	public void initTabs(int tabIndex) {

		addTab(TAG_BLOCKED_SMS, new Intent(this,
				PrivacyEraserSmsActivity.class));
		addTab(TAG_BLOCKED_CALLS, new Intent(this,
				PrivacyEraserCalllogActivity.class));

		FrameLayout mainFrame = (FrameLayout) findViewById(R.id.Container);
		mTabController = (TabController) findViewById(R.id.gvTopBar);

		this.setMainFrame(mainFrame);
		this.setTabController(mTabController);

		// The index is applied only after both tabs, the main frame and the tab bar are set.
		this.setSelectedIndex(tabIndex);
	}

}
