/*
 * Controls for a single player view: recording, snapshots, audio on and off, zoom and translation,
 * and touch listener registration, plus methods that take failure and loading notices.
 */
package com.lorreno.opensdk.base;

import android.view.View;

public interface PlayerController {
	public boolean startRecord(String fullPath, int fragSize, long splitLength);
	
	public boolean stopRecord();
	
	public boolean snapShot(String fileName);
	
	public boolean playAudio();
	
	public void stopAudioEx();
	
	public boolean stopAudio();
	
	public void setOnTouchListener(LCOpenSDK_TouchListener touchListener);
	
	public void onPlayFail(String errorStr, int errorCode);
	
	public void onPlayLoading();
	
	/**
	 * Takes a standard Android View.OnTouchListener, unlike setOnTouchListener, which takes the
	 * SDK's own gesture callback.
	 */
	public void setOnCustomTouchListener(View.OnTouchListener touchListener);
	
	public float getScale();
	
	public void doScale(float f);
	
	public void doTranslate(float f, float y);
	
	public boolean doTranslateBegin();
	
	public boolean doTranslateEnd();
}
