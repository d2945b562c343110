/*
 * Static helpers for a ringtone app. They load ringtone lists from a bundled JSON asset, a cached
 * JSON file, or the downloaded entries kept in preferences, and turn each into Ringtone objects
 * through Gson in stringToItems. Storage paths go through dirCache and buildPath, which choose
 * external storage when it is mounted and the app cache directory otherwise, creating folders on
 * the way. writeMp3file is the copy routine that copyRing and writeMp3ToCache share, and it picks
 * its source from the ringtone URL. The download URL it builds through URLBuilder uses the
 * patterns that initPrivateKey assigns.
 */
package com.brinerex.forphone;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import com.brinerex.forphone.enums.SET_TYPE;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.DownService;
import com.brinerex.forphone.request.HttpRequest;
import com.brinerex.forphone.request.URLBuilder;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Utils {

    /**
     * status of media sound
     */
    public static class Status {
        public static final String online = "Online";
        public static final String offline = "Offline";
        public static final String playing = "playing";
        public static final String pause = "pause";
        public static final String stop = "stop";
        public static final String click = "click";
        public static final String noClick = "noClick";
    }

    public static class Action {
        public static final String UpdateListView = "UpdateListView";
    }

    /**
     * Path segments that dirCache joins into Android/data/<package>/files/<dir> on external
     * storage; DIR_TXT holds JSON caches and DIR_MP3 holds copied audio.
     */
    private static final String DIR_ANDROID = "Android";
    private static final String DIR_DATA = "data";
    private static final String DIR_FILES = "files";
    private static final String DIR_TXT = "txt";
    private static final String DIR_MP3 = "mp3";
    /**
     * value cache ringtones
     */
    public static final String CACHE_KEY = "cache:";
    /**
     * URL prefix for bundled assets; writeMp3file strips it to get the AssetManager path, and
     * buildName checks for it.
     */
    public static final String rootAssets = "file:///android_asset/";
    /**
     * Name of the JSON list in the txt cache folder that dataOffline(context, true) reads.
     */
    public static final String CACHE_FILE = "data_cache.json";


    public static final int ListRingtoneFrag = 0;
    public static final int MoreAppFrag = 2;
    public static final int SearchFrag = 1;
    public static final String keySeach = "keySeachIndexFrag";
    public static final String keyCurrent = "keyCurrentIndexFrag";

    public static final String keyListSearch = "ListRingtoneSearchListener";
    public static final String keyOpenRingtone = "keyOpenRingtone";
    public static final String keyFrag2Search = "keyRingFrag2SearchActivity";
    public static final String keyNotGetBroadCast = "keyNotGetBroadCast";

    /**
     * Asset holding the bundled ringtone list that dataOffline reads when the cache is not
     * requested.
     */
    public static final String DATA_FILE = "infodata.json";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final SimpleDateFormat inputFormatDate = new SimpleDateFormat("ddMMyyyy");
    public static Typeface typeface;
    public static Typeface boldTypeface;
    public static final String KEY_TOP_NEW = "Top New";
    public static final String KEY_TOP_DOWN = "Top Downloads";
    public static final String KEY_SEARCH_TRENDS = "search_trends";

    /**
     * request code contact
     */
    public static final int REQUEST_CODE_CHOOSE_CONTACT = 5;


    /**
     * Picks the tag and message: a null array gives the default tag and "error: ", one entry
     * becomes the message under the default tag, and with two or more the first is the tag and the
     * second the message, with any further entries dropped.
     */
    public static void LOG(Throwable e, String... messages) {
        if (messages == null) {
            LOG("LOG ", "error: ", e);
        } else if (messages.length == 1) {
            LOG("LOG ", messages[0], e);
        } else {
            LOG(messages[0], messages[1], e);
        }

    }

    /**
     * A null first argument together with the array selects the Throwable overload, so the
     * messages go through unchanged and with no throwable.
     */
    public static void LOG(String... messages) {
        LOG(null, messages);
    }

    /**
     * Each value is turned into text with String.valueOf, so a null becomes "null"; passing a
     * String[] then resolves to the String varargs overload rather than back to this one.
     */
    public static void LOG(Object... values) {
        List<String> list = new ArrayList<>();
        for (Object object : values) {
            list.add(String.valueOf(object));
        }
        LOG(list.toArray(new String[list.size()]));
    }

    /**
     * Every other LOG overload ends up here, with a tag, a message and an optional throwable.
     */
    public static void LOG(String TAG, String msg, Throwable e) {
    }


    /**
     * Double-brace initialisation makes an anonymous ArrayList subclass, which is why it declares
     * a serialVersionUID.
     */
    public static List<Integer> viewBoldIds = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;

        {
            add(R.id.home_action);
            add(R.id.new_ring_action);
            add(R.id.down_action);
            add(R.id.moreapp_action);
        }
    };


    /**
     * Reads the bundled asset list, not the cache file.
     */
    public static List<Ringtone> dataOffline(Context context) {
        return dataOffline(context, false);
    }

    /**
     * If a stream is given, one line is read and the stream is closed in finally, even when the
     * read fails. The static endpoints and format patterns are then assigned, each pattern ending
     * with the fixed appid. URLBuilder fills the %s slots in the order written, for example path,
     * query, language, offset, limit, mobile id and token for pattern.
     */
    public static void initPrivateKey(InputStream privateKey) {
        if (privateKey != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(privateKey));
            try {
                reader.readLine();
            } catch (IOException e) {
                Utils.LOG(e, "Exception");
            } finally {
                try {
                    privateKey.close();
                } catch (IOException e) {
                    Utils.LOG(e, "Exception");
                }
            }
        }
        String appid = "ringtoneforphone";
        DownService.urlCountry = "http://ipinfo.io/json";
        DownService.urlServerInfo = "https://cdn.example/ringstorage/" + appid + "_data.json";
        URLBuilder.DEFAULT_DOMAIN = "http://api.example/minringtone/rest/";
        URLBuilder.DEFAULT_DOMAIN_NTF = "http://api.example/minringtone/rest/";
        URLBuilder.DEFAULT_STORAGE = "http://storage.example/ringstorage/";
        URLBuilder.pattern = "%s?q=%s&lang=%s&offset=%s&limit=%s&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.keywordPattern = "statistic?lang=%s&type=keyword&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.notifyPattern = "notifies?lang=%s&os=android&from=%s&to=%s&sentid=%s&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.downloadPattern = "download/%s?lang=%s&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.topdownPattern = "ringtopdown?lang=%s&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.topnewPattern = "ringtopnew?lang=%s&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.moreAppPattern = "apps?lang=%s&os=android&mobileid=%s&token=%s&appid=" + appid;
        URLBuilder.clickadvertis = "clickadvertis?advid=%s&lang=%s&mobileid=%s&token=%s&appid=" + appid;
    }

    /**
     * The stream is handled as in initPrivateKey. The token is the GMT day, hour and minute, each
     * two digits, read as one number plus 112233, then a random five-digit number, then that
     * number mod 9. For example day 5, 09:07 gives 050907 = 50907 + 112233 = 163140; with d =
     * 12345 the last digit is 6, so the token is "163140123456". The first part always has six
     * digits, so the token has twelve.
     */
    public static String getToken(InputStream privateKey) {
        if (privateKey != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(privateKey));
            try {
                reader.readLine();
            } catch (IOException e) {
                Utils.LOG(e, "Exception");
            } finally {
                try {
                    privateKey.close();
                } catch (IOException e) {
                    Utils.LOG(e, "Exception");
                }
            }
        }
        int d = randInt(10000, 99999);
        Calendar cal = getGreenwichMeanTime();
        String date = getDValue(cal.get(Calendar.DATE), 2);
        String hour = getDValue(cal.get(Calendar.HOUR_OF_DAY), 2);
        String min = getDValue(cal.get(Calendar.MINUTE), 2);
        int baseInt = 112233;
        int value = Integer.parseInt(date + hour + min) + baseInt;
        return String.valueOf(value) + String.valueOf(d) + (d % 9);
    }

    /**
     * Adds a single leading zero when the text is shorter than sizeCheck: 7 becomes "07" and 12
     * stays "12".
     */
    private static String getDValue(int i, int sizeCheck) {
        return String.valueOf(i).length() < sizeCheck ? "0" + String.valueOf(i) : String.valueOf(i);
    }

    /**
     * Both ends are inclusive: nextInt(90000) yields 0 to 89999, and adding 10000 gives 10000 to
     * 99999.
     */
    private static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * The calendar stays in the local zone, but moving the instant back by the zone and daylight
     * offsets makes its fields read GMT wall-clock time. For a zone at UTC+7 the offset is
     * 25200000 ms, so at local 14:00 the fields read 07:00.
     */
    private static Calendar getGreenwichMeanTime() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setLenient(false);
        int gmtoffset = calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET) ; // time zone + daylight saving offset
        calendar.setTimeInMillis(System.currentTimeMillis() - gmtoffset);
        return calendar;
    }

    /**
     * Each string in the preference set is one JSON object; they are joined into a JSON array and
     * parsed. An empty set gives "[]", which stringToItems returns as an empty list without
     * parsing. Only entries whose url names an existing file are kept, and the result is sorted
     * with the highest id first.
     */
    public static List<Ringtone> dataDownloaded() {
        RingPreferences preferences = RingPreferences.getInstance();
        Set<String> downloadData = preferences.getStringSet("RINGTONE_CACHE_DATA");

        StringBuilder builder = new StringBuilder("[");
        for (String string : downloadData) {
            // A length above 1 means an element follows the "[", so commas go only between
            // elements.
            if (builder.length() > 1) {
                builder.append(",");
            }
            builder.append(string);
        }
        builder.append("]");

        List<Ringtone> ringtones = new ArrayList<>();

        List<Ringtone> rings = Utils.stringToItems(builder.toString(), Ringtone.getListType());

        for (Ringtone ringtone : rings) {
            final String path = ringtone.getUrl();

            File file = new File(path);
            if (file.exists()) {
                ringtones.add(ringtone);
            }
        }

        //neu co file tai xuong nhung khong ton tai file. thi update lai cache
        if (ringtones.size() != rings.size()) {
            // The stored set is rebuilt from Ringtone.toString() of the kept entries, replacing
            // the old strings under the same key.
            Set<String> newDownload = new HashSet<>();
            for (Ringtone ringtone : ringtones) {
                newDownload.add(ringtone.toString());
            }
            preferences.putStringSet("RINGTONE_CACHE_DATA", newDownload);
        }

        Collections.sort(ringtones, new ComparatorRingtone());

        return ringtones;


    }


    /**
     * On an IOException, or a missing cache file, strData stays empty and an empty list comes
     * back.
     */
    public static List<Ringtone> dataOffline(Context context, boolean isCache) {
        String strData = "";
        if (isCache) {
            try {
                strData = readFileCache(context, CACHE_FILE);
            } catch (IOException e) {
                Utils.LOG(e, "IOException");
            }
        } else {
            try {
                InputStream inputStream = context.getAssets().open(DATA_FILE);
                strData = getString(inputStream);
            } catch (IOException e) {
                Utils.LOG(e, "IOException");
            }
        }
        return Utils.stringToItems(strData, Ringtone.getListType());
    }

    /**
     * Each line gets "\n" appended, the last one too, so the text always ends in a newline. If a
     * read fails, what was read so far is returned, and the stream is always closed.
     */
    public static String getString(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String strLine = null;
        StringBuilder sb = new StringBuilder();
        try {
            while ((strLine = reader.readLine()) != null) {
                sb.append(strLine + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    private static String buildName(Ringtone info, SET_TYPE setType) {
        String dirName = (setType == SET_TYPE.CONTACT) ? SET_TYPE.CONTACT.name() : setType.getFolder();
        String subName = info.getUrl();

        if (subName.startsWith(rootAssets)) {
            dirName += info.getUrl().replace("file:///android_asset/audio/", "");
        }

        if (subName.indexOf("/") >= 0) {
            subName = subName.substring(subName.lastIndexOf("/") + 1);
        }
        // Names of six characters or fewer, such as "ab.mp3", are left as they are.
        if (subName.length() > 6) {
            subName = subName.substring(subName.length() - 6);
        }
        if (subName.indexOf(".mp3") > 0) {
            subName = subName.substring(0, subName.indexOf(".mp3"));
        }
        dirName += subName + ".mp3";
        return "tp_" + dirName.replace(" ", "_").toLowerCase();
    }

    /**
     * Unlike dirCache, this writes to a folder named by setType directly under the external
     * storage root, or to the bare cache directory when storage is not mounted.
     */
    public static File copyRing(Context context, Ringtone ringtone, SET_TYPE setType) {

        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), setType.getFolder());
        } else {
            dir = context.getCacheDir();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String fileName = buildName(ringtone, setType);
        File file = new File(dir, fileName);
        // writeMp3file returns an existing target without copying, so the old file is removed
        // first to force a fresh copy.
        if (file.exists()) {
            file.delete();
        }

        return writeMp3file(context, ringtone, dir, fileName);
    }

    /**
     * The path is wrapped as an online Ringtone, so unless it carries the asset or cache prefix it
     * is downloaded. The result is also true when the file already existed and nothing was
     * fetched.
     */
    public static boolean writeMp3ToCache(Context context, String path, String fileName) {
        Ringtone ringtone = new Ringtone().online(true).path(path);
        File storageDir = dirCache(context, DIR_MP3);
        File temp = writeMp3file(context, ringtone, storageDir, fileName);
        return temp != null;
    }

    /**
     * An existing target is returned as it is. Otherwise the source is chosen in this order: a URL
     * containing the asset prefix, a URL starting with CACHE_KEY, an online ringtone fetched over
     * HTTP, then a local file path. With no source, the empty file is removed and null is
     * returned.
     */
    public static File writeMp3file(Context context, Ringtone ringtone, File storageDir, String fileName) {
        String stodir = "";
        try {
            String path = ringtone.getUrl();
            InputStream inputStream = null;
            // The full path is set before anything can throw, so the catch block knows which file
            // to delete.
            stodir = storageDir.getPath() + "/" + fileName;
            File file = new File(storageDir, fileName);
            if (!file.exists()) {

                // The empty target is created before its source is known; the branch below removes
                // it again when no stream is found.
                file.createNewFile();
                if (path.indexOf(rootAssets) >= 0) {
                    path = path.replace(rootAssets, "");
                    AssetManager assetManager = context.getAssets();
                    inputStream = assetManager.open(path);

                } else if (path.indexOf(CACHE_KEY) == 0) {
                    inputStream = new FileInputStream(Utils.fileMp3(context, path.replace(CACHE_KEY, "")));
                } else if (ringtone.isOnline()) {
                    String url = URLBuilder.getInstance().download().with(path).url();
                    inputStream = HttpRequest.sendGetInputStream(url);

                } else {
                    File f = new File(path);
                    if (f.exists()) {
                        inputStream = new FileInputStream(f);
                    }
                }

                if (inputStream != null) {
                    // try-with-resources closes both streams even if copying throws, and the outer
                    // catch then deletes the partial file.
                    try (InputStream in = inputStream; OutputStream outputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length;

                        // read returns -1 at end of stream, which ends the loop after the last 1
                        // KB chunk.
                        while ((length = in.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                    }

                    file = new File(storageDir, fileName);
                    return file;
                } else {
                    try {
                        file = new File(storageDir, fileName);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                    }
                    file = null;
                }
            }
            return file;
        } catch (Exception e) {
            Utils.LOG(e, Utils.class.getName(), "Error save " + stodir + " \n" + ringtone.toString());
            // Nothing throws once an existing file was found, so this is the copy begun above:
            // an empty or partial file is not kept.
            new File(stodir).delete();
        }
        return null;
    }


    /**
     * Each segment is appended in turn and its directory created, so buildPath(root, "a", "b")
     * gives root/a/b with both levels made. With no segments the base is returned unchanged and is
     * not created.
     */
    public static File buildPath(File base, String... segments) {
        File cur = base;
        for (String segment : segments) {
            if (cur == null) {
                break;
            } else {
                cur = new File(cur, segment);
            }
            if (!cur.exists()) {
                cur.mkdirs();
            }
        }
        return cur;
    }

    public static class ComparatorRingtone implements Comparator<Ringtone> {

        @Override
        public int compare(Ringtone ringtone1, Ringtone ringtone2) throws ClassCastException {
            return ringtone2.getId().compareTo(ringtone1.getId());
        }
    }

    /**
     * Going through dirCache creates the mp3 folder as a side effect, but not the file itself.
     */
    public static File fileMp3(Context context, String fileName) {
        File folder = dirCache(context, DIR_MP3);
        return new File(folder, fileName);
    }

    /**
     * The package name comes from MainActivity's class. For dir "txt" the result is
     * <external>/Android/data/<package>/files/txt, or <cacheDir>/files/txt when external storage
     * is not mounted.
     */
    public static File dirCache(Context context, String dir) {
        File storageDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String packageName = MainActivity.class.getPackage().getName();
            storageDir = buildPath(Environment.getExternalStorageDirectory(), DIR_ANDROID, DIR_DATA, packageName, DIR_FILES, dir);
        } else {
            storageDir = buildPath(context.getCacheDir(), DIR_FILES, dir);
        }
        return storageDir;
    }

    public static boolean isExitsFileCache(Context context, String file) {
        File folder = dirCache(context, DIR_TXT);
        File filePath = new File(folder, file);

        return filePath.exists();
    }

    /**
     * Returns true whenever the file existed, whatever delete reports.
     */
    public static boolean removeFileCache(Context context, String fileName) {
        File folder = dirCache(context, DIR_TXT);
        File filePath = new File(folder, fileName);
        if (filePath.exists()) {
            filePath.delete();
            return true;
        }
        return false;
    }

    /**
     * A missing file gives "", which stringToItems turns into an empty list. Text that is read
     * ends with the newline getString adds.
     */
    public static String readFileCache(Context context, String fileName) throws IOException {
        File cachePath = Utils.dirCache(context, DIR_TXT);
        File filePath = new File(cachePath, fileName);
        if (!filePath.exists()) {
            return "";
        }
        FileInputStream inputStream = new FileInputStream(filePath);
        return getString(inputStream);
    }

    /**
     * String tokens that are blank after trimming are skipped, and other tokens are not, so ["a",
     * " ", "b"] with "," gives "a,b". The delimiter goes only between tokens actually appended.
     */
    public static String join(CharSequence delimiter, Iterable<?> tokens) {
        final StringBuilder sb = new StringBuilder();
        for (final Object token : tokens) {
            if (token instanceof String && ((String) token).trim().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(delimiter);
            }

            sb.append(token.toString());
        }
        return sb.toString();
    }

    /**
     * An existing file is deleted and created again, so the new content replaces the old rather
     * than being appended. The content is written followed by a line separator.
     */
    public static boolean writeFileCache(Context context, String fileName, String content) {
        FileOutputStream out = null;
        BufferedWriter writer = null;
        try {
            File file = new File(Utils.dirCache(context, DIR_TXT), fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Utils.LOG(e, Utils.class.getName(), "WriteFileCache Error: " + e.getMessage());
                    return false;
                }
            } else {
                File dir = file.getParentFile();
                file.delete();
                file = new File(dir, fileName);
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(content);
            writer.newLine();

            return true;
        } catch (Exception e) {
            Utils.LOG(e, Utils.class.getName(), "WriteFileCache Error: " + e.getMessage());
            return false;
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer first flushes its buffered text into the underlying
                    // stream before that stream is closed.
                    writer.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Utils.LOG(e, Utils.class.getName(), "WriteFileCache Close Error: " + e.getMessage());
            }
        }
    }

    public static <T> List<T> stringToItems(String s, Type listtype) {
        // Strings of two characters or fewer, such as "" or "[]", skip Gson, and a parse failure
        // is logged; both give a new empty ArrayList.
        if (s != null && s.length() > 2) {
            try {
                return new Gson().fromJson(s, listtype);
            } catch (Exception e) {
                Utils.LOG(e, Utils.class.getName(), "Exception");
            }
        }
        return new ArrayList<>();
    }
}
