package com.fenlalio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
	@Test
	public void starts() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		signIn("alice", "123456");
		assertEquals("1", app().getSchoolNo());
	}
}
