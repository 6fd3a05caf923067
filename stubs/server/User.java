/*
 * Part of the stand-in for the app's web service (see ReplacementServer): one account it holds.
 */
package server;

import java.util.LinkedHashSet;
import java.util.Set;

public class User {
	/** The user index (cookie idx), from 1 in sign-up order. */
	public int idx;
	public String id;
	/** The password hash key (cookie wid); see AccountEndpoints.wid. */
	public String wid;
	public String email = "";
	/** The user name (cookie urn). */
	public String fullName = "";
	public String countryCode = "";
	public String gender = "";
	public String intro = "";
	/** The profile picture URL (cookie pic), "" when none. */
	public String picture = "";
	/** Social sign-in: the provider ("google.com", "kakao.com", ...) and its user key; "" for own accounts. */
	public String providerId = "";
	public String fid = "";
	public String accessToken = "";
	/** The device named at the last sign-in. */
	public String device = "";
	/** The users this one follows; two users who follow each other are friends. */
	public final Set<User> following = new LinkedHashSet<>();
}
