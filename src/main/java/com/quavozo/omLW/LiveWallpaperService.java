/*
 * Runs an Android live wallpaper that paints a black canvas, then a background image, then 27
 * sprites falling at fixed speeds, plus one image that flashes every 100 frames. The outer service
 * holds every sprite coordinate, and each engine's constructor resets them. While the wallpaper is
 * visible, draw() re-posts itself on a Handler every 10 ms. Each call draws the frame, then wraps
 * sprites that have gone past the bottom, then moves every sprite down. The background only
 * changes when its vertical counter passes the screen height.
 */
package com.quavozo.omLW;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {

	/**
	 * These live on the service rather than the engine, so every engine shares them and each new
	 * engine's constructor overwrites them; backgroundX is only ever assigned.
	 */
	int backgroundX;
	int backgroundY;
	
	/**
	 * Takes values 1 to 23 and picks which background resource draw() decodes when the background
	 * counter wraps.
	 */
	int backgroundIndex;

	/**
	 * X coordinates stay fixed after construction; each Y is advanced every frame in draw() and
	 * sent back to a negative start value once it passes the canvas height plus a per-sprite
	 * margin.
	 */
	int image1X;
	int image1Y;
	int image2X;
	int image2Y;
	int image3X;
	int image3Y;
	int image4X;
	int image4Y;
	int image5X;
	int image5Y;
	int image6X;
	int image6Y;
	int image7X;
	int image7Y;
	int image8X;
	int image8Y;
	int image9X;
	int image9Y;
	int image10X;
	int image10Y;
	int image11X;
	int image11Y;
	int image12X;
	int image12Y;
	int image13X;
	int image13Y;
	int image14X;
	int image14Y;
	int image15X;
	int image15Y;
	int image16X;
	int image16Y;
	int image17X;
	int image17Y;
	int image18X;
	int image18Y;
	int image19X;
	int image19Y;
	int image20X;
	int image20Y;
	int image21X;
	int image21Y;
	int image22X;
	int image22Y;
	int image23X;
	int image23Y;
	int image24X;
	int image24Y;
	int image25X;
	int image25Y;
	int image26X;
	int image26Y;
	int image27X;
	int image27Y;
	
	/**
	 * The flashing image's position, kept apart from the falling sprites and never moved.
	 */
	int image28X;
	int image28Y;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new MyWallpaperEngine();
	}

	class MyWallpaperEngine extends Engine {

		/**
		 * The no-argument Handler posts to the Looper of the thread that builds the engine, so
		 * drawRunner runs there.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		
		/**
		 * Checked at the end of draw(); once false, the self-rescheduling loop stops after the
		 * current frame.
		 */
		private boolean visible = true;
		/**
		 * Counts only frames where a canvas was locked, so skipped frames do not advance the flash
		 * timing.
		 */
		int drawCount = 0;
		/**
		 * Cycles 1, 2, 3 and then back to 0, choosing which of three images image28 holds.
		 */
		int shivStage =0;
		/**
		 * Starts at 100 so that it reaches 0 on frame 100; after each flash it is set to 20 and
		 * falls below 0 until the next flash.
		 */
		int shivDelay = 100;

		/**
		 * Field initializers run before the constructor body, so all these bitmaps are decoded
		 * once, when the engine is created.
		 */
		public Bitmap image1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a1);
		public Bitmap image2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a2);
		public Bitmap image3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a3);
		public Bitmap image4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a4);
		public Bitmap image5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a5);
		public Bitmap image6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a6);
		public Bitmap image7 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a7);
		public Bitmap image8 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a8);
		public Bitmap image9 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a9);
		public Bitmap image10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a10);
		public Bitmap image11 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a11);
		public Bitmap image12 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a12);
		public Bitmap image13 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a13);
		public Bitmap image14 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a14);
		public Bitmap image15 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a15);
		public Bitmap image16 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a16);
		public Bitmap image17 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a17);
		public Bitmap image18 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a18);
		public Bitmap image19 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a19);
		public Bitmap image20 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a20);
		public Bitmap image21 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a21);
		public Bitmap image22 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a22);
		public Bitmap image23 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a23);
		public Bitmap image24 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a24);
		public Bitmap image25 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a25);
		public Bitmap image26 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a26);
		public Bitmap image27 = BitmapFactory.decodeResource(getResources(),
				R.drawable.a27);
		/**
		 * Starts as shiv2, the same image the first flash decodes again at shivStage 1.
		 */
		public Bitmap image28 = BitmapFactory.decodeResource(getResources(),
				R.drawable.shiv2);

		public Bitmap backgroundImage = BitmapFactory.decodeResource(
				getResources(), R.drawable.background1);

		/**
		 * Sets each sprite's starting point; the negative Ys place sprites above the top edge so
		 * they slide in.
		 */
		MyWallpaperEngine() {

			backgroundX = 100;
			backgroundY = -50;
			
			backgroundIndex = 1;

			image1X = 10;
			image1Y = -120;

			image2X = 200;
			image2Y = -150;

			image3X = 150;
			image3Y = -280;

			image4X = 300;
			image4Y = -300;

			image5X = 250;
			image5Y = -250;

			image6X = 400;
			image6Y =  -275;

			image7X = 350;
			image7Y = -25;

			image8X = 267;
			image8Y = -275;

			image9X = 450;
			image9Y =  -325;

			image10X = 367;
			image10Y = -167;

			image11X = 450;
			image11Y = -212;

			image12X = 55;
			image12Y = -25;

			image13X = 178;
			image13Y = -45;

			image14X = 210;
			image14Y = -18;

			image15X = 145;
			image15Y = -78;

			image16X = 235;
			image16Y = -90;

			image17X = 389;
			image17Y = -67;

			image18X = 410;
			image18Y = -50;

			image19X = 500;
			image19Y = -90;

			image20X = 350;
			image20Y = -70;

			image21X = 460;
			image21Y = -130;

			image22X = 550;
			image22Y = -60;

			image23X = 400;
			image23Y = -155;

			image24X = 350;
			image24Y = -80;

			image25X = 467;
			image25Y = -240;

			image26X = 450;
			image26Y = -300;

			image27X = 67;
			image27Y = -99;

			// Shiv Image
			image28X = 200;
			image28Y = 200;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				handler.post(drawRunner);
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			draw();
		}

		/**
		 * Each call renders a frame, updates positions for the next one and schedules itself.
		 * Positions change only when a canvas was obtained.
		 */
		void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; then nothing is drawn
				// or moved and only rescheduling happens.
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.BLACK);
					// The background is always drawn at the origin; backgroundY serves only as a
					// timer for switching images.
					c.drawBitmap(backgroundImage, 0, 0, null);

					drawCount++;

					// Drawing order sets the stacking: later sprites cover earlier ones, and
					// image28 is drawn over all of them.
					c.drawBitmap(image1, image1X, image1Y, null);
					c.drawBitmap(image2, image2X, image2Y, null);
					c.drawBitmap(image3, image3X, image3Y, null);
					c.drawBitmap(image4, image4X, image4Y, null);
					c.drawBitmap(image5, image5X, image5Y, null);
					c.drawBitmap(image6, image6X, image6Y, null);
					c.drawBitmap(image7, image7X, image7Y, null);
					c.drawBitmap(image8, image8X, image8Y, null);
					c.drawBitmap(image9, image9X, image9Y, null);
					c.drawBitmap(image10, image10X, image10Y, null);
					c.drawBitmap(image11, image11X, image11Y, null);
					c.drawBitmap(image12, image12X, image12Y, null);
					c.drawBitmap(image13, image13X, image13Y, null);
					c.drawBitmap(image14, image14X, image14Y, null);
					c.drawBitmap(image15, image15X, image15Y, null);
					c.drawBitmap(image16, image16X, image16Y, null);
					c.drawBitmap(image17, image17X, image17Y, null);
					c.drawBitmap(image18, image18X, image18Y, null);
					c.drawBitmap(image19, image19X, image19Y, null);
					c.drawBitmap(image20, image20X, image20Y, null);
					c.drawBitmap(image21, image21X, image21Y, null);
					c.drawBitmap(image22, image22X, image22Y, null);
					c.drawBitmap(image23, image23X, image23Y, null);
					c.drawBitmap(image24, image24X, image24Y, null);
					c.drawBitmap(image25, image25X, image25Y, null);
					c.drawBitmap(image26, image26X, image26Y, null);
					c.drawBitmap(image27, image27X, image27Y, null);
					
					// Every 100 frames switch to the next Shiv image
					if (drawCount % 100 == 0)
					{
						// With stages 1, 2 and 3 at frames 100, 200 and 300, the image goes shiv2,
						// shiv3, shiv5 and repeats from frame 400. A fresh bitmap is decoded on
						// each flash.
						shivStage++;
						shivDelay = 20;
						if (shivStage == 1)
						{
							 image28 = BitmapFactory.decodeResource(getResources(), R.drawable.shiv2);
						}
						if (shivStage == 2)
						{
							image28 = BitmapFactory.decodeResource(getResources(), R.drawable.shiv3);
						}
						if (shivStage == 3)
						{
							image28 = BitmapFactory.decodeResource(getResources(), R.drawable.shiv5);
							shivStage=0;
						}
						// The flash image is drawn at (200,200) only on every hundredth frame, so
						// it shows for a single frame.
						c.drawBitmap(image28, image28X, image28Y, null);
					}
					else
					{
						shivDelay--;
						
						// Counting from 20 at frame 100, this hits 0 at frame 120, where the image
						// is drawn at y -1000, above the canvas; on other frames the value is
						// below 0 and nothing is drawn.
						if (shivDelay == 0)
						{
							c.drawBitmap(image28, image28X, -1000, null);
						}
					}

					int canvasHeight = c.getHeight();
					
					// backgroundY acts as a counter; once past the screen the next background is loaded
					if (backgroundY > canvasHeight +100) {
						// The increment comes before the checks, so after index 23 sets it to 1
						// the next switch loads background2. The cycle then runs background2
						// through background23, and background1 appears only until the first
						// switch.
						backgroundIndex++;
						
						if (backgroundIndex == 1)
						{
							 backgroundImage = BitmapFactory.decodeResource(
										getResources(), R.drawable.background1);
						}
						if (backgroundIndex == 2)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background2);
						}
						if (backgroundIndex == 3)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background3);
						}
						if (backgroundIndex == 4)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background4);
						}
						if (backgroundIndex == 5)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background5);
						}
						if (backgroundIndex == 6)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background6);
						}
						if (backgroundIndex == 7)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background7);
						}
						if (backgroundIndex == 8)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background8);
						}
						if (backgroundIndex == 9)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background9);
						}
						if (backgroundIndex == 10)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background10);
						}
						if (backgroundIndex == 11)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background11);
						}
						if (backgroundIndex == 12)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background12);
						}
						if (backgroundIndex == 13)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background13);
						}
						if (backgroundIndex == 14)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background14);
						}
						if (backgroundIndex == 15)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background15);
						}
						if (backgroundIndex == 16)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background16);
						}
						if (backgroundIndex == 17)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background17);
						}
						if (backgroundIndex == 18)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background18);
						}
						if (backgroundIndex == 19)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background19);
						}
						if (backgroundIndex == 20)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background20);
						}
						if (backgroundIndex == 21)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background21);
						}
						if (backgroundIndex == 22)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background22);
						}
						if (backgroundIndex == 23)
						{
							backgroundImage = BitmapFactory.decodeResource(
									getResources(), R.drawable.background23);
							backgroundIndex = 1;
						}
						
						// This restarts the counter at the same -50 set in the constructor. The +2
						// below still runs this frame, so background1 lasts one frame more than the rest.
						backgroundY = -50;
					}

					// Wrap checks run after drawing and before moving. A sprite reset to -120 is
					// therefore drawn at -119 next frame. Each reset value equals the sprite's
					// constructor Y.
					if (image1Y > canvasHeight + 100) {
						image1Y = -120;
					}
					if (image2Y > canvasHeight + 150) {
						image2Y = -150;
					}
					if (image3Y > canvasHeight + 50) {
						image3Y = -280;
					}
					if (image4Y > canvasHeight + 75) {
						image4Y = -300;
					}
					if (image5Y > canvasHeight + 125) {
						image5Y = -250;
					}
					if (image6Y > canvasHeight + 90) {
						image6Y = -275;
					}
					if (image7Y > canvasHeight + 110) {
						image7Y = -25;
					}
					if (image8Y > canvasHeight + 80) {
						image8Y = -275;
					}
					if (image9Y > canvasHeight + 120) {
						image9Y = -325;
					}
					if (image10Y > canvasHeight + 100) {
						image10Y = -167;
					}

					if (image11Y > canvasHeight + 100) {
						image11Y = -212;
					}

					if (image12Y > canvasHeight + 100) {
						image12Y = -25;
					}
					if (image13Y > canvasHeight + 100) {
						image13Y = -45;
					}
					if (image14Y > canvasHeight + 100) {
						image14Y = -18;
					}
					if (image15Y > canvasHeight + 100) {
						image15Y = -78;
					}
					if (image16Y > canvasHeight + 100) {
						image16Y = -90;
					}
					if (image17Y > canvasHeight + 100) {
						image17Y = -67;
					}
					if (image18Y > canvasHeight + 100) {
						image18Y = -50;
					}
					if (image19Y > canvasHeight + 100) {
						image19Y = -90;
					}
					if (image20Y > canvasHeight + 100) {
						image20Y = -70;
					}
					if (image21Y > canvasHeight + 100) {
						image21Y = -130;
					}
					if (image22Y > canvasHeight + 100) {
						image22Y = -60;
					}
					if (image23Y > canvasHeight + 100) {
						image23Y = -155;
					}
					if (image24Y > canvasHeight + 100) {
						image24Y = -80;
					}
					if (image25Y > canvasHeight + 100) {
						image25Y = -240;
					}
					if (image26Y > canvasHeight + 100) {
						image26Y = -300;
					}
					if (image27Y > canvasHeight + 100) {
						image27Y = -99;
					}

					// Moving after the wrap checks means a sprite past its threshold is still
					// drawn once more before it jumps back up.
					backgroundY = backgroundY + 2;

					// Movement
					image1Y = image1Y + 1;
					image2Y = image2Y + 2;
					image3Y = image3Y + 1;
					image4Y = image4Y + 2;
					image5Y = image5Y + 1;
					image6Y = image6Y + 2;
					image7Y = image7Y + 1;
					image8Y = image8Y + 2;
					image9Y = image9Y + 1;
					image10Y = image10Y + 2;
					image11Y = image11Y + 1;
					image12Y = image12Y + 2;
					image13Y = image13Y + 1;
					image14Y = image14Y + 2;
					image15Y = image15Y + 1;
					image16Y = image16Y + 3;
					image17Y = image17Y + 1;
					image18Y = image18Y + 5;
					image19Y = image19Y + 6;
					image20Y = image20Y + 7;
					image21Y = image21Y + 8;
					image22Y = image22Y + 4;
					image23Y = image23Y + 3;
					image24Y = image24Y + 2;
					image25Y = image25Y + 1;
					image26Y = image26Y + 5;
					// At 10 pixels per frame this is the fastest sprite; on a 1920-pixel canvas it
					// falls from -99 past 2020 in about 212 frames.
					image27Y = image27Y + 10;
				}
			} finally {
				// Unlocking only a locked canvas, even when drawing throws, posts the frame and
				// releases the surface for the next lock.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Scroll events also call draw() directly; clearing first keeps only one pending
			// drawRunner, so extra calls do not pile up parallel loops.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				// The 10 ms delay is counted from the end of this frame, so the real frame
				// interval is 10 ms plus drawing time.
				handler.postDelayed(drawRunner, 10);
			}

		}
		
	}
}
