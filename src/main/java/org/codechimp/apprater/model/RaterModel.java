/*
 * Holds settings for the rating and more-apps UI. An instance can only come from newRaterModel,
 * and is then filled by chained setters that share their getter's name and return this. The three
 * color fields start as NO_COLOR so readers can tell "unset" from a chosen color. The drawable,
 * preferences, activity, URLs and store data start null.
 */
package org.codechimp.apprater.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

public class RaterModel {
	/**
	 * Readers compare the color fields against this value before applying a color.
	 */
	public static int NO_COLOR = -10000;
	private Activity activity;
	private Drawable backgroundDrawable = null;
	private int backgroundColor = NO_COLOR;
	private int headerColor = NO_COLOR;
	private int titleColor = NO_COLOR;
	private SharedPreferences sharedPreferences;
	private String requestAppUrl;
	private String moreAppUrl;
	private String storeData;

	private RaterModel() {
	}

	public int backgroundColor() {
		return this.backgroundColor;
	}

	public Drawable backgroundDrawable() {
		return backgroundDrawable;
	}

	public RaterModel backgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		return this;
	}

	public RaterModel backgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public int headerColor() {
		return this.headerColor;
	}

	public RaterModel headerColor(int headerColor) {
		this.headerColor = headerColor;
		return this;
	}

	public int titleColor() {
		return this.titleColor;
	}

	public RaterModel titleColor(int titleColor) {
		this.titleColor = titleColor;
		return this;
	}

	public SharedPreferences sharedPreferences() {
		return sharedPreferences;
	}

	public SharedPreferences.Editor sharedEditor() {
		// Requires sharedPreferences to have been set first. Each call returns an editor whose
		// changes take effect only after commit or apply.
		return sharedPreferences.edit();
	}

	public RaterModel sharedPreferences(SharedPreferences mPrefs) {
		this.sharedPreferences = mPrefs;
		return this;
	}

	public static RaterModel newRaterModel() {
		return new RaterModel();
	}

	/**
	 * Both this and activity() return the single activity given to context(Activity).
	 */
	public Context context() {
		return this.activity;
	}

	public Activity activity() {
		return this.activity;
	}

	/**
	 * Takes an Activity rather than any Context, so activity() can hand back the same object.
	 */
	public RaterModel context(Activity context) {
		this.activity = context;
		return this;
	}

	public String storeData() {
		return storeData;
	}

	public RaterModel storeData(String storeData) {
		this.storeData = storeData;
		return this;
	}

	public String moreAppUrl() {
		return moreAppUrl;
	}

	public RaterModel moreAppUrl(String moreAppUrl) {
		this.moreAppUrl = moreAppUrl;
		return this;
	}

	public String requestAppUrl() {
		return requestAppUrl;
	}

	public RaterModel requestAppUrl(String requestAppUrl) {
		this.requestAppUrl = requestAppUrl;
		return this;
	}
}
