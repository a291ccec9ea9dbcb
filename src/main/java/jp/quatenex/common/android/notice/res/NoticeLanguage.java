/*
 * Maps the fixed keys of the notice screen to English labels. The map is filled once when the
 * class loads and only read after that. An unknown key comes back unchanged, so a missing entry
 * shows its key on screen instead of failing.
 */
package jp.quatenex.common.android.notice.res;

import java.util.HashMap;
import java.util.Map;

/**
 * The words of the notice screen's buttons.
 */
public class NoticeLanguage {

	/**
	 * Written only in the static block below, so every later call reads the same fixed entries.
	 */
	private static final Map<String, String> WORDS = new HashMap<String, String>();

	static {
		WORDS.put("update", "Update");
		WORDS.put("later", "Later");
		WORDS.put("do_not_show", "Do not show again");
		WORDS.put("close", "Close");
		WORDS.put("show_contents", "Show contents");
		WORDS.put("terminate", "Exit");
		WORDS.put("go_link", "Open");
		WORDS.put("ok", "OK");
	}

	private NoticeLanguage() {
	}

	/**
	 * The word for key, or the key itself when there is none.
	 */
	public static String getString(String key) {
		String word = WORDS.get(key);
		// For example, getString("cancel") has no entry and returns "cancel", while
		// getString("terminate") returns "Exit".
		return word != null ? word : key;
	}
}
