package com.talrator.common.wordsapi;

/**
 * The words service's answer to a word check, filled by Gson: {"word", "valid"}.
 */
public class WordsApiSingleResult {
	private String word;
	/**
	 * Stays false when the reply lacks "valid".
	 */
	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		return "{\"word\": " + word + ", \"valid\": " + valid + "}";
	}
}
