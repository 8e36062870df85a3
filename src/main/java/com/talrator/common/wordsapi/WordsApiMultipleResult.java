package com.talrator.common.wordsapi;

/**
 * The words service's list of forbidden words, filled by Gson: {"words": [...]}.
 */
public class WordsApiMultipleResult {
	/**
	 * Stays null when the reply lacks "words".
	 */
	private String[] words;

	public String[] getWords() {
		return words;
	}
}
