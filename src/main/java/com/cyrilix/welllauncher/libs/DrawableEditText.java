/*
 * Adds tap detection for the compound drawables of a text field. On a finger lift it checks
 * whether the touch lies inside the right, left, top or bottom drawable's strip, in that order,
 * and reports the first match to the listener and consumes the event. Other touches, and all
 * touches when no listener is set, go to EditText as usual.
 */
package com.cyrilix.welllauncher.libs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cyrilix.welllauncher.libs.DrawableClickListener.DrawablePosition;

/**
 * EditText that tells its DrawableClickListener when one of its compound drawables is tapped.
 */
public class DrawableEditText extends EditText {

	private DrawableClickListener listener;

	public DrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableClickListener(DrawableClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift is examined; the down and move events still reach EditText, so the field
		// can take focus before a drawable tap is reported.
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// Drawables are ordered left, top, right, bottom.
			Drawable[] drawables = getCompoundDrawables();
			int x = (int) event.getX();
			int y = (int) event.getY();
			DrawablePosition target = null;
			// The right strip starts at width minus right padding minus drawable width: with width
			// 400, padding 10 and a 48 px drawable, any x from 342 counts, whatever y is.
			if (drawables[2] != null && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
				target = DrawablePosition.RIGHT;
			} else if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
				target = DrawablePosition.LEFT;
			} else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
				target = DrawablePosition.TOP;
			} else if (drawables[3] != null && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
				target = DrawablePosition.BOTTOM;
			}
			// A tap outside every drawable strip falls through to EditText, so cursor placement
			// and text selection keep working.
			if (target != null) {
				listener.onClick(target);
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
