/*
 * Mutable holder with public fields; any field left unset stays null.
 */
package com.velvilix.videoplusbrowser.home.grid;

/**
 * One home grid entry as read from homegridpage_data.
 */
public final class HomeGridItem {
	public String title;
	public String url;
	public String iconName;
}
