/*
 * Callbacks for a tapped color's value and a tap on the icon.
 */
package com.zenvetia.colorpen;

public interface TurnTableListener {

	public void changeColor(int color);
	public void clickHistoryButton();
}
