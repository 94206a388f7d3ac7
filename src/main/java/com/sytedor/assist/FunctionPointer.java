/*
 * A no-argument callback that Call passes around as the actions for yes/no prompts and for
 * cancelling.
 */
package com.sytedor.assist;

public interface FunctionPointer {
	public void callback();
}
