/*
 * String constants for the media kinds that page scripts report, where "none" means no media was
 * found.
 */
package com.baidu.bbs.bean;

public class MediaType {
	public static String none = "none";
	public static String video = "video";
	public static String panoramaPicture = "panorama-picture";
	public static String panoramaVideo = "panorama-video";
	public static String videoLive = "video-live";
}
