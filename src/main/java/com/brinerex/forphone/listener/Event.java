/*
 * Pairs an event type string with the typed object it came from; both are fixed at construction.
 */
package com.brinerex.forphone.listener;

public class Event<T> {
	private String eventType;
	private T source;
	
	public Event(String eventType, T source) {
		this.eventType = eventType;
		this.source = source;
	}

	public String getEventType() {
		return eventType;
	}

	public T getSource() {
		return source;
	}
	

}
