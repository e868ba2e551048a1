/*
 * Gson maps the vid_ keys; videoUid keeps -1 when a row lacks vid_iid, and getNombre turns a
 * missing name into "".
 */
package com.renvatro.android.smartpanicsNG.domain.video;

import com.google.gson.annotations.SerializedName;

/**
 * A camera video link.
 */
public class Video {
	@SerializedName("vid_iid")
	int videoUid = -1;
	@SerializedName("vid_cnombre")
	String nombre;
	@SerializedName("vid_curl")
	String url;

	public int getVideoUid() {
		return videoUid;
	}

	public String getNombre() {
		return nombre == null ? "" : nombre;
	}

	public String getUrl() {
		return url;
	}
}
