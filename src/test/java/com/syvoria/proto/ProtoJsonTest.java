/*
 * Checks toJsonText and parsing for three message classes. SystemConfig leaves unset fields out
 * and writes underscore keys, while CloudRequest and CloudResponse keep their field names exactly
 * as written, mixed case included.
 */
package com.syvoria.proto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The messages keep the naming policy each one sets: the panel and the cloud read these keys. */
public class ProtoJsonTest {

    @Test
    public void panelCommandUsesUnderscoresAndLeavesUnsetFieldsOut() {
        SystemConfig command = new SystemConfig();
        // A fresh SystemConfig gives "{}", so null fields are dropped rather than written as null.
        assertEquals("{}", command.toJsonText());
        command.endData = 1;
        command.imageReq = new SystemConfig.ImageRequest();
        command.imageReq.idHis = 7;
        // The expected text also fixes key order: image_req comes before end_data although endData
        // was set first, and idHis becomes id_his.
        assertEquals("{\"image_req\":{\"id_his\":7},\"end_data\":1}", command.toJsonText());
    }

    @Test
    public void cloudMessagesKeepTheirOwnKeys() {
        CloudRequest request = new CloudRequest();
        request.command = CloudRequest.CLOUD_REGISTER_DEVICE_START;
        request.device_OS_name = "Android";
        assertEquals("{\"command\":\"register_device_start\",\"device_OS_name\":\"Android\"}", request.toJsonText());

        // from parses the text back; the port arrives as an Integer, 8443, and the command string
        // maps to the CLOUD_TUNNEL_PARAMS constant.
        CloudResponse response = CloudResponse.from("{\"command\":\"tunnel_params\",\"ip_address\":\"127.0.0.1\",\"port\":8443}");
        assertEquals(CloudResponse.CLOUD_TUNNEL_PARAMS, response.command);
        assertEquals("127.0.0.1", response.ip_address);
        assertEquals(Integer.valueOf(8443), response.port);
    }
}
