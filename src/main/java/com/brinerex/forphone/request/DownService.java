/*
 * Fetches JSON lists from the server at URLBuilder addresses and turns them into ringtone,
 * notification, keyword and app lists. Each public method builds a MakeURL and passes it to
 * getSource. By default getSource goes through HttpRequest's in-memory cache, and on an error it
 * falls back to a direct request. The body is then parsed with Gson into an ObjectJson wrapper,
 * and its data is copied into a new list. Failures are logged and give an empty or partly filled
 * list instead of an exception, and keywords are kept in a static list after the first fetch that
 * yields data.
 */
package com.brinerex.forphone.request;

import com.brinerex.forphone.Utils;
import com.brinerex.forphone.model.App;
import com.brinerex.forphone.model.Notify;
import com.brinerex.forphone.model.ObjectJson;
import com.brinerex.forphone.model.Ringtone;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DownService {
    private static final String TAG = DownService.class.getName();
    public static final String START_KEY = "<div class=\"section medium-margin-top\">";
    public static final String END_KEY1 = "<div class=\"section\">";
    public static final String END_KEY2 = "<!-- END .section -->";
    public static final String END_KEY3 = "<div class=\"pagination\">";
    public static String urlCountry = "";
    public static String urlServerInfo = "";
    /**
     * Lazily matches a whole data-code="..." or title="..." attribute, stopping at the first
     * closing quote after it.
     */
    public static final Pattern PARAM_PATTERN = Pattern.compile("(data-code=\".*?\")|(title=\".*?\")");
    /**
     * Matches from an item-song div to the nearest end-of-tool-song marker; without DOTALL the dot
     * stops at line breaks, so a block only matches when it sits on one line.
     */
    public static final Pattern SONG_PATTERN = Pattern.compile("<div class=\"item-song\".*?(<!-- END .tool-song -->)");


    public static String getSource(final MakeURL url) {
        return getSource(url, true);
    }

    /**
     * With usCache true the body may come from HttpRequest's cache. On any exception a direct
     * request is tried once more, and if that also fails the result is an empty string.
     */
    public static String getSource(final MakeURL url, boolean usCache) {
        try {
            Utils.LOG("url.url()","url.url() "+url.url());
            if (usCache)
            return HttpRequest.sendGet(url.url());
            return HttpRequest.sendGetServer(url.url());
        } catch (Exception ex) {
            Utils.LOG(ex, TAG, "getSource Exception");
            try {
                return HttpRequest.sendGetServer(url.url());
            } catch (Exception e) {
                Utils.LOG(e, TAG, "Exception");
            }
        }
        return "";
    }

    /**
     * Each parsed ringtone is marked online before it is added. An empty body leaves the list
     * empty, and an error midway keeps the items added so far.
     */
    private static List<Ringtone> getRingtones(MakeURL url) {
        List<Ringtone> ringtones = new ArrayList<Ringtone>();
        try {
            String src = getSource(url);
            if (src!=null&&!src.isEmpty()) {
                ObjectJson<Ringtone> rootJson = new Gson()
                        .fromJson(src, ObjectJson.getType(Ringtone.class));
                for (Ringtone ringtone : rootJson.getData()) {
                    ringtones.add(ringtone.online(true));
                }
                return ringtones;
            }
        } catch (Exception ex) {
            Utils.LOG(ex, TAG, "Exception");
        }
        return ringtones;
    }

    public static List<Ringtone> topnewRingtone() {
        return getRingtones(URLBuilder.getInstance().topnew());
    }

    public static List<Ringtone> topdownRingtone() {
        return getRingtones(URLBuilder.getInstance().topdown());
    }

    /**
     * The keyword is trimmed and URL-encoded before it goes into the address, and page selects the
     * result page.
     */
    public static List<Ringtone> searchRingtone(String keyWord, int page) {
        return getRingtones(URLBuilder.getInstance().search().with(urlEncoder(keyWord)).page(page));
    }

    /**
     * Encodes as UTF-8 form data, then turns each plus into %20 so spaces are sent as %20; for
     * example " love song " becomes love%20song. If encoding throws, including on null input, the
     * argument comes back unchanged.
     */
    private static String urlEncoder(String in) {

        try {
            in = URLEncoder.encode(in.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception ex) {
        }
        return in;
    }

    public static List<Ringtone> getSuggestion(String query, int size) {
        List<Ringtone> ringtones = new ArrayList<Ringtone>();
        try {
            String src = getSource(URLBuilder.getInstance().suggestion().with(urlEncoder(query)).size(size));
            if (src != null && src.length() > 0) {
                ObjectJson<Ringtone> rootJson = new Gson()
                        .fromJson(src, ObjectJson.getType(Ringtone.class));
                ringtones.addAll(rootJson.getData());

            }


        } catch (Exception ex) {
            Utils.LOG(ex, "getSuggestion", "Exception");
        }
        return ringtones;

    }

    /**
     * Skips the cache, so each call asks the server afresh. The ignored ids are sent joined by
     * commas and are also dropped locally, so none of them reaches the result even if the server
     * returns it. An empty ignores list copies the data as is.
     */
    public static List<Notify> getNotifies(String from, String to, List<String> ignores) {
        List<Notify> notifies = new ArrayList<Notify>();
        try {
            String src = getSource(URLBuilder.getInstance().notifies().from(from).to(to)
                    .sent(Utils.join(",", ignores))
                    .end(), false);

            if (src != null && src.length() > 0) {
                ObjectJson<Notify> rootJson = new Gson()
                        .fromJson(src, ObjectJson.getType(Notify.class));
                if (!ignores.isEmpty()) {
                    for (Notify notify : rootJson.getData()) {
                        if (!ignores.contains(notify.getId())) {
                            notifies.add(notify);
                        }
                    }
                } else {
                    notifies.addAll(rootJson.getData());
                }


            }


        } catch (Exception ex) {
            Utils.LOG(ex, "getNotifies", "Exception");
        }
        return notifies;

    }

    /**
     * Filled by getKeywords and reused on later calls; it stays empty, and so is fetched again,
     * until a response yields data.
     */
    private static List<Ringtone> keywords = new ArrayList<Ringtone>();

    /**
     * The first entry is a search_trends marker with a null second argument, followed by each
     * trimmed comma-separated keyword. For example, "Love, iPhone 7, iphone x, Rock" gives
     * search_trends, Love, iPhone 7, Rock.
     */
    public static List<Ringtone> getKeywords() {
        if (keywords != null && keywords.size() > 0) return keywords;
        try {
            String src = getSource(URLBuilder.getInstance().keywords());

            if (src != null && src.length() > 0) {
                ObjectJson<LinkedTreeMap<String, String>> rootJson = new Gson()
                        .fromJson(src, ObjectJson.getType(LinkedTreeMap.class));
                if (rootJson.getData().size() > 0) {
                    String datas = rootJson.getData().get(0).get("keyword");
                    keywords = new ArrayList<Ringtone>();
                    keywords.add(Ringtone.newRingtone("search_trends", null));
                    String[] listData = datas.split(",");
                    // only the first keyword mentioning "iphone" is kept
                    boolean iPhone = false;
                    for (int i = 0; i < listData.length; i++) {
                        String temp = listData[i].trim();
                        if (temp.toLowerCase().contains("iphone")) {
                            if (iPhone) continue;
                            iPhone = true;
                        }
                        keywords.add(Ringtone.newRingtone(temp, ""));
                    }
                }
            }
        } catch (Exception ex) {
            Utils.LOG(ex, "getKeywords", "Exception: " + URLBuilder.getInstance().keywords());
            // A list cut short by the error is not kept, so the next call fetches again.
            keywords = new ArrayList<Ringtone>();
        }
        return keywords;
    }


    /**
     * Reads the app list through the cache; on failure the URL is logged and an empty list is
     * returned.
     */
    public static List<App> getMoreApps() {
        List<App> apps = new ArrayList<App>();
        try {

            String src = getSource(URLBuilder.getInstance().moreApps());

            if (src != null && src.length() > 0) {
                ObjectJson<App> rootJson = new Gson()
                        .fromJson(src, ObjectJson.getType(App.class));
                apps.addAll(rootJson.getData());
            }
        } catch (Exception ex) {
            Utils.LOG(ex, "getMoreApps", "Exception: " + URLBuilder.getInstance().moreApps().url());
        }
        return apps;
    }
}
