/*
 * Hands every touch on the view to the layout's onTextureViewTouchEvent and returns its result as
 * whether the event was consumed.
 */
package com.lansosdk.box;

import android.view.MotionEvent;
import android.view.View;

final class TextureTouchListener implements View.OnTouchListener {
    
	private LSOFrameLayout layout;

    TextureTouchListener(LSOFrameLayout _layout){
    	layout = _layout;
    }
    
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		return layout.onTextureViewTouchEvent(event);
	}
}
