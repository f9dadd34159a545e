/*
 * Holds a public x, y position together with a time value.
 */
package com.zenvetia.colorpen;

public class XYT
{
	public float mX = 0;
	public float mY = 0;
	public long mTime = 0;
	
	public XYT (float x, float y, long t)
	{
		mX = x; mY = y; mTime = t;
	}
}
