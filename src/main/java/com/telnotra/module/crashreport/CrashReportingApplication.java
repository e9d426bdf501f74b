package com.telnotra.module.crashreport;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base Application of the apps that report their crashes: the subclass supplies the address the
 * report goes to and the texts and icon of the crash dialog.
 */
public abstract class CrashReportingApplication extends Application {

	public abstract String getReportEmail();

	public abstract Bundle getCrashResources();

	public String getAppName() {
		return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
