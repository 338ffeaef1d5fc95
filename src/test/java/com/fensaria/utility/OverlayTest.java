/*
 * Checks the native overlays the game drives through static calls: KeyboardMgr's EditText fields,
 * WebviewMgr's main and per-id web views with a close button, and LoadingView's progress dialog.
 * Each test starts the activity with TestApp and finds the overlay views by walking the content
 * view's children by index. The order of the layers and of the children within them is therefore
 * part of what is tested. Positions and sizes are read back from RelativeLayout params.
 */
package com.fensaria.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * Depth-first, in child order, so fields come out in the order they were added to their layer;
	 * textInputOverlay relies on keyboard 1 coming before keyboard 2.
	 */
	private static void editTexts(View view, List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				editTexts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/**
	 * Throws ClassCastException if the view's parent did not give it RelativeLayout params.
	 */
	private static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	/**
	 * Measures and lays out the whole window at exactly 1280 by 720, so params set on the overlay
	 * are applied before they are read.
	 */
	private static void layout(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 720);
	}

	@Test
	public void textInputOverlay() {
		GameAppBase activity = TestApp.start();
		// Style and placeholder are set for id 1 before it exists and are applied when it is
		// created; the last style argument becomes the length filter's maximum, here 5.
		KeyboardMgr.SetTextStyleWithJavaKeyboard(1, "serif", 30f, 5);
		KeyboardMgr.SetPlaceHolderWithJavaKeyboard(1, "name", 10, 20, 30);
		// The arguments are id, x, y, width and height, which become leftMargin, topMargin, width
		// and height; the last argument picks the single-line field (0) or the multi-line one (1).
		KeyboardMgr.CreateJavaKeyboard(1, 10, 20, 300, 40, 0);
		KeyboardMgr.CreateJavaKeyboard(2, 10, 80, 300, 120, 1);
		List<EditText> fields = new ArrayList<EditText>();
		editTexts(activity.findViewById(android.R.id.content), fields);
		assertEquals(2, fields.size());
		EditText single = fields.get(0);
		EditText multi = fields.get(1);
		assertEquals(10, params(single).leftMargin);
		assertEquals(20, params(single).topMargin);
		assertEquals(300, params(single).width);
		assertEquals("name", single.getHint().toString());
		assertEquals(Color.rgb(10, 20, 30), single.getCurrentHintTextColor());
		assertEquals(5, ((InputFilter.LengthFilter) single.getFilters()[0]).getMax());
		// Keyboard 2 had no style set, so it gets a default maximum length of 200.
		assertEquals(200, ((InputFilter.LengthFilter) multi.getFilters()[0]).getMax());
		assertEquals(Gravity.TOP, multi.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertNull("no placeholder without one set", multi.getHint());

		KeyboardMgr.SetStringWithJavaKeyboard(1, "abcdefg");
		// The length filter applies to text set from code too: "abcdefg" is cut to its first 5
		// characters.
		assertEquals("cut to the style's maximum", "abcde", KeyboardMgr.GetTextWithJavaKeyboard(1));
		// An id with no field gives an empty string rather than null.
		assertEquals("", KeyboardMgr.GetTextWithJavaKeyboard(9));
		KeyboardMgr.SetTextColorWithJavaKeyboard(1, 255, 0, 0);
		assertEquals(Color.RED, single.getCurrentTextColor());
		KeyboardMgr.SetTextIsSecureWithJavaKeyboard(1);
		assertTrue(single.getTransformationMethod() instanceof PasswordTransformationMethod);
		KeyboardMgr.UseNumberTypeWithJavaKeyboard(2);
		// Equal to TYPE_CLASS_NUMBER alone, so the multi-line flag is replaced rather than
		// combined.
		assertEquals(InputType.TYPE_CLASS_NUMBER, multi.getInputType());
		KeyboardMgr.SetIsVisibleWithJavaKeyboard(2, false);
		assertEquals(View.GONE, multi.getVisibility());
		KeyboardMgr.SetIsVisibleWithJavaKeyboard(2, true);
		assertEquals(View.VISIBLE, multi.getVisibility());
		KeyboardMgr.SetFocusWithJavaKeyboard(2);
		assertTrue(multi.isFocused());
		// Arguments are id, x, y, width and height: leftMargin becomes 5 and height 50.
		KeyboardMgr.ChangeTextAreaWithJavaKeyboard(1, 5, 6, 100, 50);
		assertEquals(5, params(single).leftMargin);
		assertEquals(50, params(single).height);

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(multi, 0);
		// Hides the input method for that field; the next check shows it reaches the manager.
		KeyboardMgr.CloseKeyboardWithJavaKeyboard(2);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		imm.showSoftInput(multi, InputMethodManager.SHOW_IMPLICIT);
		shadowOf(activity).setCurrentFocus(multi); // Robolectric's activity reports only the focus set here
		// closeKeyBoard works from the activity's current focus rather than a field id.
		LayoutMgr.closeKeyBoard();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		ViewGroup layer = (ViewGroup) single.getParent();
		// Removing a field takes it out of its layer and leaves the other field in place.
		KeyboardMgr.RemoveJavaKeyboard(1);
		assertEquals(1, layer.getChildCount());
		assertEquals(multi, layer.getChildAt(0));
	}

	@Test
	public void webOverlay() {
		TestApp.start();
		// The main web view is the web layer's first child; the button layer comes right after the
		// web layer in the content view, and its first child is the close image.
		WebView web = (WebView) TestApp.webLayer().getChildAt(0);
		ViewGroup content = (ViewGroup) TestApp.webLayer().getParent();
		ViewGroup buttons = (ViewGroup) content.getChildAt(content.indexOfChild(TestApp.webLayer()) + 1);
		ImageView close = (ImageView) buttons.getChildAt(0);
		assertFalse(WebviewMgr.IsShowWebWithJava());

		WebviewMgr.ShowWebViewWithJava(10, 20, 300, 400);
		// Lays out the window after ShowWebViewWithJava so the margins and height can be read
		// back.
		layout(web);
		assertEquals(10, params(web).leftMargin);
		assertEquals(400, params(web).height);
		assertTrue(WebviewMgr.IsShowWebWithJava());

		// true loads the page as a URL with built-in zoom controls; the close button stays hidden
		// outside full screen.
		WebviewMgr.LoadWebWithJava("http://www.game-portal.example/news.aspx", true);
		assertEquals("http://www.game-portal.example/news.aspx", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getBuiltInZoomControls());
		assertEquals(View.INVISIBLE, close.getVisibility());

		// false wraps the URL in an HTML image instead: the URL becomes the base URL, and in the
		// src attribute "&" is escaped as "&amp;".
		WebviewMgr.LoadWebWithJava("http://cdn.game-portal.example/banner.png?a=1&b=2", false);
		assertEquals("http://cdn.game-portal.example/banner.png?a=1&b=2", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"http://cdn.game-portal.example/banner.png?a=1&amp;b=2\""));
		assertFalse(web.getSettings().getBuiltInZoomControls());

		WebviewMgr.LoadWebWithJavaFullScreen("http://www.game-portal.example/event.aspx");
		assertEquals(View.VISIBLE, close.getVisibility());
		// A touch down on the close image is enough: it blanks the page, hides the close button
		// and shrinks the web view to height 0.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(0, params(web).height);

		WebviewMgr.LoadWebWithJava("http://www.game-portal.example/news.aspx", true);
		// Hiding also loads about:blank, so the page stops instead of staying loaded behind the
		// game.
		WebviewMgr.HideWebViewWithJava();
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		CookieManager.getInstance().setCookie("http://www.game-portal.example", "session=1");
		WebviewMgr.clearCookieWithJava();
		// clearCookieWithJava removes cookies set through the shared CookieManager.
		assertNull(CookieManager.getInstance().getCookie("http://www.game-portal.example"));
	}

	@Test
	public void targetWebViews() {
		TestApp.start();
		ViewGroup layer = TestApp.webLayer();
		// Calls for an id that has no web view yet create nothing; the scale-fit request is kept
		// and applied when id 7 is created.
		WebviewMgr.LoadUrlWithJava(7, "http://www.game-portal.example/none.aspx");
		WebviewMgr.OpenSclaeFitWithJava(7);
		assertEquals("no target web view yet", 1, layer.getChildCount());

		WebviewMgr.CreateWebViewWithJava(7, 1, 2, 30, 40);
		WebviewMgr.CreateWebViewWithJava(8, 50, 2, 30, 40);
		// Created web views are appended to the layer after the main one in creation order, so id
		// 7 is at index 1 and id 8 at index 2.
		WebView seven = (WebView) layer.getChildAt(1);
		WebView eight = (WebView) layer.getChildAt(2);
		assertEquals(50, params(eight).leftMargin);
		assertEquals(40, params(eight).height);
		assertEquals("the pending scale-fit", WebSettings.LayoutAlgorithm.SINGLE_COLUMN, seven.getSettings().getLayoutAlgorithm());
		assertNotEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, eight.getSettings().getLayoutAlgorithm());

		WebviewMgr.LoadUrlWithJava(8, "http://www.game-portal.example/rank.aspx");
		assertEquals("http://www.game-portal.example/rank.aspx", shadowOf(eight).getLastLoadedUrl());
		// For an existing web view, scale-fit is applied at once by switching it to SINGLE_COLUMN
		// layout.
		WebviewMgr.OpenSclaeFitWithJava(8);
		assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, eight.getSettings().getLayoutAlgorithm());

		// HideAllWebView makes the target web views INVISIBLE rather than GONE.
		WebviewMgr.GetInstance().HideAllWebView();
		assertEquals(View.INVISIBLE, seven.getVisibility());
		assertEquals(View.INVISIBLE, eight.getVisibility());
	}

	@Test
	public void loadingDialog() {
		TestApp.start();
		LoadingView.Loading();
		ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A second Loading while the dialog shows opens no new dialog; the latest dialog is still
		// the first.
		LoadingView.Loading();
		assertEquals("one at a time", dialog, ShadowProgressDialog.getLatestDialog());
		LoadingView.Unloading();
		assertFalse(dialog.isShowing());
	}
}
