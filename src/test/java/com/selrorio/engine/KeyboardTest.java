/*
 * Checks how hardware keys and soft-keyboard text reach native code through the activity's
 * DummyEdit, comparing the native calls ShadowSDLActivity records.
 */
package com.selrorio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.selrorio.rescuequest.PM2Activity;

import nativeengine.ShadowSDLActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
	private SDLActivity mActivity;
	private DummyEdit mEdit;
	
	@Before
	public void setUp()
	{
		mActivity = Robolectric.buildActivity(PM2Activity.class).setup().get();
		// mTextEdit is package-private, so this test can read it.
		mEdit = mActivity.mTextEdit;
		// the soft keyboard connects to the focused editor
		mEdit.onCreateInputConnection(new EditorInfo());
		// Dropped so the input-connection setup's calls are not compared.
		ShadowSDLActivity.calls.clear();
	}
	
	private void press(int keyCode)
	{
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}
	
	@Test
	public void keysAndSoftKeyboardTextReachNativeCode()
	{
		// Committed text goes through SDLInputConnection to nativeCommitText.
		mEdit.ic.commitText("hi", 1);
		press(KeyEvent.KEYCODE_A);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_BACK);
		
		// A printing key arrives as committed text, while other keys send key down and up codes.
		// Back's key up is followed by nativeBackKey.
		assertEquals(List.of("nativeCommitText(hi, 1)", "nativeCommitText(a, 1)",
				"onNativeKeyDown(21)", "onNativeKeyUp(21)",
				"onNativeKeyDown(4)", "onNativeKeyUp(4)", "nativeBackKey()"), ShadowSDLActivity.calls);
	}
	
	@Test
	public void onlyNonPrintingKeysAreConsumedAndOnlyAFirstBackKeyUpGoesBack()
	{
		assertFalse(mEdit.onKey(mEdit, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(mEdit.onKey(mEdit, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// Only a non-printing key's down is consumed.
		assertTrue(mEdit.onKey(mEdit, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertFalse(mEdit.onKey(mEdit, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		// A back key up with a repeat count of 1 still sends its key code but does not go back.
		KeyEvent repeatedBackUp = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1);
		assertFalse(mEdit.onKey(mEdit, KeyEvent.KEYCODE_BACK, repeatedBackUp));
		
		assertEquals(List.of("nativeCommitText(a, 1)", "onNativeKeyDown(66)", "onNativeKeyUp(66)", "onNativeKeyUp(4)"),
				ShadowSDLActivity.calls);
	}
}
