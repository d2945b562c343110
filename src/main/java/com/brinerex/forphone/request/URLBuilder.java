/*
 * Builds request URLs for ringtone search, suggestions, downloads, notifications and fixed listing
 * pages by joining a base address with a format pattern. A single shared instance holds the
 * server, notification server, storage base, language and device id. The public static patterns
 * hold the format text that each URL object fills in. Callers get a factory such as search() or
 * download(), call with(...) and optional setters, then call url(). Every url() reads the current
 * shared instance, not the instance that created it.
 */
package com.brinerex.forphone.request;

import com.brinerex.forphone.Utils;
import com.brinerex.forphone.model.Settings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class URLBuilder implements Serializable {
	/**
	 * version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults and patterns are mutable statics read at call time, so changes made later still
	 * affect URL objects that already exist.
	 */
	public static String DEFAULT_DOMAIN = "";
	public static String DEFAULT_DOMAIN_NTF = "";
	public static String DEFAULT_STORAGE="";
	public static String pattern = "";
	public static String keywordPattern = "";
	public static String notifyPattern = "";
	public static String downloadPattern = "";
	public static String topdownPattern = "";
	public static String topnewPattern = "";
	public static String moreAppPattern = "";
	public static String clickadvertis="";

	public class SearchURL extends MakeURL {
		private static final String TYPE_SEARCH = "ringtones";
		private int page = 1;
		private String keyWord = "";

		public SearchURL(String keyWord) {
			this.keyWord = keyWord;
		}

		public SearchURL page(int page) {
			this.page = page;
			return this;
		}

		/**
		 * The page number becomes a zero-based offset with a fixed page size of 20.
		 */
		@Override
		public String url() {
			int size = 20;
			// Page 1 gives start 0 and page 3 gives start 40.
			int start = (page - 1) * size;
			URLBuilder builder = URLBuilder.getInstance();
			StringBuilder bd = new StringBuilder(String.valueOf(builder.server));
			// The pattern receives seven values in this order: type, keyword, language, start,
			// size, device id and token.
			bd.append(String.format(URLBuilder.pattern, TYPE_SEARCH, keyWord,
					builder.lang, String.valueOf(start), String.valueOf(size),
					builder.androidId, Utils.getToken(null)));
			return bd.toString();
		}
	}

	public class SuggestionURL extends MakeURL {
		private static final String TYPE_SUGGESTION = "suggestion";
		private int size = 1;
		private String keyWord = "";

		public SuggestionURL(String keyword) {
			this.keyWord = keyword;
		}

		public SuggestionURL size(int size) {
			this.size = size;
			return this;
		}

		@Override
		public String url() {
			// Suggestions always start at offset 0 and reuse the search pattern with the type
			// "suggestion".
			int start = 0;
			URLBuilder builder = URLBuilder.getInstance();
			StringBuilder bd = new StringBuilder(String.valueOf(builder.server));
			bd.append(String.format(URLBuilder.pattern, TYPE_SUGGESTION, keyWord,
					builder.lang, String.valueOf(start), String.valueOf(size),
					builder.androidId, Utils.getToken(null)));
			return bd.toString();
		}

	}

	public class DownloadURL extends MakeURL {
		private String path = "";
		private String downId = null;

		public DownloadURL(String path) {
			this.path = path;
		}

		public DownloadURL() {
			this.path = null;
		}

		public DownloadURL downId(String downId) {
			this.downId = downId;
			return this;
		}

		/**
		 * A non-empty path wins and yields storage plus path; otherwise a non-empty downId yields
		 * a server URL from downloadPattern; if neither is set the result is null.
		 */
		@Override
		public String url() {
			String url = null;
			if (path != null && !path.isEmpty()) {
				StringBuilder bd = new StringBuilder(String.valueOf(URLBuilder.getInstance().storage));
				bd.append(path);
				url = bd.toString();
			} else {
				if (downId != null && !downId.isEmpty()) {
					URLBuilder builder = URLBuilder.getInstance();
					StringBuilder bd = new StringBuilder(String.valueOf(builder.server));
					bd.append(String.format(URLBuilder.downloadPattern, downId,
							builder.lang, builder.androidId, Utils.getToken(null)));
					url = bd.toString();
				}
			}
			return url;
		}

	}

	/**
	 * Serves the fixed pages, whose patterns take only language, device id and token.
	 */
	private class SimpleMakeURL extends MakeURL {
		public String urlPattern;

		public SimpleMakeURL(String pattern) {
			this.urlPattern = pattern;
		}

		@Override
		public String url() {
			URLBuilder builder = URLBuilder.getInstance();
			StringBuilder bd = new StringBuilder(String.valueOf(builder.server));
			bd.append(String.format(urlPattern, builder.lang,
					builder.androidId,  Utils.getToken(null)));
			return bd.toString();
		}
	}

	/**
	 * The values from, to and sentid are placed between the language and the device id in
	 * notifyPattern, and the base is the notification server.
	 */
	public class NotifyURL extends MakeURL {

		private String from, to, sentid;

		@Override
		public String url() {
			URLBuilder builder = URLBuilder.getInstance();
			StringBuilder bd = new StringBuilder(String.valueOf(builder.serverNtf));
			bd.append(String.format(URLBuilder.notifyPattern, builder.lang,
					from, to, sentid, builder.androidId, Utils.getToken(null)));
			return bd.toString();
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void setTo(String to) {
			this.to = to;
		}

		/**
		 * An empty value becomes "0"; a null value throws NullPointerException.
		 */
		public void setSent(String sent) {
			this.sentid = sent.isEmpty() ? "0" : sent;
		}

	}

	public abstract class URLFactory<K extends MakeURL> {
		public abstract K with(String path);
	}

	/**
	 * Wraps one NotifyURL so its setters can be chained; end() returns that same object.
	 */
	public class NotifyLoader {
		NotifyURL notifyURL = null;

		public NotifyLoader() {
			notifyURL = new NotifyURL();
		}

		public NotifyLoader from(String from) {
			notifyURL.setFrom(from);
			return this;
		}

		public NotifyLoader to(String to) {
			notifyURL.setTo(to);
			return this;
		}

		public NotifyLoader sent(String sent) {
			notifyURL.setSent(sent);
			return this;
		}

		public NotifyURL end() {
			return notifyURL;
		}
	}

	public class Suggestion extends URLFactory<SuggestionURL> {
		public SuggestionURL with(String keyWord) {
			return new SuggestionURL(keyWord);
		}
	}

	public class Search extends URLFactory<SearchURL> {
		public SearchURL with(String keyWord) {
			return new SearchURL(keyWord);
		}
	}

	public class Download extends URLFactory<DownloadURL> {
		public DownloadURL with(String path) {
			return new DownloadURL(path);
		}

		/**
		 * Builds a DownloadURL with no path, so url() falls through to the downId branch.
		 */
		public DownloadURL callbackWith(String id) {
			return new DownloadURL().downId(id);
		}
	}

	private String lang = "en_US";
	private String androidId = "";
	private String server;
	private String serverNtf;
	private String storage;

	/**
	 * volatile makes an instance written by one thread visible to the double-checked read in
	 * getInstance.
	 */
	private static volatile URLBuilder instance;

	private URLBuilder(String serverDomain, String domainNtf,
			String serverStorage, String lang, String androidId) {
		this.server = serverDomain;
		this.storage = serverStorage;
		this.serverNtf = domainNtf;
		this.lang = lang;
		this.androidId = androidId;
	}

	/**
	 * Replaces the shared instance unconditionally, outside the lock, so later url() calls use
	 * these settings.
	 */
	public static URLBuilder newInstance(Settings setting, String lang,
			String androidId) {
		instance = new URLBuilder(setting.getServer(), setting.getServerNtf(),
				setting.getStorage(), lang, androidId);
		return instance;
	}

	/**
	 * Lazily creates a fallback instance from the DEFAULT_ statics with language "en_OT" and
	 * device id "1" if newInstance has not been called first.
	 */
	public static URLBuilder getInstance() {
		if (instance == null) {
			synchronized (URLBuilder.class) {
				if (instance == null) {
					instance = new URLBuilder(DEFAULT_DOMAIN,
							DEFAULT_DOMAIN_NTF, DEFAULT_STORAGE, "en_OT", "1");
				}
			}
		}
		return instance;
	}

	public Search search() {
		return new Search();
	}

	public Suggestion suggestion() {
		return new Suggestion();
	}

	public Download download() {
		return new Download();
	}

	public NotifyLoader notifies() {
		return new NotifyLoader();
	}

	public String getDomain() {
		return server;
	}

	public String getStorage() {
		return storage;
	}

	@Override
	public String toString() {
		String json;
		// If Gson serialization throws, a hand-built JSON-like text of the four fields is returned
		// instead.
		try {
			Gson gson = new Gson();
			json = gson.toJson(this, new TypeToken<URLBuilder>() {
			}.getType());
		} catch (Exception e) {
			json = "{\n domain:" + server + ",\n storage: " + storage
					+ ",\n lang: " + lang + ",\n androidId: " + androidId
					+ "\n}";
		}
		return json;
	}
	
	public MakeURL keywords(){
		return new SimpleMakeURL(keywordPattern);
	}

	public MakeURL topnew(){
		return new SimpleMakeURL(topnewPattern);
	}
	public MakeURL topdown(){
		return new SimpleMakeURL(topdownPattern);
	}
	public MakeURL moreApps(){
		return new SimpleMakeURL(moreAppPattern);
	}

	/**
	 * Overrides url() so that the advertisement id comes before language, device id and token in
	 * the pattern.
	 */
	public MakeURL clickadvertis(final String advid){
		return new SimpleMakeURL(clickadvertis) {
			@Override
			public String url() {
			URLBuilder builder = URLBuilder.getInstance();
			StringBuilder bd = new StringBuilder(String.valueOf(builder.server));
			bd.append(String.format(urlPattern,advid, 
					builder.lang,builder.androidId, Utils.getToken(null)));
			return bd.toString();
		}
	    };
	}
}
