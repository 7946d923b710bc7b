/*
 * Single-method callback the address bar uses to ask for suggestions.
 */
package com.velvilix.videoplusbrowser.framework.ui;

/**
 * Told of each non-empty text typed in the address bar, to show suggestions for it.
 */
public interface AddressInputListener {

    void querySuggestions(String text);
}
