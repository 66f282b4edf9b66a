/*
 * An invisible, focusable view that passes itself off as a text editor so the soft keyboard can
 * attach to it. Printable hardware keys are committed as text through the current input
 * connection. Other keys go to SDLActivity as native key-down and key-up events.
 * onCreateInputConnection must have run before a printable key arrives, because onKey writes
 * through ic.
 */
package com.selrorio.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class DummyEdit extends View implements View.OnKeyListener 
{
	/**
	 * Set only by onCreateInputConnection and replaced each time the keyboard reconnects.
	 */
	InputConnection ic;

	public DummyEdit(Context context) 
	{
		super(context);
		setFocusableInTouchMode(true);
		setFocusable(true);
		setOnKeyListener(this);
	}

	/**
	 * Returning true tells the input system that this view accepts text, which lets the soft
	 * keyboard open for it.
	 */
	@Override
	public boolean onCheckIsTextEditor() 
	{
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// This handles the hardware keyboard input
		if (event.isPrintingKey()) 
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN) 
			{
				ic.commitText(String.valueOf((char) event.getUnicodeChar()), 1);
			}
			// Returning false lets the printable key go on to other handlers after its character
			// has been committed.
			return false;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			SDLActivity.onNativeKeyDown(keyCode);
			return true;
		} 
		else if (event.getAction() == KeyEvent.ACTION_UP) 
		{
			SDLActivity.onNativeKeyUp(keyCode);
			// handle back button on hardware keyboard
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0)
			{
				// The native key-up is sent first in every case; back is then reported only on its
				// first release (repeat count 0) and consumed.
				SDLActivity.nativeBackKey();
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) 
	{
		// This handles the display (software) keyboard input
		ic = new SDLInputConnection(this, true);
		// Asks the keyboard not to switch to its own full-screen extract editor over this view.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN;
		return ic;
	}
};
