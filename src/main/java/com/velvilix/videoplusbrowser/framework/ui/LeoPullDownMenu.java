package com.velvilix.videoplusbrowser.framework.ui;

/**
 * Pull-down menu of the address bar; AddressBarView holds one, nothing uses it yet.
 */
public class LeoPullDownMenu {
}
