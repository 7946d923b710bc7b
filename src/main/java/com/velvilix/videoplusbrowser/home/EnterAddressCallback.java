/*
 * Notified by the home view after the search bar's tap animation finishes.
 */
package com.velvilix.videoplusbrowser.home;

public interface EnterAddressCallback {
	void enterAddressBox();

}
