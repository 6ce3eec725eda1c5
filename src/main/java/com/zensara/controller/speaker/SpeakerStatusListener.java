package com.zensara.controller.speaker;

/**
 * Told by Speaker when the voice it was asked to play has ended or could not be played.
 */
public interface SpeakerStatusListener {
	public void speakFinish();

	/**
	 * Also sent, through the main-thread handler, when speakForMe returns false.
	 */
	public void speakFailed();
}
