/*
 * Provides a listener whose every callback, including onIVSInfo, has an empty body, so a caller
 * can subclass it and override only the events it needs while the rest are ignored.
 */
package com.lorreno.opensdk.media.realtime.listener;

import com.lorreno.opensdk.base.PlayListener;

/**
 * LCOpenSDK_PlayRealListener 实时播放监听器
 *
 */
public class LCOpenSDK_PlayRealListener implements PlayListener {

	/**
	 * Has no state to set up, so one instance can be handed to setPlayRealListener as is.
	 */
	public LCOpenSDK_PlayRealListener() {
	}


	@Override
	public void onResolutionChanged(int id, int width, int heigh) {
	}


	public void onIVSInfo(int id, int resultType) {

	}

	@Override
	public void onPlayBegin(int id, String info) {

	}

	@Override
	public void onPlayFail(int id, String info, int errCode) {

	}

	@Override
	public void onRecordStop(int id, String info, int errorCode) {

	}

	@Override
	public void onPlayLoading(int id) {

	}

	@Override
	public void onProgressStatus(int id, String status, String info) {

	}

	@Override
	public void onStreamCallback(int id, String streamType, byte[] buffer, int size) {

	}

	@Override
	public void onStreamLogInfo(int id, String type, String info) {

	}

	@Override
	public void onReceiveData(int id, String info, int length) {
	}

	@Override
	public void onConnectInfoConfig(int id, String configIp, String bindIp, String deviceIp, int port, int type) {

	}

}
