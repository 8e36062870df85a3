/*
 * Runs one JSON HTTP request off the UI thread and hands the outcome to onPostExecute as a single
 * string. doInBackground unpacks its parameters, getServerJson sends them through makeRequest and
 * reads a 200 reply as a JSON object, and subclasses override onPostExecute to act on the result.
 * Failures come back as a marker string or null, never as an exception.
 */
package com.talrator.common.wordsapi;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataConn extends AsyncTask<String, String, String> {

	/**
	 * Returned for any non-200 status except 401, e.g. 404 or 500. A successful result is a
	 * serialized JSON object starting with {, so it cannot equal either marker.
	 */
	public static final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";
	public static final String UNAUTHORIZED_401 = "UNAUTHORIZED_401";

	private String getServerJson(String url, String jsonStr, boolean post) {
		try {
			Log.i("MySDK WordsAPI", "Sending request to " + url);
			HttpResponse response = makeRequest(url, jsonStr, post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));

				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}

				Log.i("MySDK WordsAPI", "Words API JSON received from server: "
						+ builder.toString());
				JsonParser parser = new JsonParser();

				// A body that is not a JSON object makes this throw, and the catch below returns
				// null.
				JsonObject jsonObj = (JsonObject) parser.parse(builder
						.toString());
				if (jsonObj != null) {
					Log.i("MySDK WordsAPI", "Going to load JSON values.");

					return jsonObj.toString();
				}
			}
			else {

				switch (statusCode) {
					case 401: // unauthorized
						return UNAUTHORIZED_401;	
				
					default:
						return SERVER_NOT_AVAILABLE;
				}
				
			}
			
			return null;
		} catch (Exception e) {
			Log.e("MySDK Common Java", e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null on an I/O or protocol error; getServerJson then throws on the null response and
	 * returns null. A new client is built per call.
	 */
	private HttpResponse makeRequest(String url, String jsonStr, boolean post) {
		HttpRequestBase request = null;
		try {
			if (post)
				request = new HttpPost(url);
			else
				request = new HttpGet(url);

			request.getParams().setParameter("http.useragent",
					System.getProperty("http.agent"));
			Log.i("MySDK Common Java", "User agent set to " + System.getProperty("http.agent"));
			
			if (post) {
				((HttpPost)request).setEntity(new StringEntity(jsonStr, "UTF-8"));
			}
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");
			HttpClient client = new DefaultHttpClient();
			return client.execute(request);
		} catch (UnsupportedEncodingException exception) {
				Log.e("MySDK Common Java", exception.getMessage());
		} catch (ClientProtocolException e) {
				Log.e("MySDK Common Java", e.getMessage());
		} catch (IOException e) {
				Log.e("MySDK Common Java", e.getMessage());
		}

		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		String retval = null;
		try {
			// Parameters are positional: body, URL, post flag; fewer than three make indexing
			// throw, which is caught and yields null.
			String jsonStr = params[0];
			String theUrl = params[1];
			String isPost = params[2];
			Log.i("MySDK WordsAPI", "Send Leaderboard JSON: " + jsonStr);

			// Any flag but exactly "true", null included, sends a GET, which carries no body.
			retval = getServerJson(theUrl, jsonStr, "true"
					.equals(isPost));
		} catch (Exception ex) {
			Log.e("MySDK WordsAPI", "FAILURE sending Leaderboard JSON!");
			ExceptionHandler.HandleException(DataConn.class.getName(),
					"doInBackground", ex, true);
		}

		return retval;
	}

	/**
	 * Runs on the UI thread with the background result; WordsApi subclasses replace it.
	 */
	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
	}
}
