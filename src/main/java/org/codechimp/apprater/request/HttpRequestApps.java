/*
 * Fetches and parses an app list. sendGetInputStream opens a GET connection with a custom user
 * agent and unwraps gzip bodies. getString reads a stream into text and closes it. getListModel
 * turns a JSON object holding a "data" array into Model entries. Read and parse errors are logged,
 * and the caller gets partial or empty results instead of an exception.
 */
package org.codechimp.apprater.request;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.codechimp.apprater.model.Model;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestApps {
	private static final String USER_AGENT = "TPcom/1.0 ";
	private static final String TAG = "ParseJson";

	public static String getString(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" added back.
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			Log.e("Error: ", TAG, e);
		} finally {
			try {
				// Closed in finally so the stream is released even after a read error.
				is.close();
			} catch (IOException e) {
				Log.e("Error: ", TAG, e);
			}
		}
		return sb.toString();
	}

	public static List<Model> getListModel(String datajson) {
		List<Model> listModel = new ArrayList<Model>();
		JSONObject json;
		try {
			json = new JSONObject(datajson);
			JSONArray jSonArray = json.getJSONArray("data");
			// Each element needs "url", "images" and "id", or getString throws. A missing key ends
			// the loop, keeping the entries parsed before it. "name" falls back to "Test".
			for (int i = 0; i < jSonArray.length(); i++) {
				Model model = new Model();
				JSONObject jSonObjectModel = jSonArray.getJSONObject(i);
				model.setmLink(jSonObjectModel.getString("url"));
				model.setmLinkImage(jSonObjectModel.getString("images"));
				model.setmTilte(jSonObjectModel.optString("name", "Test"));
				model.setId(jSonObjectModel.getString("id"));
				listModel.add(model);
			}

		} catch (JSONException e) {
			Log.e("Error: ", TAG, e);
		}
		return listModel;
	}

	public static InputStream sendGetInputStream(String urlgetdata) throws Exception {
		URL obj = new URL(urlgetdata);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		// optional default is GET
		con.setRequestMethod("GET");

		// add request header
		String sytemAgent = System.getProperty("http.agent");
		// The system "http.agent" property is appended after "TPcom/1.0 ". If that property is
		// unset, the text "null" is appended.
		con.setRequestProperty("User-Agent", USER_AGENT + sytemAgent);
		try {
			// Reading the header sends the request. A value containing "gzip" has its body wrapped
			// for decompression.
			String contentEnCode = con.getContentEncoding();
			if (contentEnCode != null && contentEnCode.indexOf("gzip") >= 0) {
				return new GZIPInputStream(con.getInputStream());
			}
		} catch (Exception e) {
			Log.e("Error: ", TAG, e);
		}
		// Reached when the body is not gzip or the header check failed. Exceptions from
		// getInputStream pass to the caller.
		return con.getInputStream();
	}
}
