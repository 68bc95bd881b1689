package com.lorbebex.CardioTrainer.utils;

/**
 * The clock the account settings read.
 */
public class SystemTime {

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
