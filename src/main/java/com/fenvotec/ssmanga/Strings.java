package com.fenvotec.ssmanga;

/**
 * App-wide switches.
 */
public class Strings {
	/** The debug switch: off in this build. */
	public static final boolean D = false;
}
