package jp.co.fieldsystem.analytics;

import android.content.Context;

import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService.MyEngine;

// hits that name the wallpaper and whether it is a preview
public class MyAnalyticsWallpaper extends MyAnalytics {

	public MyAnalyticsWallpaper(Context c, MyEngine engine) {
		super(engine.prefName() + (engine.isPreview() ? " preview" : " wallpaper"));
	}
}
