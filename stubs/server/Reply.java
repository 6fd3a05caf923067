/*
 * Part of the stand-in for the app's web service (see ReplacementServer): one reply to a grab or
 * to a message.
 */
package server;

public class Reply {
	/** From 1 in creation order, over all replies. */
	public int idx;
	public User user;
	public String description = "";
	public long created = System.currentTimeMillis();
}
