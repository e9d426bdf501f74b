/*
 * Wraps a subject and a body in a plain-text send intent and lets the user pick the app that
 * receives it.
 */
package com.telnotra.util;

import android.content.Context;
import android.content.Intent;

/**
 * Offers a text to the apps that can send it.
 */
public class ShareUtil {

	public void share(Context context, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The subject is also used as the chooser's title.
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
