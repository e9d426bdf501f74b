package com.torteren.privacy.model.type;

/**
 * The TYPE_ and _TYPE names are aliases: both sets use 1, 2 and 3.
 */
public class CallLogLookedType {
	/** telephone income */
	public static final int TYPE_INCOMMING = 1;
	/** telephone outcome */
	public static final int TYPE_OUTCOMMING = 2;
	/** telephone missed */
	public static final int TYPE_MISSED = 3;

	/** telephone incoming */
	public static final int INCOMING_TYPE = 1;
	/** telephone outcoming */
	public static final int OUTGOING_TYPE = 2;
	/** missed type */
	public static final int MISSED_TYPE = 3;
}
