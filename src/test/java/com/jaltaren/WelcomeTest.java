/*
 * Checks the welcome screen under Robolectric, with the backend stub started before each test. On
 * a first launch, the screen must show a three-page gallery whose last page reveals the two gender
 * buttons. Tapping one must post the choice to the server, set the "isfirst" flag in the "welcome"
 * preferences to false and open the home screen. A launch with that flag already false must go
 * straight home and finish the welcome screen.
 */
package com.jaltaren;

import static com.jaltaren.TestSupport.nextStarted;
import static com.jaltaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Gallery;

import com.jaltaren.kdyj.MainActivity;
import com.jaltaren.kdyj.WelcomeActivity;
import com.jaltaren.stub.BackendStub;
import com.rp.hjkj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: launch and welcome. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void backend() {
		BackendStub.start();
	}

	@Test
	public void firstLaunchShowsThePagesAndSendsTheChoice() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Gallery gallery = (Gallery) welcome.findViewById(R.id.wel_gallery);
		final View boy = welcome.findViewById(R.id.boy_left);
		View girl = welcome.findViewById(R.id.girl_right);
		assertEquals(3, gallery.getAdapter().getCount());
		assertFalse(boy.isShown());

		// Index 2 is the last of the three pages counted above; the buttons are expected to stay
		// hidden until it is selected.
		gallery.setSelection(2);
		waitUntil("the choice on the last page", () -> boy.isShown());
		assertTrue(girl.isShown());

		boy.performClick();
		waitUntil("the choice to reach the server", () -> BackendStub.choices().size() == 1);
		String choice = BackendStub.choices().get(0);
		// The stub records the decoded query, so the spaces between the cookie fields appear
		// literally; only the fixed prefix and the screen size are pinned, not the dtoken value.
		assertTrue(choice, choice.startsWith("ids=&sex=man&appCookie=channel_hjkj version_1.0 dtoken_"));
		assertTrue(choice, choice.contains(" height_470 width_320"));
		assertFalse(welcomePreferences().getBoolean("isfirst", true));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchGoesStraightHome() {
		// commit writes synchronously, so the flag is stored before setup runs the activity that
		// reads it.
		welcomePreferences().edit().putBoolean("isfirst", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	private static android.content.SharedPreferences welcomePreferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("welcome", Context.MODE_PRIVATE);
	}
}
