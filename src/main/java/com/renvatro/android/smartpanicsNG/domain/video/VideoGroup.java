package com.renvatro.android.smartpanicsNG.domain.video;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of up to 9 cameras shown together in 1 to 3 columns.
 */
public class VideoGroup {
	private List<Video> group = new ArrayList<>();
	private String groupName = "";
	private int viewType = 1;

	public List<Video> getGroup() {
		return group;
	}

	public void setGroup(List<Video> group) {
		this.group = group;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/** Index of the video with that id in the group, or -1. */
	public int getVideoIndexById(int videoUid) {
		for (int i = 0; i < group.size(); i++) {
			if (group.get(i).getVideoUid() == videoUid) return i;
		}
		return -1;
	}
}
