/*
 * Sends one leaderboard request to a server on a background thread and returns the response body
 * as a compact JSON string. doInBackground takes the JSON body, URL and POST flag from its
 * parameters, and getServerJson issues the request through makeRequest, then turns the status code
 * and body into the result. A 401 status yields UNAUTHORIZED_401, any other non-200 status yields
 * SERVER_NOT_AVAILABLE, and an exception yields null.
 */
package com.talrator.common.leaderboard;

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
     * Returned in place of JSON, so callers compare the result against these markers before
     * parsing it.
     */
    public static final String SERVER_NOT_AVAILABLE = "SERVER_NOT_AVAILABLE";
    public static final String UNAUTHORIZED_401 = "UNAUTHORIZED_401";

    /**
     * When makeRequest returns null, reading its status throws, and the catch below turns that
     * into a null result.
     */
    private String getServerJson(String url, String json, boolean post){
        try{
            Log.i("MySDK Leaderboard", "Sending request to "+url);
            HttpResponse response = makeRequest(url, json, post);
            int code = response.getStatusLine().getStatusCode();
            Log.i("MySDK Leaderboard","Statuscode: "+code);
            if(code != 200){
                switch(code){
                    case 401:
                        return UNAUTHORIZED_401;
                }
                return SERVER_NOT_AVAILABLE;
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();

            while((sResponse = reader.readLine())!=null)
            {
                // readLine strips line breaks, so one is appended back; the JSON parser ignores
                // them.
                s.append(sResponse+"\n");
            }
            Log.i("MySDK Leaderboard","Leaderboard JSON received from server: "+s.toString());
            JsonParser parser = new JsonParser();
            // A body that parses to something other than a JSON object fails this cast and ends in
            // the catch, giving null.
            JsonObject jsonobj = (JsonObject) parser.parse(s.toString());
            if(jsonobj != null){
                Log.i("MySDK Leaderboard","Going to load JSON values.");
                // Re-serialising returns a compact string rather than the raw body text.
                return jsonobj.toString();
            }else{
                return null;
            }
        }catch(Exception ex){
            Log.e("MySDK Common Java",ex.getMessage());
        }
        return null;
    }

    /**
     * Returns null when building or sending the request throws an encoding, protocol or I/O
     * exception; a fresh DefaultHttpClient is made for each call.
     */
    private HttpResponse makeRequest(String url, String json, boolean post){
        HttpRequestBase httpRequest =null;
        
        if(post){
            httpRequest = new HttpPost(url);
        }else{
            httpRequest = new HttpGet(url);
        }
        

        try{
            httpRequest.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
            
            Log.i("MySDK Common Java","User agent set to "+System.getProperty("http.agent"));
            
            // Only POST carries the JSON body; for GET the json argument is ignored.
            if(post){
                ((HttpPost)httpRequest).setEntity(new StringEntity(json, "UTF-8"));
            }
            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-type", "application/json");
            HttpClient client = new DefaultHttpClient();
            return client.execute(httpRequest);
        } catch (UnsupportedEncodingException e) {
            Log.e("MySDK Common Java",e.getMessage());
        }catch (ClientProtocolException e) {
            Log.e("MySDK Common Java",e.getMessage());
        }catch (IOException e) {
            Log.e("MySDK Common Java",e.getMessage());
        }
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        String response="";
        try {
            // Parameters are positional: JSON body, URL, then the POST flag. Only the exact string
            // true selects POST, and fewer than three parameters throw, so null is returned.
            String json = params[0];
            String url = params[1];
            boolean post = "true".equals(params[2]);
            
            Log.i("MySDK Cross-Promotion", "Send Leaderboard JSON: "+json);
            response = getServerJson(url, json, post);
        } catch (Exception e) {
            Log.e("MySDK Cross-Promotion", "FAILURE sending Crosspromotion JSON!");
            ExceptionHandler.HandleException(DataConn.class.getName(),
                    "doInBackground", e, true);
            return null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        
    }
}
