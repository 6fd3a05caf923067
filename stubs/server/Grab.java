/*
 * Part of the stand-in for the app's web service (see ReplacementServer): one grab (memo, page,
 * photo, video or file) kept in a folder, with its replies, likes and regrabs.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Grab {
	/** idx, from 1 in creation order; encIdx is the code its permalink uses. */
	public int idx;
	public String encIdx = "";
	public User owner;
	public Folder folder;
	/** Content type as AppConfig names them: "1" memo, "8" page, "3" file, "9" mash-up, ... */
	public String type = "1";
	public String title = "";
	public String description = "";
	public String siteUrl = "";
	/** URLs of the kept image (raw and thumbnail), "" when none. */
	public String imgRaw = "";
	public String imgThumb = "";
	public String rawText = "";
	public int isOpen = 1;
	public int x1, y1, x2, y2, resolutionX, resolutionY, width, height;
	/** The grab this one was regrabbed from, or null. */
	public Grab original;
	public int regrabCount;
	public final Set<User> likes = new LinkedHashSet<>();
	public final List<Reply> replies = new ArrayList<>();
	public long created = System.currentTimeMillis();
	public long updated = created;
}
