/*
 * Ringtone entry with paired fields: name falls back to title, and url falls back to path. The
 * fluent setters return this for chaining. Two ringtones are equal when their url strings match,
 * and toString gives the Gson JSON form.
 */
package com.brinerex.forphone.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class Ringtone {
	/**
	 * Static, so Gson leaves it out of the JSON; it seeds the ids made by newRingtone.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private String id;
	private String title;
	private String name;
	private String url = "";
	private String path = "";
	private String status = "stop";
	private boolean online = false;
	private boolean isZing = false;

	public Ringtone() {
	}

	public Ringtone(String id, String title, String path) {
		this.id = id;
		this.title = title;
		this.name = title;
		this.url = path;
		this.path = path;
	}

	public Ringtone id(String id) {
		this.id = id;
		return this;
	}

	public Ringtone zing(boolean isZing) {
		this.isZing = isZing;
		return this;
	}

	public Ringtone title(String title) {
		// Sets only name, and title keeps its value, unlike setName, which sets both.
		this.name = title;
		return this;
	}

	public Ringtone online(boolean online) {
		this.online = online;
		return this;
	}

	public Ringtone path(String path) {
		// Here url and path always take the same value.
		this.path = this.url = path;
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		// A null or empty name is replaced by title on read, and the fallback is stored.
		if(name == null || name.isEmpty()) {
			name = title;
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
		title = name;
	}

	public String getUrl() {
		// Same fallback as getName, taken from path.
		if(url == null || url.isEmpty()) {
			url = path;
		}
		return url;
	}

	public void setUrl(String url) {
		path(url);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isZing() {
		return isZing;
	}

	public void setZing(boolean isZing) {
		this.isZing = isZing;
	}

	public static Type getType() {
		return new TypeToken<Ringtone>() {}.getType();
	}

	public static Type getListType() {
		return new TypeToken<List<Ringtone>>() {}.getType();
	}


	@Override
	public String toString() {
		return new Gson().toJson(this, getType());
	}

	@Override
	public boolean equals(Object o) {
		// Checks object identity first, then compares the raw url fields, so two entries with the
		// same url but different ids are equal.
		if(super.equals(o)) {
			return true;
		}
		if(o instanceof Ringtone) {
			return this.url.equals(((Ringtone)o).url);
		}
		return false;
	}

	public static Ringtone newRingtone(String name, String url) {
		// The id falls between 10000 and 109999, since nextInt(100000) returns 0 to 99999.
		Ringtone ringtone = new Ringtone(
				String.valueOf(random.nextInt(100000) + 10000),
				name,
				url);
		ringtone.online = true;
		ringtone.status = "stop";
		return ringtone;
	}

	@Override
	public Ringtone clone() {
		// Keeps name, url, id and online, but status goes back to "stop" and isZing to false.
		return newRingtone(getName(), this.url).id(id).online(online);
	}
}
