/*
 * Offers static event and error logging calls whose empty bodies return at once with no effect.
 */
package com.jalsaza.universitypie.utils;

public class EventLogger {
	public static void logEvent(String studentId, String event) {
	}

	public static void logError(String name, String e) {
	}
}
