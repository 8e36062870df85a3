package com.talrator.common;

public final class Consts {

	/** The operators of the SIM that the SDK tells apart. */
	public enum Operators {
		/**
		 * getOperator maps SIM codes to these. Any other operator gives null.
		 */
		ChinaMobile, ChinaUnicom, ChinaTelecom
	}

	/** The stores that viewMoreGames can open. */
	public enum GameStore {
		/**
		 * viewMoreGames looks up the settings' store address by these names.
		 */
		GooglePlay, Amazon
	}
}
