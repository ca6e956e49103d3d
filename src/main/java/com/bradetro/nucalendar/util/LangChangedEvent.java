package com.bradetro.nucalendar.util;

import java.util.Locale;

/**
 * Posted on EventBus by Config when the user's language changes.
 */
public class LangChangedEvent {
	private Locale locale;

	public LangChangedEvent(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
