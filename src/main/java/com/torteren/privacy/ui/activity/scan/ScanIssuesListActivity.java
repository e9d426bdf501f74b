/*
 * Lists the apps found by the scan and lets the user narrow the list with two permission filters,
 * SMS and contacts. The filter image views flip boolean flags. refreshList packs those flags into
 * a bit mask, filters a cached scan result through ScanManager and installs a fresh AppAdapter,
 * which uses the same mask to show or hide each permission column. Tapping a row opens the system
 * app-details screen for that package, choosing the intent by platform API level. The toggles
 * never let both filters be off at once.
 */
package com.torteren.privacy.ui.activity.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.privacy.R;
import com.torteren.privacy.business.scan.ScanManager;
import com.torteren.privacy.model.scan.ScanApplicationInfo;

import java.util.List;

public class ScanIssuesListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Combined with a package name, this forms the package: URI that the API 9+ details action
	 * expects.
	 */
	private static final String SCHEME = "package";
	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
	 */
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

	/**
	 * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
	 */
	private static final String APP_PKG_NAME_22 = "pkg";

	/**
	 * InstalledAppDetails所在包名
	 */
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

	/**
	 * InstalledAppDetails类名    
	 */
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

	/** Settings action for the app details screen, used from API level 9 on */
	private static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
	private ListView mListView = null;
	/**
	 * used as a cache of the scanned apps
	 */
	private List<ScanApplicationInfo> sAllFilterAppList = null;
	/**
	 * Both flags start on and are reset to on by initStateOfPermissionFilter. At least one stays
	 * true at all times, because each toggle only flips its flag while the other one is on.
	 */
	private boolean showSMSPermissionApp = true;
	private boolean showContactPermissionApp = true;
	private ImageView mScanIssuesFilterSMSImageView;
	private ImageView mScanIssuesFilterContactImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_issues_list);
		// the views can only be looked up after the content view is set
		initContentView();
	}

	private void initContentView() {
		mScanIssuesFilterSMSImageView = (ImageView) findViewById(R.id.ScanIssuesFileterSMSImageView);
		mScanIssuesFilterSMSImageView.setOnClickListener(this);

		mScanIssuesFilterContactImageView = (ImageView) findViewById(R.id.ScanIssuesFileterContactImageView);
		mScanIssuesFilterContactImageView.setOnClickListener(this);
		// init
		initStateOfPermissionFilter();

		mListView = (ListView) findViewById(R.id.MyListView);
		mListView.setOnItemClickListener(this);
		// A cache color hint of 0 is transparent, so the list background is not painted over with
		// a solid color while scrolling.
		mListView.setCacheColorHint(0);
		refreshList();
	}

	private void refreshList() {
		// Bit 1 means SMS and bit 2 means contacts. With both filters on the mask is 3, with only
		// contacts on it is 2, and the toggle guards keep it from reaching 0.
		int filterBit = 0;
		if (showSMSPermissionApp ) {
			filterBit |= 1;
		}
		if (showContactPermissionApp) {
			filterBit |= 2;
		}
		// The full scan runs only once per activity instance; later refreshes only re-filter this
		// cached list.
		if(sAllFilterAppList==null){
			sAllFilterAppList = ScanManager.getInstance().scanAllApps(this);
		}
		List<ScanApplicationInfo> list = ScanManager.getInstance().scanFilterApps(this,sAllFilterAppList,filterBit);
		// A new adapter is built on each refresh with the same mask, so the row columns always
		// match the filter that produced the list.
		mListView.setAdapter(new AppAdapter(this, list, filterBit));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		ScanApplicationInfo app = (ScanApplicationInfo) parent.getAdapter().getItem(position);
		// open the system details screen of the clicked app
		ScanIssuesListActivity.showInstalledAppDetails(this, app.getApplicationInfo().packageName);
	}

	/**
	 * From API 9 on, the public details action with a package: URI is used. Below that, the
	 * settings InstalledAppDetails class is addressed directly, with API 8 passing the name under
	 * the short extra key and earlier levels under the long one.
	 */
	private static void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	// image view touched, update the filter setting and refresh the view
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ScanIssuesFileterSMSImageView: {
			// A false return means the tap was refused because the other filter is off, so the
			// list is left as it is.
			if (this.toggleSMSFilterImageView()) {
				refreshList();
			}
		}
			break;
		case R.id.ScanIssuesFileterContactImageView: {
			if (this.toggleContactFilterImageView()) {
				refreshList();
			}
		}
			break;
		default:
			break;

		}
	}

	private void initStateOfPermissionFilter() {
		// only two permission for the filter
		showSMSPermissionApp = true;
		this.mScanIssuesFilterSMSImageView.setImageResource(this.showSMSPermissionApp ? R.drawable.icon_for_scan_issues_calllog_sms
				: R.drawable.icon_for_scan_issues_calllog_sms_access);
		
		showContactPermissionApp = true;
		this.mScanIssuesFilterContactImageView.setImageResource(this.showContactPermissionApp ? R.drawable.icon_for_scan_issues_contact
				: R.drawable.icon_for_scan_issues_contact_access);
	}

	/**
	 * 
	 * @return true if the value is changed
	 */
	private boolean toggleSMSFilterImageView() {
		// Example: with contacts on, turning SMS off gives mask 2 on the next refresh. With
		// contacts already off, the tap changes nothing and returns false, so SMS stays on.
		boolean needRefresh = false;
		// on the condition at least on filter is on
		if(showContactPermissionApp ){
			needRefresh=true;
			showSMSPermissionApp = !showSMSPermissionApp;
			this.mScanIssuesFilterSMSImageView
					.setImageResource(this.showSMSPermissionApp ? R.drawable.icon_for_scan_issues_calllog_sms
							: R.drawable.icon_for_scan_issues_calllog_sms_access);
		}
		return needRefresh;
	}

	/**
	 * 
	 * @return true if the value is changed
	 */
	private boolean toggleContactFilterImageView() {
		// Mirrors the SMS toggle: from mask 3, turning contacts off gives mask 1, and once SMS is
		// off this tap is ignored.
		boolean needRefresh = false;
		// on the condition at least on filter is on
		if(showSMSPermissionApp ){
			needRefresh=true;
			showContactPermissionApp = !showContactPermissionApp;
			this.mScanIssuesFilterContactImageView
					.setImageResource(this.showContactPermissionApp ? R.drawable.icon_for_scan_issues_contact
							: R.drawable.icon_for_scan_issues_contact_access);
		}
		return needRefresh;
	}

	/**
	 * Shows one row per filtered app; mFilterBit decides which permission icons take part in the
	 * row layout.
	 */
	private static class AppAdapter extends BaseAdapter {
		private List<ScanApplicationInfo> mAppList;
		private Context mContext;
		private PackageManager mPackageManager;
		private int mFilterBit;

		public AppAdapter(Context c, List<ScanApplicationInfo> appList, int filterBit) {
			mContext = c;
			this.mAppList = appList;
			mPackageManager = mContext.getPackageManager();
			mFilterBit = filterBit;
		}

		public int getCount() {
			return mAppList.size();
		}

		public ScanApplicationInfo getItem(int position) {
			return mAppList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// reuse convertView if not null
			ViewHolder vh = null;
			// Rows are inflated once and their child views kept in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (null == convertView) {
				vh = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.scan_issues_list_item, null);
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				vh.name = (TextView) convertView.findViewById(R.id.name1);
				vh.sms = (ImageView) convertView.findViewById(R.id.sms1);
				vh.contacts = (ImageView) convertView.findViewById(R.id.contacts1);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// bind the data
			ScanApplicationInfo app = this.getItem(position);
			vh.icon.setBackgroundDrawable(app.getApplicationInfo().loadIcon(mPackageManager));
			vh.name.setText(app.getApplicationInfo().loadLabel(mPackageManager));
			// With the SMS bit set, the icon is INVISIBLE rather than GONE for apps without the
			// permission, so it keeps its space and icons line up across rows. With the bit
			// cleared, the column collapses entirely.
			if ((this.mFilterBit & 1) > 0) {
				vh.sms.setVisibility(app.isNeedSMSPermission() ? View.VISIBLE : View.INVISIBLE);
			} else {
				vh.sms.setVisibility(View.GONE);
			}
			if ((this.mFilterBit & 2) > 0) {
				vh.contacts.setVisibility(app.isNeedContactPermission() ? View.VISIBLE : View.INVISIBLE);
			} else {
				vh.contacts.setVisibility(View.GONE);
			}
			return convertView;
		}

		private static class ViewHolder {
			public ImageView icon;
			public TextView name;
			public ImageView sms;
			public ImageView contacts;
		}

	}

}
