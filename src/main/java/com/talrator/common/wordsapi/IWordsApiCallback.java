/*
 * Receives a start notice, then a coded result, for each WordsApi request.
 */
package com.talrator.common.wordsapi;

public interface IWordsApiCallback {

	public void onCheckWord();
	public void onGetAllWords();
	public void onCheckWordResultReceived(int errorCode, String text);
	public void onGetAllWordsResultReceived(int errorCode, String text);
}
