/*
 * The kinds a notice can have, with the constant names lowercase as they stand.
 */
package jp.quatenex.common.android.notice.notification.model;

public enum NotificationType {
	forceupdate, update, system, maintenance, page, banner2
}
