/*
 * Holds the string keys and markers used to read and build the JSON exchanged with the server, so
 * the parsing code and the request code share one spelling of each name.
 */
package com.sytedor.iris;

public class APIJSONDictionary {
	/*
	 * Generic Nodes
	 */
	public static final String ACTION_NODE = "Action";
	public static final String API_VERSION_NODE ="apiversion";
	public static final String API_TIME_NODE = "apitime";
	public static final String SESSION_NODE = "session";
	public static final String KNOWLEDGE_NODE = "Knowledge";
	public static final String QUERY_NODE = "query";
	public static final String SERVER_AD_STRING = "_TEXTAD_";
	public static final String SERVER_TREND_STRING = "_TICKER_";
	public static final String SERVER_MESSAGE_NODE = "message";
	public static final String PANDORABOTS_NODE = "PandoraBots";
}
