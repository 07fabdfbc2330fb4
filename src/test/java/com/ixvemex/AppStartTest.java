package com.ixvemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvemex.activity.APListActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.GatewayStandIn;

/**
 * The app's start (README): launches the app from its launcher entry with the gateway stand-in on
 * loopback, lets the logo screen move on, prints the screen it reaches and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void firstRunGoesFromLogoToGatewayList() throws Exception {
		GatewayStandIn gateway = Loopback.gateway();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.ixvemex");
			Activity logo = Loopback.open(launch);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
			Activity screen = Loopback.open(shadowOf(logo).getNextStartedActivity());
			System.out.println("Screen: " + screen.getClass().getName());
			View root = screen.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertEquals(APListActivity.class, screen.getClass());
		} finally {
			gateway.close();
		}
	}
}
