package com.quavozo.omLW;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The start: plays the wallpaper system's part and no more. It finds the wallpaper as the picker
 * does, creates the service, hands its engine a 1080x1920 surface, makes it visible and runs
 * -Dframes=N frames of 10 ms on the main looper, then prints what was posted.
 * Run: mvn -q test -Dtest=WallpaperHost -Dframes=1100
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngineSurface.class)
public class WallpaperHost {

	@Test
	public void run() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ResolveInfo wallpaper = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		System.out.println("Wallpaper: " + wallpaper.loadLabel(pm));
		WallpaperService service = Robolectric.setupService(
				Class.forName(wallpaper.serviceInfo.name).asSubclass(WallpaperService.class));
		WallpaperService.Engine engine = service.onCreateEngine();
		ShadowEngineSurface surface = Shadow.extract(engine);
		engine.onVisibilityChanged(true);
		int frames = Integer.getInteger("frames", 250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L * (frames - 1)));
		System.out.println("Frames posted: " + surface.posted);
		System.out.println("Last frame:\n" + surface.frame);
	}
}
