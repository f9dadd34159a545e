package com.zenvetia.colorpen.strokesize;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup that shows a value; subclasses convert it and draw it.
 */
public class ValuePopupWindow extends PopupWindow {

	public ValuePopupWindow(Context context) {
		super(context);
	}

	/**
	 * Subclasses receive only the converted value.
	 */
	public void setValue(float value) {
		setConvertedValue(convertValue(value));
	}

	/**
	 * Returns the value unchanged unless overridden.
	 */
	public float convertValue(float value) {
		return value;
	}

	/**
	 * Does nothing here; subclasses override it to show the value.
	 */
	protected void setConvertedValue(float value) {
	}
}
