/*
 * Immutable value: all three fields are final and set once by the constructor, so an engine never
 * changes after it is made.
 */
package com.velvilix.videoplusbrowser.home.search;

/**
 * A search engine: its URL template (one %s for the encoded query), icon and name.
 */
public final class SearchEngineItem {
	public final String urlTemplate;
	public final int iconId;
	public final String name;

	public SearchEngineItem(String urlTemplate, int iconId, String name) {
		this.urlTemplate = urlTemplate;
		this.iconId = iconId;
		this.name = name;
	}
}
