/*
 * Robolectric tests drive LiveWallpaperService through its engine, while ShadowEngineSurface
 * stands in for the surface and counts posted frames, keeping the last one as a draw list.
 * createEngine builds a fresh service and engine before each test. show makes the engine visible
 * and advances the main looper 10 ms a frame, collecting each frame. imagesOnFrame recomputes the
 * expected positions of a1 to a27 on its own, and lines picks one drawable's lines out of a frame.
 * The tests compare these against what was posted and against post counts.
 */
package com.quavozo.omLW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngineSurface.class)
public class LiveWallpaperServiceTest {

	/** X, start Y, speed and margin below the canvas of a1 to a27. */
	private static final int[][] IMAGES = {
			{10, -120, 1, 100}, {200, -150, 2, 150}, {150, -280, 1, 50}, {300, -300, 2, 75},
			{250, -250, 1, 125}, {400, -275, 2, 90}, {350, -25, 1, 110}, {267, -275, 2, 80},
			{450, -325, 1, 120}, {367, -167, 2, 100}, {450, -212, 1, 100}, {55, -25, 2, 100},
			{178, -45, 1, 100}, {210, -18, 2, 100}, {145, -78, 1, 100}, {235, -90, 3, 100},
			{389, -67, 1, 100}, {410, -50, 5, 100}, {500, -90, 6, 100}, {350, -70, 7, 100},
			{460, -130, 8, 100}, {550, -60, 4, 100}, {400, -155, 3, 100}, {350, -80, 2, 100},
			{467, -240, 1, 100}, {450, -300, 5, 100}, {67, -99, 10, 100}};
	/**
	 * Prefix that Robolectric's canvas description puts before every resource bitmap it draws;
	 * lines matches on it.
	 */
	private static final String DRAWABLE = "Bitmap for resource:com.quavozo.omLW:drawable/";

	private LiveWallpaperService service;
	private WallpaperService.Engine engine;
	private ShadowEngineSurface surface;

	@Before
	public void createEngine() {
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.onCreateEngine();
		// The shadow attached to this engine, so tests can set its height or readiness and read
		// posted and frame.
		surface = Shadow.extract(engine);
	}

	private static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Makes the engine visible and gives the draw list of each of the next n frames. */
	private List<String> show(int n) {
		engine.onVisibilityChanged(true);
		List<String> frames = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// Frame 1 is taken after running only the tasks already due, because becoming visible
			// draws at once; each later frame needs 10 ms of looper time.
			run(i == 0 ? 0 : 10);
			frames.add(surface.frame);
		}
		return frames;
	}

	/** The lines that draw a1 to a27 on frame n: before each move, one past height plus margin wraps. */
	private static List<String> imagesOnFrame(int n, int height) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < IMAGES.length; i++) {
			int y = IMAGES[i][1];
			// Frame n has had n - 1 moves. For a1 at height 200, frame 3 gives -120, then -119,
			// then -118.
			for (int move = 1; move < n; move++) {
				// The check comes before the move and is strict. For a2 at height 200, y must pass
				// 350, and then it restarts at -150 and moves to -148.
				if (y > height + IMAGES[i][3]) {
					y = IMAGES[i][1];
				}
				y += IMAGES[i][2];
			}
			lines.add(DRAWABLE + "a" + (i + 1) + " at (" + IMAGES[i][0] + "," + y + ")");
		}
		return lines;
	}

	private static List<String> lines(String frame, String drawable) {
		return Arrays.stream(frame.split("\n")).filter(line -> line.startsWith(DRAWABLE + drawable))
				.collect(Collectors.toList());
	}

	@Test
	public void androidListsTheLiveWallpaperAndGetsAnEngine() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// Exactly one service answers the wallpaper intent, and only holders of BIND_WALLPAPER can
		// bind it.
		assertEquals(1, found.size());
		assertEquals(LiveWallpaperService.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.get(0).serviceInfo.permission);
		// Building WallpaperInfo reads the service's wallpaper meta-data.
		assertEquals(LiveWallpaperService.class.getName(),
				new WallpaperInfo(context, found.get(0)).getServiceName());
		assertNotNull(engine);
	}

	@Test
	public void imagesFallAtTheirSpeedsAndWrapToTheirStart() {
		surface.height = 200;
		// Frame 800 sits at index 799; at height 200 every image has wrapped by then.
		assertEquals(imagesOnFrame(800, 200), lines(show(800).get(799), "a"));
	}

	@Test
	public void shivShowsOnEveryHundredthFrameInTurn() {
		List<String> shown = new ArrayList<>();
		List<String> frames = show(400);
		for (int i = 0; i < frames.size(); i++) {
			for (String line : lines(frames.get(i), "shiv")) {
				// Frame numbers count from 1, as in imagesOnFrame.
				shown.add((i + 1) + " " + line.substring(DRAWABLE.length()));
			}
		}
		assertEquals(Arrays.asList("100 shiv2 at (200,200)", "120 shiv2 at (200,-1000)",
				"200 shiv3 at (200,200)", "220 shiv3 at (200,-1000)", "300 shiv5 at (200,200)",
				"320 shiv5 at (200,-1000)", "400 shiv2 at (200,200)"), shown);
	}

	@Test
	public void backgroundsTurnFromTwoToTwentyThreeAndBackToTwo() {
		// On a canvas 1 high, backgroundY passes 101 on frame 77, then every 76 frames.
		surface.height = 1;
		List<String> frames = show(2 + 76 * 23);
		List<String> shown = new ArrayList<>();
		List<String> expected = new ArrayList<>();
		String previous = null;
		for (int i = 0; i < frames.size(); i++) {
			String background = lines(frames.get(i), "background").get(0);
			if (!background.equals(previous)) {
				shown.add((i + 1) + " " + background.substring(DRAWABLE.length()));
			}
			previous = background;
		}
		for (int swap = 0; swap <= 23; swap++) {
			// Swap k lands on frame 2 + 76k. Swap 1 gives background2, swap 22 gives background23,
			// and swap 23 gives (22 % 22) + 2, which is background2.
			expected.add(swap == 0 ? "1 background1" : (2 + 76 * swap) + " background" + ((swap - 1) % 22 + 2));
		}
		assertEquals(expected, shown);
	}

	@Test
	public void hidingOrLosingTheSurfaceStopsFramesAndShowingRestartsThem() {
		show(3);
		engine.onVisibilityChanged(false);
		run(100);
		// While hidden, nothing is posted: the count stays at the 3 frames already shown.
		assertEquals(3, surface.posted);
		show(2);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		run(100);
		// Destroying the surface stops the loop just as hiding does.
		assertEquals(5, surface.posted);
		show(2);
		assertEquals(7, surface.posted);
	}

	@Test
	public void scrollingDrawsAtOnceAndLeavesOneLoop() {
		show(1);
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -540, 0);
		// The offset change posts a frame at once. The 10 frames that follow in 100 ms show that
		// only one 10 ms loop is running.
		assertEquals(2, surface.posted);
		run(100);
		assertEquals(12, surface.posted);
	}

	@Test
	public void aSurfaceNotReadyDrawsAndMovesNothingWhileTheLoopGoesOn() {
		surface.ready = false;
		show(5);
		// Not ready means lockCanvas gives null, so nothing is posted.
		assertEquals(0, surface.posted);
		surface.ready = true;
		run(10);
		assertEquals(1, surface.posted);
		// The first posted frame still has every image at its start, so nothing moved while frames
		// could not be drawn.
		assertEquals(imagesOnFrame(1, 1920), lines(surface.frame, "a"));
	}

	@Test
	public void aSecondEngineResetsTheSharedPositions() {
		surface.height = 1;
		show(50);
		// The second engine comes from the same service. Its creation puts the positions and
		// background back to their start, which the first engine's later frames then show.
		service.onCreateEngine();
		run(500);
		assertEquals(imagesOnFrame(50, 1), lines(surface.frame, "a"));
		assertEquals(DRAWABLE + "background1", lines(surface.frame, "background").get(0));
	}
}
