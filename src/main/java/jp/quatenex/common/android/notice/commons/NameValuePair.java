package jp.quatenex.common.android.notice.commons;

/**
 * One GET parameter for {@link CustomSimpleHttpClient#get(String, java.util.List)}.
 */
public class NameValuePair {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
