/*
 * Immutable option flags keyed by an id.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class Option {

	private final int id;
	private final boolean enabled;
	private final boolean clickable;

	/**
	 * The focusable argument is stored as enabled, so isEnabled returns what the caller passed as
	 * focusable.
	 */
	public Option(int id, boolean focusable, boolean clickable) {
		this.id = id;
		this.enabled = focusable;
		this.clickable = clickable;
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isClickable() {
		return clickable;
	}
}
