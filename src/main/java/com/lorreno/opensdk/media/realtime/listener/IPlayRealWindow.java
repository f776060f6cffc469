package com.lorreno.opensdk.media.realtime.listener;

import com.lorreno.opensdk.base.PlayerWindow;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;

/**
 * IPlayRealWindow 定义实时视频播放接口
 *
 */
public interface IPlayRealWindow extends PlayerWindow {

    /**
     * 视频是不是p2P方式
     */
    boolean isP2P();

    /**
     * 用rtsp的方式的播放
     * @param param 实时播放参数
     */
    void playRtspReal(LCOpenSDK_ParamReal param);

    /**
     * 用rtsp的方式的播放
     * @param deviceIP 局域网IP地址
     * @param port 		 端口号
     * @param channel 	 通道号
     */
    void playRtspReal(String deviceIP, String token, String username,
                      int port, int channel, boolean encrypt);

    /**
     * 停止实时视频播放
     *
     * @param reset 表示是否重置
     */
    void stopRtspReal(boolean reset);


    /**
     * 设置播放监听器
     */
    void setPlayRealListener(LCOpenSDK_PlayRealListener listener);
}
