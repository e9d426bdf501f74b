/*
 * Pairs an app's ApplicationInfo with two permission flags, one covering SMS and call logs and one
 * covering contacts, both false until a caller sets them.
 */
package com.torteren.privacy.model.scan;

import android.content.pm.ApplicationInfo;

public class ScanApplicationInfo {

	/**
	 * 是否需要短信和通话记录权限
	 */
	private boolean needSMSPermission = false;
	
	/**
	 * 是否需要联系人权限
	 */
	private boolean needContactPermission = false;
	
	private ApplicationInfo applicationInfo;
	
	/**
	 * Only stores the given ApplicationInfo, null included, through its setter; the flags keep
	 * their false defaults.
	 */
	public ScanApplicationInfo(ApplicationInfo applicationInfo){
		setApplicationInfo(applicationInfo);
	}
	
	public boolean isNeedSMSPermission(){
		return needSMSPermission;
	}
	
	public void setNeedSMSPermission(boolean needInvokeCallLogAndSMSPermission){
		this.needSMSPermission = needInvokeCallLogAndSMSPermission;
	}
	
	/**
	 * Backed by needContactPermission. The contact flag and the SMS/call-log flag are set separately.
	 */
	public boolean isNeedContactPermission(){
		return needContactPermission;
	}
	
	public void setNeedContactPermission(boolean needInvokeContactPermission){
		this.needContactPermission = needInvokeContactPermission;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}
	
}
