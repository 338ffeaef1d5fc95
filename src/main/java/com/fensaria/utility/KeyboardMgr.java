/*
 * Manages native EditText fields laid over the activity, each keyed by an integer target id, so
 * callers that know a field only by number can create, style, read and remove text inputs. All
 * fields live in one RelativeLayout layer that SetActivity attaches to the current activity, and
 * each field's position is given as margins from the layer's top-left corner. Per-target font,
 * size, length limit and placeholder are kept in sparse maps and read only when CreateKeyboard
 * builds the field, so they must be set before it. Most view changes are posted to the UI thread,
 * while the style setters and GetText act on the calling thread.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.Service;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class KeyboardMgr {	
	private static final String LogTag = "KeyboardMgr";
	/**
	 * Volatile, so the double-checked lock in GetInstance never hands another thread a half-built
	 * instance.
	 */
	private static volatile KeyboardMgr g_keyboardMgr = null;
	
	private Activity m_activity = null;
	private RelativeLayout m_keyboardLayer = null;
	/**
	 * Holds the live fields by target id. An entry exists from the moment CreateKeyboard's UI task
	 * finishes until RemoveKeyboard's posted task runs.
	 */
	private SparseArray<EditText> m_keybaordMap = null;
	/**
	 * Holds settings waiting for the next CreateKeyboard of the same target. A missing entry means
	 * the defaults from Init are used.
	 */
	private SparseArray<String> m_fontNameMap = null;
	private SparseArray<Float> m_fontSizeMap = null;
	private SparseIntArray m_maxWordsMap = null;
	private SparseArray<String> m_placeHolderMap = null;
	private SparseIntArray m_placeHolderColorMap = null;
	
	private String m_defaultFontName = null;
	private float m_defaultFontSize = 0;
	private int m_defaultMaxWords = 0;
	
	private KeyboardMgr() {
		m_keybaordMap = new SparseArray<EditText>();
		m_fontNameMap = new SparseArray<String>();
		m_fontSizeMap = new SparseArray<Float>();
		m_maxWordsMap = new SparseIntArray();
		m_placeHolderMap = new SparseArray<String>();
		m_placeHolderColorMap = new SparseIntArray();
	}
	
	public static KeyboardMgr GetInstance() {
		if(g_keyboardMgr == null) {
			synchronized(KeyboardMgr.class) {
				if(g_keyboardMgr == null) {
					// published only once Init has run
					KeyboardMgr keyboardMgr = new KeyboardMgr();
					keyboardMgr.Init();
					g_keyboardMgr = keyboardMgr;
				}
			}
		}
		return g_keyboardMgr;
	}
	
	/**
	 * Sets the defaults CreateKeyboard uses when no per-target style was set: the sans font
	 * family, size 25 before density scaling, and at most 200 characters.
	 */
	private void Init() {
		m_defaultFontName = "sans";
		m_defaultFontSize = 25;
		m_defaultMaxWords = 200;
	}
	
	/**
	 * Moves the shared layer to a new activity. On later calls the layer is first detached from
	 * its current parent, because a view can have only one parent and addContentView would
	 * otherwise throw. The layer is built once, from the first activity's context, and then
	 * reused.
	 */
	public void SetActivity(Activity activity) {
		if(m_activity != null) {
			ViewGroup parent = (ViewGroup)m_keyboardLayer.getParent(); 
			parent.removeView(m_keyboardLayer); 
		}
		
		m_activity = activity;
		
		if(m_keyboardLayer == null) {
			m_keyboardLayer = new RelativeLayout(m_activity);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 0;
		params.topMargin = 0;
		
		m_activity.addContentView(m_keyboardLayer, params);
	}
	
	public void CreateKeyboard(final int target, final int x, final int y, final int width, final int height, final boolean isMultiLine) {
		LogMgr.LogDebug(LogTag, "CreateKeyboard-> ( " + x + ", " + y + ", " + width + ", " + height + " ), isMulti: " + isMultiLine);
		
		// All of this work, including the map insert, runs on the UI thread, so the other methods
		// cannot see the field until this task has run.
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					int kIndex = target;
					EditText keyboard = new EditText(m_activity);

					if(isMultiLine) {
						keyboard.setSingleLine(false);
						keyboard.setHorizontallyScrolling(false);
						keyboard.setGravity(Gravity.TOP);
					} else {
						keyboard.setSingleLine(true);
					}

					if(m_fontNameMap.get(kIndex) != null) {
						keyboard.setTypeface(Typeface.create(m_fontNameMap.get(kIndex), Typeface.NORMAL));
					} else {
						keyboard.setTypeface(Typeface.create(m_defaultFontName, Typeface.NORMAL));
					}
					
					// Dividing by density and then setting DIP units cancels the scaling, so the
					// stored size ends up as raw pixels. For example, size 25 on a density 2.0
					// screen becomes 12.5dip, which is 25px.
					float fontSizeScale = m_activity.getResources().getDisplayMetrics().density;
					if(m_fontSizeMap.get(kIndex) != null) {
						keyboard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, m_fontSizeMap.get(kIndex) / fontSizeScale);
					} else {
						keyboard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, m_defaultFontSize / fontSizeScale);
					}
					
					// SparseIntArray returns 0 for a missing key, so an unset target and an
					// explicit maxWords of 0 both fall back to the 200-character default.
					if(m_maxWordsMap.get(kIndex) != 0) {
					   InputFilter[] FilterArray = new InputFilter[1];
					   FilterArray[0] = new InputFilter.LengthFilter(m_maxWordsMap.get(kIndex));
					   keyboard.setFilters(FilterArray);
					} else {
					   InputFilter[] FilterArray = new InputFilter[1];
					   FilterArray[0] = new InputFilter.LengthFilter(m_defaultMaxWords);
					   keyboard.setFilters(FilterArray);
					}
					
					// The hint is applied only when SetPlaceHolder stored both values. Color.rgb
					// always sets full alpha, so any stored colour, black included, is non-zero
					// and passes this check.
					if(m_placeHolderMap.get(kIndex) != null && m_placeHolderColorMap.get(kIndex) != 0) {
						keyboard.setHint(m_placeHolderMap.get(kIndex));
						keyboard.setHintTextColor(m_placeHolderColorMap.get(kIndex));
					}
					
					keyboard.setOnKeyListener(new KeyboardListener());
					// A transparent background and zero padding make the field show only its text
					// over whatever is drawn beneath its rectangle.
					keyboard.setBackgroundColor(Color.TRANSPARENT);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
					params.leftMargin = x;
					params.topMargin = y;
					
					m_keyboardLayer.addView(keyboard, params);
					keyboard.setPadding(0, 0, 0, 0);
					
					m_keybaordMap.put(kIndex, keyboard);
				}
			}
		);
	}
	
	/**
	 * The map check runs on the calling thread. The view removal and the clearing of every stored
	 * setting for the target happen on the UI thread, so a later CreateKeyboard with the same id
	 * starts from the defaults.
	 */
	public void RemoveKeyboard(final int target) {
		LogMgr.LogDebug(LogTag, "RemoveJavaKeyboard-> " + target);
		
		if(m_keybaordMap.get(target) != null) {
			m_activity.runOnUiThread(
				new Runnable() {
					public void run() {
						int kIndex = target;
						m_keyboardLayer.removeView(m_keybaordMap.get(kIndex));
						m_keybaordMap.remove(kIndex);
					
						m_fontNameMap.remove(kIndex);
					    m_fontSizeMap.remove(kIndex);
					    m_maxWordsMap.delete(kIndex);
					    m_placeHolderMap.remove(kIndex);
					    m_placeHolderColorMap.delete(kIndex);
					}
				}
			);
		}
	}
	
	public void SetString(final int target, final String str) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						m_keybaordMap.get(target).setText(str);
						LogMgr.LogDebug(LogTag, "SetString-> " + target + ", " + str);
					}
				}
			}
		);
	}
	
	public void SetTextColor(final int target, final int r, final int g, final int b) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						m_keybaordMap.get(target).setTextColor(Color.rgb(r, g, b));
						LogMgr.LogDebug(LogTag, "SetTextColor-> " + target + ", ( " + r + ", " + g + ", " + b + " )");
					}
				}
			}
		);
	}
	
	/**
	 * Only records the values. A field that already exists keeps its current look, and the new
	 * style applies at the next CreateKeyboard for this target.
	 */
	public void SetTextStyle(final int target, final String fontName, final float fontSize, final int maxWords) {
		m_fontNameMap.put(target, fontName);
		m_fontSizeMap.put(target, fontSize);
		m_maxWordsMap.put(target, maxWords);
		LogMgr.LogDebug(LogTag, "SetTextStyle-> target:" + target + ", fontName:" + fontName + ", fontSize:" + fontSize + ", maxWords:" + maxWords);
	}
	
	public void SetTextIsSecure(final int target) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						// The password input type combined with the password transformation masks
						// each typed character.
						m_keybaordMap.get(target).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						m_keybaordMap.get(target).setTransformationMethod(PasswordTransformationMethod.getInstance());

						LogMgr.LogDebug(LogTag, "SetTextIsSecure-> " + target);
					}
				}
			}
		);
	}
	
	/**
	 * Reads on the calling thread rather than posting. Returns an empty string when the target has
	 * no field, including when CreateKeyboard's task has not run yet.
	 */
	public String GetText(final int target) {
		String result = "";
		if(m_keybaordMap.get(target) != null) {
			result = m_keybaordMap.get(target).getText().toString();

			LogMgr.LogDebug(LogTag, "GetText-> " + target + ": " + result);
		}
		return result;
	}
	
	public void ChangeTextArea(final int target, final int x, final int y, final int width, final int height) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						// Replaces the field's layout params, so width, height and both margins
						// are all reset to the new rectangle.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
						params.leftMargin = x;
						params.topMargin = y;
						m_keyboardLayer.updateViewLayout(m_keybaordMap.get(target), params);

						LogMgr.LogDebug(LogTag, "ChangeTextArea-> " + target + ": ( " + x + ", " + y + ", " + width + ", " + height + " )");
					}
				}
			}
		);
	}
	
	public void CloseKeyboard(final int target) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
				        // Hides the soft keyboard through the field's window token. The field's
				        // focus and text are left as they are.
				        InputMethodManager inputMgr = (InputMethodManager)m_activity.getSystemService(Service.INPUT_METHOD_SERVICE);  
				        inputMgr.hideSoftInputFromWindow(m_keybaordMap.get(target).getWindowToken(), 0);
				        
				        LogMgr.LogDebug(LogTag, "CloseKeyboard-> " + target);
					}
				}
			}
		);
	}
	
	public void SetFocus(final int target) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						m_keybaordMap.get(target).setFocusable(true);
						m_keybaordMap.get(target).requestFocus();
						LogMgr.LogDebug(LogTag, "SetFocus-> " + target);
					}
				}
			}
		);
	}
	
	public void SetIsVisible(final int target, final boolean isVisible) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						if(isVisible) {
							m_keybaordMap.get(target).setVisibility(View.VISIBLE);
						} else {
							// GONE, unlike INVISIBLE, also makes the field take no space in the
							// layout.
							m_keybaordMap.get(target).setVisibility(View.GONE);
						}
						
						LogMgr.LogDebug(LogTag, "SetIsVisible-> " + target + ": " + isVisible);
					}
				}
			}
		);
	}
	
	public void UseNumberType(final int target) {
		m_activity.runOnUiThread(
			new Runnable() {
				public void run() {
					if(m_keybaordMap.get(target) != null) {
						// setInputType replaces the whole input type, so calling this after
						// SetTextIsSecure drops the password variation.
						m_keybaordMap.get(target).setInputType(InputType.TYPE_CLASS_NUMBER);
						LogMgr.LogDebug(LogTag, "UserNumberType-> " + target);
					}
				}
			}
		);
	}
	
	/**
	 * Stores the hint text and its opaque colour for the next CreateKeyboard of this target. A
	 * field that already exists is not changed.
	 */
	public void SetPlaceHolder(final int target, final String placeHolder, final int r, final int g, final int b) {
		LogMgr.LogDebug(LogTag, "SetPlaceHolder-> " + target + ": " + placeHolder);
		
		m_placeHolderMap.put(target, placeHolder);
		m_placeHolderColorMap.put(target, Color.rgb(r, g, b));
	}
	
	/**
	 * Hides the soft keyboard when Enter is pressed down. Returning false lets the EditText still
	 * handle every key itself.
	 */
	class KeyboardListener implements View.OnKeyListener
	{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if(event.getAction()==KeyEvent.ACTION_DOWN)
			{
				LogMgr.LogDebug(LogTag, "keyCode-> " + keyCode);
				
				if(keyCode==KeyEvent.KEYCODE_ENTER)
				{
					InputMethodManager inputMgr = (InputMethodManager)m_activity.getSystemService(Service.INPUT_METHOD_SERVICE);
			        inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return false;
		}
	}
	
	/**
	 * Static entry points that forward to the singleton with the same arguments. Here isMultiLine
	 * arrives as an int: only 1 means multi-line, and any other value gives a single-line field.
	 */
	public static void CreateJavaKeyboard(int target, int x, int y, int width, int height, int isMultiLine) {
		boolean isMulti = false;
		if(isMultiLine == 1) {
			isMulti = true;
		}
		
		KeyboardMgr.GetInstance().CreateKeyboard(target, x, y, width, height, isMulti);
	}
	
	public static void RemoveJavaKeyboard(int target) {
		KeyboardMgr.GetInstance().RemoveKeyboard(target);
	}
	
	public static void SetStringWithJavaKeyboard(int target, String str) {
		KeyboardMgr.GetInstance().SetString(target, str);
	}
	
	public static void SetTextColorWithJavaKeyboard(int target, int r, int g, int b) {
		KeyboardMgr.GetInstance().SetTextColor(target, r, g, b);
	}
	
	public static void SetTextStyleWithJavaKeyboard(int target, String fontName, float fontSize, int maxWords) {
		KeyboardMgr.GetInstance().SetTextStyle(target, fontName, fontSize, maxWords);
	}
	
	public static void SetTextIsSecureWithJavaKeyboard(int target) {
		KeyboardMgr.GetInstance().SetTextIsSecure(target);
	}
	
	public static String GetTextWithJavaKeyboard(int target) {
		return KeyboardMgr.GetInstance().GetText(target);
	}
	
	public static void ChangeTextAreaWithJavaKeyboard(int target, int x, int y, int width, int height) {
		KeyboardMgr.GetInstance().ChangeTextArea(target, x, y, width, height);
	}
	
	public static void CloseKeyboardWithJavaKeyboard(int target) {
		KeyboardMgr.GetInstance().CloseKeyboard(target);
	}
	
	public static void SetFocusWithJavaKeyboard(int target) {
		KeyboardMgr.GetInstance().SetFocus(target);
	}
	
	public static void SetIsVisibleWithJavaKeyboard(int target, boolean isVisible) {
		KeyboardMgr.GetInstance().SetIsVisible(target, isVisible);
	}
	
	public static void UseNumberTypeWithJavaKeyboard(int target) {
		KeyboardMgr.GetInstance().UseNumberType(target);
	}
	
	public static void SetPlaceHolderWithJavaKeyboard(int target, String placeHolder, int r, int g, int b) {
		KeyboardMgr.GetInstance().SetPlaceHolder(target, placeHolder, r, g, b);
	}
}
