package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's activity. Where the engine puts its GL view, this puts a
 * plain focusable view that takes focus; the game's overlays go on top of it.
 */
public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View glView = new View(this);
		glView.setFocusable(true);
		glView.setFocusableInTouchMode(true);
		setContentView(glView);
		glView.requestFocus();
	}
}
