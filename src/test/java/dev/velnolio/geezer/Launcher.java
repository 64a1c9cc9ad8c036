package dev.velnolio.geezer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric, its host: launches main against the API stand-in and prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost(System.currentTimeMillis());
		System.out.println("API stand-in: " + starter._http._api);
		host.launch();
		System.out.println("--- main ---");
		System.out.print(host.screen());
		System.out.println("--- notifications ---");
		System.out.print(AppHost.notifications());
		host.stop();
	}
}
