/*
 * Scans installed packages and keeps those whose manifest requests contacts or SMS permissions.
 * loadInstalledApp asks the package manager for every package with its requested permissions and
 * filters them through isNeedApp, which accepts a package when any one of four permissions is
 * present. isNeedInvokeSMS and isNeedInvokeContact split the same test into an SMS-only check and
 * a contacts-only check, so a caller can tell which kind of access an app asked for.
 */
package com.telnotra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();
	public static List<ApplicationInfo> loadInstalledApp(Context mContext) {
		List<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();

		// GET_PERMISSIONS is what fills in requestedPermissions; without that flag isNeedApp would
		// see a null array for every package and the returned list would be empty.
		final List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS);

		LogHelper.v(TAG, packages.size() + " packages installed.");

		for (final PackageInfo pi : packages) {
			if (AppUtils.isNeedApp(pi)) {
				applist.add(pi.applicationInfo);

			}
		}

		return applist;
	}

	public static final boolean isNeedApp(final PackageInfo pi) {
		final String[] permList = pi.requestedPermissions;
		// A package that requests no permissions has a null array, which counts as not needed
		// rather than an error.
		if (permList != null) {

			// write contacts
			if (ArrayUtils.contains(permList,
					android.Manifest.permission.WRITE_CONTACTS)) {
				return true;
			}
			// read contacts
			else if (ArrayUtils.contains(permList,
					android.Manifest.permission.READ_CONTACTS)) {
				return true;
			}
			// read sms
			else if (ArrayUtils.contains(permList,
					android.Manifest.permission.READ_SMS)) {
				return true;
			}
			// write sms
			else if (ArrayUtils.contains(permList,
					android.Manifest.permission.WRITE_SMS)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isNeedInvokeSMS(final PackageInfo pi) {
		final String[] permList = pi.requestedPermissions;
		if (permList != null) {
			if (ArrayUtils.contains(permList,
					android.Manifest.permission.READ_SMS)
					|| (ArrayUtils.contains(permList,
							android.Manifest.permission.WRITE_SMS))) {
				return true;
			}
		}

		return false;
	}

	public static boolean isNeedInvokeContact(final PackageInfo pi) {
		final String[] permList = pi.requestedPermissions;
		if (permList != null) {
			if ((ArrayUtils.contains(permList,
					android.Manifest.permission.READ_CONTACTS))
					|| (ArrayUtils.contains(permList,
							android.Manifest.permission.WRITE_CONTACTS))) {
				return true;
			}
		}

		return false;
	}

}
