/*
 * Wraps the two word service calls, each as a one-shot DataConn whose onPostExecute translates the
 * reply into one of the numeric codes below and reports it to the callback. Each call first tells
 * the callback it started, then returns at once; the result arrives later on the UI thread. A
 * successfully loaded word list is kept in allWords and read through getAllWords.
 */
package com.talrator.common.wordsapi;

import com.google.gson.Gson;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.Settings;

public class WordsApi {

	// success codes
	public static final int SUCCESS_CODE = 0;

	// error codes
	public static final int ERROR_CODE_INCORRECT_JSON = 1;
	public static final int ERROR_CODE_WORD_NOT_VALID = 2;
	public static final int ERROR_CODE_WORDS_NOT_LOADED = 3;
	public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 4;
	public static final int ERROR_CODE_UNAUTHORIZED = 5;
	
	private IWordsApiCallback callback;
	/**
	 * Null until the first successful list load; each later success replaces it.
	 */
	private String[] allWords;

	public WordsApi(IWordsApiCallback callback) {
		super();
		this.callback = callback;
	}

	/**
	 * Returns an empty array, not null, before any list has loaded.
	 */
	public String[] getAllWords() {
		if (allWords == null)
			return new String[] {};
		
		return allWords;
	}

	public void checkWord(String word) {
		callback.onCheckWord();
		try {
			DataConn dc = new DataConn() {

				@Override
				protected void onPostExecute(String s) {
					// Null comes from any failure DataConn catches, such as a non-object reply, so
					// it is reported as server unavailable too.
					if (s == null || s.equals(DataConn.SERVER_NOT_AVAILABLE))
						callback.onCheckWordResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
					else if (s.equals(DataConn.UNAUTHORIZED_401))
						callback.onCheckWordResultReceived(ERROR_CODE_UNAUTHORIZED, "Unauthorized");
					else {
						WordsApiSingleResult result = new Gson().fromJson(s, WordsApiSingleResult.class);
						Log.i("MySDK WordsAPI", result.toString());
						if (result.isValid())
							callback.onCheckWordResultReceived(SUCCESS_CODE, "Word valid");
						else
							callback.onCheckWordResultReceived(ERROR_CODE_WORD_NOT_VALID, "Word not valid");
					}
					
				}
			};
			
			// the word is escaped as a JSON string value
			String json = "{\"word\": " + new Gson().toJson(String.valueOf(word)) + "}";
			// Always POSTs; a null word is sent as the string "null", because String.valueOf
			// yields that text before it is escaped.
			dc.execute(json, Settings.Instance.getWordsApiCheckWordURL(), "true");
		}
		catch (Exception ex) {
			ExceptionHandler.HandleException(WordsApi.class.getName(),
					"checkWord", ex, true);
			// Only exceptions while building or starting the task land here; failures of the
			// request itself arrive through onPostExecute.
			callback.onCheckWordResultReceived(ERROR_CODE_INCORRECT_JSON, "Incorrect JSON");
		}
	}

	public void getAllForbiddenWords() {
		callback.onGetAllWords();
		try {
			DataConn dc = new DataConn() {

				@Override
				protected void onPostExecute(String s) {

					// As in checkWord, null and the marker strings mean a failed request.
					if (s == null || s.equals(DataConn.SERVER_NOT_AVAILABLE) || s.equals(DataConn.UNAUTHORIZED_401)) {
						callback.onGetAllWordsResultReceived(ERROR_CODE_WORDS_NOT_LOADED, "Words not loaded");
						return;
					}
					WordsApiMultipleResult result = new Gson().fromJson(s, WordsApiMultipleResult.class);
					Log.i("MySDK WordsAPI", "Result count: " + result.getWords().length);
					allWords = result.getWords();
					callback.onGetAllWordsResultReceived(SUCCESS_CODE, "Words loaded");
				}
			};
			
			String json = "";
			// Posts an empty body to the list URL.
			dc.execute(json, Settings.Instance.getWordsApiGetWordsURL(), "true");
		}
		catch (Exception ex) {
			ExceptionHandler.HandleException(WordsApi.class.getName(),
					"getAllForbiddenWords", ex, true);
			callback.onGetAllWordsResultReceived(ERROR_CODE_WORDS_NOT_LOADED, "Words not loaded");
		}
	}
}
