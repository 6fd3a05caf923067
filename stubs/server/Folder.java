/*
 * Part of the stand-in for the app's web service (see ReplacementServer): one folder (category) of
 * grabs, owned by a user; other users may subscribe to it.
 */
package server;

import java.util.LinkedHashSet;
import java.util.Set;

public class Folder {
	/** bookid / categoryIdx, from 1 in creation order. */
	public int idx;
	public User owner;
	public String name = "";
	/** 1 open to everyone, 0 private. */
	public int isOpen = 1;
	/** Folder kind as the app draws it (FolderAdapter: 1 friends, 2 private, 3 shared, else plain). */
	public int isOpenAuth;
	/** The folder group it stands in (parentid / parentName). */
	public int parentId;
	public String parentName = "";
	public final Set<User> subscribers = new LinkedHashSet<>();
	public long created = System.currentTimeMillis();
}
