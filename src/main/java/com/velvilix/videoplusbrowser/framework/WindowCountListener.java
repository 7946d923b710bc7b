/*
 * Receives TabManager's tab count, sometimes unchanged, as when the only tab just goes home.
 */
package com.velvilix.videoplusbrowser.framework;

public interface WindowCountListener {

	/**
	 * 创建了新页面或者关闭了页面
	 */
	void windowCountChange(int count);
}
