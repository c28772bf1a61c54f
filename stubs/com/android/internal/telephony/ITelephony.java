// The platform's hidden telephony interface, declared with only the endCall() that MainActivity
// calls so that its end-call path compiles: android-all 35's ITelephony has no endCall(). At run
// time the platform's own interface is the one the device hands back.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}
