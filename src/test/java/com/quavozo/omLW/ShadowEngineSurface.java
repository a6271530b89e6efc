package com.quavozo.omLW;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Stands in for the system's wallpaper surface, which nobody hands an engine under Robolectric.
 * Each lockCanvas() gives a Canvas on a new width x height Bitmap, or null while the surface is
 * not ready; unlockCanvasAndPost counts the frame and keeps its draw list.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngineSurface {

	public int width = 1080;
	public int height = 1920;
	public boolean ready = true;
	public int posted;
	/** Robolectric's description of the last posted frame: one line a draw call. */
	public String frame;

	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
			SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
			(proxy, method, args) -> {
				if (method.getName().equals("lockCanvas")) {
					return ready ? new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) : null;
				}
				if (method.getName().equals("unlockCanvasAndPost")) {
					posted++;
					frame = ShadowCanvas.visualize((Canvas) args[0]);
				}
				return null;
			});

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}
}
