/*
 * Contract for a playback window that is placed inside an Android ViewGroup with initPlayWindow,
 * then offers recording, snapshots, audio, touch handling and stream callbacks, and is released
 * with uninitPlayWindow.
 */
package com.lorreno.opensdk.base;

import android.content.Context;
import android.view.ViewGroup;

public abstract interface PlayerWindow {
	/**
	 * Reports the play state as a String.
	 */
	public abstract String getPlayState();
	
	public abstract boolean startRecord(String fullPath, int fragSize, long splitLength);
	
	public abstract boolean stopRecord();
	
	public abstract boolean snapShot(String fileName);
	
	public abstract boolean playAudio();
	
	public abstract void stopAudioEx();
	public abstract boolean stopAudio();
	
	public abstract void setTouchListener(LCOpenSDK_TouchListener touchListener);
	
	public abstract void uninitPlayWindow();
	
	/**
	 * The window is set up from a Context and a parent ViewGroup at the given index.
	 */
	public abstract void initPlayWindow(Context context, ViewGroup viewGroup, int index, boolean isGLMode);
	
	public abstract void setStreamCallback(int flag);

	public static final class PlayerWindowHelper{
		
		public static void prepare(){
			
		}
	}

}
