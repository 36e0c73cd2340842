package jp.co.fieldsystem.livewallpaper_lib;

import android.os.SystemClock;

public class MyCommon {
	// ms since boot at which the action started
	public long startTime;

	public long miriTimeFromBoot() {
		return startTime = SystemClock.elapsedRealtime();
	}

	// the int value of a static field, such as a resource id found by its name
	public int getClassMember(Class<?> c, String name) {
		try {
			return c.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
