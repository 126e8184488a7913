package com.garmerex.gdpc.main.hzd;

import static org.junit.Assert.assertEquals;

import com.garmerex.gdpc.lib.manager.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	@Test
	public void aNewUsersLaunchCreatesTheAccountAndReachesTheMainScreen() throws Exception
	{
		assertEquals(MainActivity.class, run.launch().getClass());
		System.out.println("user " + UserManager.getInstance().getUser().getId());
	}
}
