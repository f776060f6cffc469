package com.syvoria.unica;

import com.syvoria.proto.CloudRequest;

import java.util.Iterator;

/**
 * The panel's IP cameras in the video configuration: one zone-to-camera mapping per camera, added
 * when the panel reports a camera and removed when it reports the camera removed.
 */
public class CameraRegistry {

    public static void setCamera(boolean add, int index, String type, String serial, String channel) {
        if (TaskFragment.videoConfig == null) {
            TaskFragment.initVideoConfig();
        }
        Iterator<CloudRequest.VideoConfig.ZoneVideoMapping> it = TaskFragment.videoConfig.zone_video_mapping_array.iterator();
        while (it.hasNext()) {
            CloudRequest.VideoConfig.ZoneVideoMapping m = it.next();
            if (m.zone_id != null && m.zone_id == index && type.equals(m.zone_type)) {
                it.remove();
            }
        }
        if (add) {
            CloudRequest.VideoConfig.ZoneVideoMapping m = new CloudRequest.VideoConfig.ZoneVideoMapping();
            m.zone_id = index;
            m.zone_type = type;
            m.video_device_sn = serial;
            m.video_channel_id = Integer.parseInt(channel);
            TaskFragment.videoConfig.zone_video_mapping_array.add(m);
        }
    }
}
