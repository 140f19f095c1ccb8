/*
 * Stand-in for the audio engine (a device: microphone, speaker and ring-back tone). It keeps only
 * the state the SIP engine sets, and plays nothing.
 */
package com.calbevex.voice;

import android.content.Context;

public class VoiceCore {

	private static VoiceCore instance;
	private boolean ringback = false;

	public static synchronized VoiceCore getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceCore();
		}
		return instance;
	}

	/** Stops any audio of the current call. */
	public void reset() {
		ringback = false;
	}

	public void ringback(boolean on) {
		ringback = on;
	}
}
