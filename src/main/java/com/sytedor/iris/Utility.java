/*
 * Holds three fixed groups of spoken failure phrases; a caller passes one group to
 * randomStringFromArray, which draws a single phrase from it at random.
 */
package com.sytedor.iris;

import java.util.Random;

/**
 * The phrases said when speech input fails.
 */
public class Utility {
	public static final String[] NETWORK_ERROR = { "I can't reach the network right now.",
			"The network is not answering, please try again.", "Looks like there is no connection." };
	public static final String[] DID_NOT_HEAR = { "Sorry, I did not hear you.",
			"I didn't catch that, say it again please.", "Pardon?" };
	public static final String[] SAY_SOMETHING = { "Say something, I'm listening.",
			"You didn't say anything.", "I'm waiting for you to speak." };

	/**
	 * Builds a new Random on each call; an empty array makes nextInt(0) throw
	 * IllegalArgumentException.
	 */
	public static String randomStringFromArray(String[] array) {
		return array[new Random().nextInt(array.length)];
	}
}
