/*
 * Empty type held by AlarmDialog and checked for null by DismissListener.
 */
package com.velvilix.videoplusbrowser.dialog;

public interface DialogCallback {
}
