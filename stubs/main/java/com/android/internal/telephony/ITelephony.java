package com.android.internal.telephony;

/**
 * Stand-in for the old platform's hidden telephony interface, of which the app calls endCall()
 * only. The phone (stubs/host) implements it.
 */
public interface ITelephony {

	/**
	 * Throws no RemoteException, unlike the platform's AIDL-generated method.
	 */
	boolean endCall();
}
