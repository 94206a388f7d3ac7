package com.sytedor.iris;

/**
 * One question for SiriStartEngine: the text, the tab it was asked on and the mode the server
 * reads it in (-1 a plain question).
 */
public class ServerQuery {
	public String query;
	public int tabId;
	public int mode;

	public ServerQuery(String query, int tabId, int mode) {
		this.query = query;
		this.tabId = tabId;
		this.mode = mode;
	}
}
