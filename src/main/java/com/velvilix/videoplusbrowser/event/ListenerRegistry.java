/*
 * Base class that keeps an ordered list of observers. register refuses null and any observer
 * already present, as judged by equals, and appends under a lock on the list.
 */
package com.velvilix.videoplusbrowser.event;

import java.util.ArrayList;

public abstract class ListenerRegistry {
	/** Registered observers. */
	protected final ArrayList listeners = new ArrayList();
	
	/**
	 * 注册 listener
	 */
	public void register(Object observer) {
		if (observer == null) {
			throw new IllegalArgumentException(
					"The observer is null.");
		}

		synchronized (listeners) {
			if (listeners.contains(observer)) {
				throw new IllegalStateException(
						"Observer " + observer + " is already registered.");
			}

			listeners.add(observer);
		}
	}
}
