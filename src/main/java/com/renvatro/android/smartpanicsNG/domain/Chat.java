package com.renvatro.android.smartpanicsNG.domain;

/**
 * One chat row (getSmartpanicChats) or one chat message (getChatMessages); Gson keys are the field names.
 */
public class Chat {
	public String chs_name;
	public String chs_lastModification;
	public String chs_status;
	public String chs_idKey;
	public String chs_createDate;
	public String cms_fromObjectId;
	public String username;
	public String cms_message;
	public String cms_dateCreated;
}
