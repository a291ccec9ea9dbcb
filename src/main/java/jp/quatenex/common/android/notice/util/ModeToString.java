/*
 * Renders an object's declared fields, private and static included, as "name:value" lines between
 * braces for logging. Inherited fields are left out, because getDeclaredFields covers only the
 * object's own class. A field that cannot be read is logged and shown as null, and a null argument
 * yields only the braces.
 */
package jp.quatenex.common.android.notice.util;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.lang.reflect.Field;

@Instrumented
public final class ModeToString {

	private ModeToString() {

	}

	public static final String Mode2String(final Object mode) {
		StringBuffer sb = new StringBuffer();

		sb.append("\n{\n");
		if (mode != null) {
			Class classObject = mode.getClass();
			Field fields[] = classObject.getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();

				Object fieldValue = null;
				try {
					field.setAccessible(true);
					fieldValue = field.get(mode);
				} catch (Exception e) {
					LogInstrumentation.e("ModeToString", "e:" + e);
				}
				sb.append(fieldName);
				sb.append(":");
				sb.append(fieldValue);
				sb.append("\n");
			}
		}
		sb.append("}\n");

		return sb.toString();
	}

}
