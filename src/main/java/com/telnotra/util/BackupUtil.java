/*
 * Keeps a process-wide stack of password strings. It is seeded with one placeholder entry, so
 * getTopPasswordStack always has an element to return.
 */
package com.telnotra.util;

import java.util.ArrayList;

public class BackupUtil {
	
	private static ArrayList<String> passwordStack = new ArrayList<String>();
	
	static {
		passwordStack.add("NoPasswrod");
	}
	
	public static void pushPasswordStack(String ele) {
		passwordStack.add(ele);
	}
	
	public static String getTopPasswordStack() {
		return passwordStack.get(passwordStack.size()-1);
	}

}
