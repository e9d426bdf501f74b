/*
 * Hooks into process start: onCreate installs a handler for uncaught throwables on every thread.
 * The handler prints the throwable into a string, starts CrashReportActivity with it, then kills
 * the process. That activity casts getApplication() back to this type to read the subclass's
 * address and texts. getAppName and getVersionName give the label and version name of this
 * package.
 */
package com.telnotra.module.crashreport;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base Application of the apps that report their crashes: the subclass supplies the address the
 * report goes to and the texts and icon of the crash dialog. An uncaught exception ends the
 * process and brings up that dialog, in a new task, with the exception's stack trace.
 */
public abstract class CrashReportingApplication extends Application {

	public abstract String getReportEmail();

	public abstract Bundle getCrashResources();

	@Override
	public void onCreate() {
		super.onCreate();
		// This replaces the default handler for all threads; any handler set before is neither
		// kept nor called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				Intent intent = new Intent(CrashReportingApplication.this, CrashReportActivity.class);
				intent.putExtra(CrashReportActivity.EXTRA_TRACE, trace.toString());
				// NEW_TASK is needed to start an activity from the Application context, which is
				// not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The process is killed right after the start request, so the dialog is shown by a
				// newly started process rather than this one.
				Process.killProcess(Process.myPid());
			}
		});
	}

	public String getAppName() {
		return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty version instead of throwing.
			return "";
		}
	}
}
