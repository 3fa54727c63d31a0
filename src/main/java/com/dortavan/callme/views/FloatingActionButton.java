/*
 * A Button subclass that adds no behaviour; layouts name it to get the floating style.
 */
package com.dortavan.callme.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The round button that floats over a list; its look comes from the layout.
 */
public class FloatingActionButton extends Button {

	public FloatingActionButton(Context context) {
		super(context);
	}

	/**
	 * This AttributeSet constructor is the one used when the button is inflated from XML.
	 */
	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
