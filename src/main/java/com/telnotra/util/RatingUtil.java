/*
 * Opens the store details page for an app so the user can rate it, after checking that the store
 * client package is installed. When the client is missing, a short toast is shown instead. The
 * one-argument doRating uses the calling app's own package name.
 */
package com.telnotra.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class RatingUtil {
	private static final String MARKET_PACKAGE_NAME = "com.android.vending";

	/**
	 * 跳转到Android Market下载应用（评分）
	 * */
	public void doRating(Context context, String packageName) {
		if (!RatingUtil.isPackageInstalled(context, MARKET_PACKAGE_NAME)) {
			Toast.makeText(context, "Can't find Google Market Client.",
					Toast.LENGTH_SHORT).show();
		} else {
			Uri uri = Uri.parse("market://details?id=" + packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Only activities that declare the BROWSABLE category will match this intent.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		}
	}
	
	public void doRating(Context context) {
		if (!RatingUtil.isPackageInstalled(context, MARKET_PACKAGE_NAME)) {
			Toast.makeText(context, "Can't find Google Market Client.",
					Toast.LENGTH_SHORT).show();
		} else {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		}
	}

	/**
	 * 判断手机系统里是否存在指定包名的应用
	 * */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager
					.getPackageInfo(packageName, 0);
			// getPackageInfo throws NameNotFoundException for a missing package. The final return
			// false is therefore reached only if the lookup returns null.
			if (packageInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

}
