/*
 * Holds two string constants naming a thumbnail image size and a larger image size.
 */
package com.zendavel.qvideo.util;

public class Params {
	public static final String IMAGE_SIZE_PARAM_THUMB = "s100";
	public static final String IMAGE_SIZE_PARAM_ORIGINAL = "s800";
}
