/*
 * Checks WordsApi against a running server. Each API result comes back through the callback below,
 * which adds a string such as "check <code>" or "words <code>" to the inherited results list, and
 * each test reads those strings back with next() in the order the calls were made.
 */
package com.talrator.common.wordsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talrator.common.ServerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordsApiTest extends ServerTestSupport {

	/**
	 * The two start callbacks record nothing and only the result callbacks add a line, so each API
	 * call is expected to leave exactly one entry for next() to read.
	 */
	private final WordsApi wordsApi = new WordsApi(new IWordsApiCallback() {
		@Override
		public void onCheckWord() {
		}

		@Override
		public void onGetAllWords() {
		}

		@Override
		public void onCheckWordResultReceived(int errorCode, String text) {
			results.add("check " + errorCode);
		}

		@Override
		public void onGetAllWordsResultReceived(int errorCode, String text) {
			results.add("words " + errorCode);
		}
	});

	@Test
	public void checkWordTellsCleanWordsFromForbiddenAndEmptyOnes() throws InterruptedException {
		wordsApi.checkWord("Ace");
		assertEquals("check " + WordsApi.SUCCESS_CODE, next());
		wordsApi.checkWord("BigIdiot");
		assertEquals("check " + WordsApi.ERROR_CODE_WORD_NOT_VALID, next());
		// An empty word is refused with the same code as a forbidden one.
		wordsApi.checkWord("");
		assertEquals("check " + WordsApi.ERROR_CODE_WORD_NOT_VALID, next());
	}

	@Test
	public void getAllForbiddenWordsLoadsTheList() throws InterruptedException {
		// Before any load, getAllWords gives an empty array, not null.
		assertArrayEquals(new String[0], wordsApi.getAllWords());
		wordsApi.getAllForbiddenWords();
		assertEquals("words " + WordsApi.SUCCESS_CODE, next());
		assertArrayEquals(new String[] {"idiot", "stupid", "loser"}, wordsApi.getAllWords());
	}

	@Test
	public void serverDownGivesErrorCodesWithoutACrash() throws InterruptedException {
		// With the server stopped, the two calls report different codes: a check gives
		// server-not-available, while a list load gives words-not-loaded.
		server.stop();
		wordsApi.checkWord("Ace");
		assertEquals("check " + WordsApi.ERROR_CODE_SERVER_NOT_AVAILABLE, next());
		wordsApi.getAllForbiddenWords();
		assertEquals("words " + WordsApi.ERROR_CODE_WORDS_NOT_LOADED, next());
	}
}
