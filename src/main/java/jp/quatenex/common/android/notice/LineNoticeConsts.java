package jp.quatenex.common.android.notice;

import jp.quatenex.common.android.notice.commons.LogObject;

public class LineNoticeConsts {

	public static final LogObject LOG = new LogObject("LAN");

	private LineNoticeConsts() {
	}
}
