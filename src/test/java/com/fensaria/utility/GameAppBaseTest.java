package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class GameAppBaseTest {
	@Test
	public void startSetsEverythingGoing() {
		Intent intent = new Intent().putExtra("userName", "player1").putExtra("checkKey", "key1");
		ActivityController<GameAppBase> controller = Robolectric.buildActivity(GameAppBase.class, intent).setup();
		GameAppBase activity = controller.get();

		assertTrue(GameRecord.calls().toString(), GameRecord.has("SetIsAutoLoginFromLobby(player1, key1)"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(4, content.getChildCount());
		assertNotNull(UrlConnect.mBillingMgr);
		assertEquals(0, FacebookAdapter.GetFBConnectState());
	}
}
