/*
 * Callback pair for reacting to incoming and outgoing calls.
 */
package com.torteren.privacy.broadcast.Interface;

public interface CallEventInterface {
	public void onCallIncoming();
	public void onCallOutgoing();
}
