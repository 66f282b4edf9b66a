package com.selrorio.engine;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * The soft keyboard's connection to DummyEdit: committed text also goes to native code.
 */
class SDLInputConnection extends BaseInputConnection
{
	public SDLInputConnection(View targetView, boolean fullEditor)
	{
		super(targetView, fullEditor);
	}
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		SDLActivity.nativeCommitText(text.toString(), newCursorPosition);
		return super.commitText(text, newCursorPosition);
	}
}
