/*
 * Callback interface for playback events reported by an integer index or handle: play start,
 * loading, failure, recording stop, progress, raw stream data, resolution changes, log entries and
 * connection settings.
 */
package com.lorreno.opensdk.base;

public interface PlayListener {
	public void onReceiveData(int handler, String data, int type);
	
	public void onProgressStatus(int handler, String status, String filePath);	
	
	public void onRecordStop(int i, String fileName, int errorCode);

	public void onPlayBegin(int index, String errorStr);

	public void onPlayFail(int index, String errorStr, int errorCode);

	public void onPlayLoading(int index);
	
	/**
	 * Stream bytes are handed over as an array together with a separate length value.
	 */
	public void onStreamCallback(int iHandle, String streamType, byte[] data, int dataLength);
	
	public void onResolutionChanged(int width,int height,int type);
	
	public void onStreamLogInfo(int iHandle, String logKey, String logInfo);
	
	public void onConnectInfoConfig(int id, String domain, String ip, String port, int type, int protocolType);

}
