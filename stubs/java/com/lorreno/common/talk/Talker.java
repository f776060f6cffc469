package com.lorreno.common.talk;

/**
 * Stand-in for the native talk library's talker, which sends the phone's microphone to a device's talk
 * address and plays what the device sends back. Here it records and sends nothing: startTalk reports to its
 * listener that the talk is open (result "4", source 0) once it has an address, else result "-1"; stopTalk
 * ends the talk.
 */
public class Talker {
    public interface Listener {
        void onTalkResult(String code, int resultSource);
    }

    private final Listener listener;
    private String address;

    public Talker(Listener listener) {
        this.listener = listener;
    }

    public int startTalk(String talkAddress) {
        address = talkAddress == null || talkAddress.isEmpty() ? null : talkAddress;
        listener.onTalkResult(address == null ? "-1" : "4", 0);
        return address == null ? -1 : 0;
    }

    public void stopTalk() {
        address = null;
    }
}
