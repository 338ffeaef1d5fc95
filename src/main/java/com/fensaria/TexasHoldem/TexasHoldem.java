package com.fensaria.TexasHoldem;

import android.os.Bundle;

import com.fensaria.utility.GameAppBase;

/**
 * The game's own activity, which the manifest launches: GameAppBase, then push registration, MAT
 * and Distimo with the game's ids.
 */
public class TexasHoldem extends GameAppBase {
	private static final String PUSH_SENDER_ID = "100200300400";
	private static final String MAT_CONVERSION_KEY = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
	private static final String DISTIMO_SDK_KEY = "TexasHoldem-distimo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires super.onCreate first; the three registrations then run in this order
		// with the ids declared above.
		super.onCreate(savedInstanceState);
		RegisterPushNotifications(PUSH_SENDER_ID);
		InitializeMAT(MAT_CONVERSION_KEY);
		CreateDistimo(DISTIMO_SDK_KEY);
	}
}
