/*
 * Shows one of several StateItem entries on a button, each giving a label (a string resource id or
 * literal text), an optional background and a lookup key. initButton must run before any click or
 * state call, because it stores the array, registers the button as its own click listener and
 * draws the starting entry; until then states is null. A click moves to the next entry, wrapping
 * to 0, redraws, and only then forwards the click to the listener passed to setOnClickListener.
 */
package com.library.zts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * This is a multi state button implementation which allows the button to
 *  change its state when it is clicked. 
 *
 */
public class ZTSMultiToggleButton extends Button implements View.OnClickListener {

	/**
	 * A textId of -1 means the literal text is shown instead, and the text constructor sets it
	 * that way.
	 */
	public static class StateItem {
		Drawable background;
		String text;
		String key;
		int textId;
		
		public StateItem(String text, Drawable background, String key) {
			this(-1,background,key);
			this.text = text;
		}
		
		public StateItem(int textId, Drawable background,String key) {
			this.textId= textId;
			this.background = background;
			this.key = key;
		}
	}

	private StateItem[] states;
	private int state = 0;
	
	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
	}
	
	
	@Override
	/**
	 * Stores the listener to be called after the state change; the button
	 * itself stays registered as the real click listener.
	 */
	public void setOnClickListener(OnClickListener l) {
		this.secondaryListener=l;
	}

    /**
     * Null until setOnClickListener is called, and onClick skips it in that case.
     */
    View.OnClickListener secondaryListener;
	
	public ZTSMultiToggleButton(Context context) {
		super(context);
	}

	public ZTSMultiToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZTSMultiToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	Drawable originalBackground;
	public void initButton(StateItem[] states, int startingState) {
		
		super.setOnClickListener(this);
		
		// Kept so drawState can put the original background back for entries whose background is
		// null.
		originalBackground = getBackground();
		
		this.states = states;
		
		state = startingState;
		
		drawState();
    }
	
	/**
	 * A key that matches no entry starts at entry 0. With keys a, b, c and key c, the loop stops
	 * at i = 2.
	 */
	public void initButton(StateItem[] states, String startingStateKey) {
		int i=0;
		int startingState=0;
		for (StateItem si : states) {
			if (ZTSPacket.cmpString(si.key, startingStateKey)) {
				startingState=i;
				break;
			}
			i++;
		}
		initButton(states,startingState);
	}

	
	private void drawState() {
		if (states[state].textId>-1)
			setText(states[state].textId);
		else
			setText(states[state].text);
		
		if (states[state].background != null)
		{
			Drawable d=states[state].background;
			d.setBounds(3, 3, 3, 3 );
			setBackgroundDrawable(d);
		}
		else
			setBackgroundDrawable(originalBackground);
	}

	public void nextState() {
		// With 3 entries, state 2 becomes 3, which equals the length and so wraps to 0.
		state++;
		if (state == states.length)
			state = 0;

		drawState();
	}
	
	public void toState(int toState) {
		if (state != toState) {
			state = toState;

			drawState();
		}
	}

	public void toStateByKey(String toStateKey) {
		toState(getStateIndexByKey(toStateKey));
	}
	
	public int getStateIndexByKey(String key) {
		int r,i;
		
		r=0;
		i=0;
		for (StateItem si:states) {
			if (ZTSPacket.cmpString(si.key, key)) {
				r=i;
				break;
			}
			i++;
		}
		
		return(r);
	}
	
	public String getCurrentStateKey() {
		return(states[state].key);
	}

	@Override
	public void onClick(View v) {
		nextState();
		if (this.secondaryListener!=null)
		    this.secondaryListener.onClick(v);
	}
}
