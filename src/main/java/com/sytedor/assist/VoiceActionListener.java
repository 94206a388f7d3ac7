package com.sytedor.assist;

/**
 * Takes the text heard by SiriKillerActivity's recognizer in place of a normal query. Only the
 * first registered listener is told.
 */
public interface VoiceActionListener {
	public void onVoiceResult(String result);
}
