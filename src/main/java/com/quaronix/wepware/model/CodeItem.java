/*
 * Plain holder pairing a code string with a name and an integer count.
 */
package com.quaronix.wepware.model;

public class CodeItem {
	public String mCode;
	public String mName;
	public int mCount;
}
