/*
 * Forwards tagged messages through static methods to one shared Commons Logging logger, prefixing
 * each message with its tag and a space.
 */
package com.peldara.player;

import org.apache.commons.logging.LogFactory;

public class Log {
	private static org.apache.commons.logging.Log log = LogFactory
			.getLog(Log.class);

	public static void d(String tag, String message) {
		log.debug(tag + " " + message);
	}

	public static void w(String tag, String message) {
		log.warn(tag + " " + message);
	}

	public static void i(String tag, String message) {
		log.info(tag + " " + message);
	}

	/**
	 * Verbose messages are logged at info level, the same as i.
	 */
	public static void v(String tag, String message) {
		log.info(tag + " " + message);
	}

	public static void e(String tag, String message) {
		log.error(tag + " " + message);
	}
}
