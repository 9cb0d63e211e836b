package com.drarevio.motobike;

import java.util.Locale;

/**
 * Language of the device. No translation table ships, so every key is its own English text.
 */
public class LanguagesManager {

	/**
	 * Created on first use, without locking.
	 */
	private static LanguagesManager _instance = null;

	public static LanguagesManager getInstance() {
		if (_instance == null)
			_instance = new LanguagesManager();
		return _instance;
	}

	/**
	 * @return the default locale, such as "vi_VN" or "en_US"
	 */
	public String getLanguage() {
		// The result is only the language, such as "en", when the locale has no country.
		return Locale.getDefault().toString();
	}

	public String getString(String key) {
		return key;
	}
}
