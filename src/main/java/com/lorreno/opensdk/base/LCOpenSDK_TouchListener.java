/*
 * Callback interface for player window touch gestures: control clicks, double clicks, and long
 * presses with separate begin and end calls.
 */
package com.lorreno.opensdk.base;

public interface LCOpenSDK_TouchListener {
	public void onControlClick(int i, float f, float f2);
	
	public void onWindowDBClick(int i, float f, float f2);
	
	public void onWindowLongPressBegin(int i, int time, float f, float f2);
	
	public void onWindowLongPressEnd(int i);
}
