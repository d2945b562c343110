/*
 * Callback for code that receives Event objects carrying a source of type T.
 */
package com.brinerex.forphone.listener;

public interface EventListener<T> {
	public void onEvent(Event<T> event);
}
