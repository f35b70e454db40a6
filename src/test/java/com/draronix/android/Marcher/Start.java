package com.draronix.android.Marcher;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the stand-in servers, then the program from LaunchActivity in its
 * host, reporting the screen it reaches. Run with mvn -B test -Dtest=Start.
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.serve();
		Activity screen = new Host().launch(20000);
		Host.run(4500);
		// Kept under target, the picture goes with the rest of the build output.
		File png = new File("target/screens/start.png");
		Host.screenshot(screen, png);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + Host.visibleTexts(screen));
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
