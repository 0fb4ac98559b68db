/*
 * Follows the app from its launcher activity through every activity it starts on its own, then
 * renders the screen it settles on. Driver supplies the first activity and the application whose
 * started intents are polled.
 */
package com.obdato.mobipaycash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: the start command): the backend stand-in, then the launcher activity
 * under Robolectric. Prints each screen it reaches and writes target/screen.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Driver.open(MainActivityPre.class);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		// Each new screen moves this deadline five seconds on, so a chain of screens keeps the
		// loop running.
		long quiet = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < quiet) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(Driver.app()).getNextStartedActivity();
			if (started != null) {
				// Robolectric records started intents instead of launching them, so the named
				// activity is built here from that same intent and taken through its lifecycle by
				// setup.
				screen = Robolectric.buildActivity(
						Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
						.setup().get();
				System.out.println("Screen: " + screen.getClass().getSimpleName());
				quiet = System.currentTimeMillis() + 5000;
			}
			Thread.sleep(50);
		}
		View window = screen.getWindow().getDecorView();
		// A decor view that was never laid out has zero width or height, which createBitmap
		// rejects.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("Wrote target/screen.png");
	}
}
