package com.android.internal.telephony;

/**
 * Compile-time stand-in for the platform's hidden telephony interface, holding the endCall()
 * that ProximityControl calls. At run time the platform's own class is the one that loads.
 */
public interface ITelephony {
	boolean endCall();
}
