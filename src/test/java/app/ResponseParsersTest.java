/*
 * Feeds each reply family's parser one well-formed body and one broken body. The checks cover
 * field mapping, defaults for absent fields, and which families drop the whole reply versus only
 * its data. The body helper wraps a data fragment in the same status "OK", message "done"
 * envelope, so the top-level assertions match in every test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.message.model.Content;
import app.push.NotifiedContentInfo;

/** Each response family parses a server body into its model and gives null for a broken one (the body, or its data). */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {
    /**
     * data is pasted in as raw text, so callers can pass an object, an array or a quoted string
     * and build bodies whose data has the wrong type.
     */
    private static JSONObject body(String data) throws Exception {
        return new JSONObject("{\"status\":\"OK\",\"message\":\"done\",\"data\":" + data + "}");
    }

    @Test
    public void apiKeyBody() throws Exception {
        app.api.ResponseBody parsed = app.api.ResponseBody.parser.parse(body("{\"userdevice_id\":41,\"scan_interval\":30,\"correct_imm\":1.5,\"send_logs_interval\":900,\"debug_flag\":1}"));
        assertEquals("OK", parsed.getStatus());
        assertEquals("done", parsed.getMessage());
        assertEquals(Long.valueOf(41), parsed.getData().getUserDeviceId());
        assertEquals(30, parsed.getData().getScanInterval());
        assertEquals(1.5, parsed.getData().getCorrectImm(), 0.0);
        // 900 in gives 900 out, so this field is mapped without any unit conversion.
        assertEquals(900, parsed.getData().getSendLogsIntervalInMinute());
        assertEquals(1, parsed.getData().getEnableDebugMode());
        // The body has no geofence interval, so this 0 shows that an absent int field defaults to
        // 0.
        assertEquals(0, parsed.getData().getGeoFenceInterval());
        // With data an array and no message, the API-key parser returns null for the whole reply
        // instead of a partial one.
        assertNull(app.api.ResponseBody.parser.parse(new JSONObject("{\"status\":\"NG\",\"data\":[]}")));
    }

    @Test
    public void beaconListBody() throws Exception {
        app.beacon.ResponseBody parsed = app.beacon.ResponseBody.parser.parse(body("{\"range\":3,\"interval\":60,\"attribute_params\":\"a\",\"holiday\":[\"2026-01-01\"],"
                + "\"beacons\":[{\"beacon_id\":9,\"uuid\":\"U\",\"major\":1,\"minor\":2,\"latitude\":35.5,\"groups\":\"4,5\",\"attributes\":{\"building_name\":\"B\"}}],"
                + "\"geofences\":[{\"geofence_id\":3,\"radius\":100}],\"groups\":[{\"group_id\":4,\"name\":\"g\"}],"
                + "\"usergroups\":[{\"usergroup_id\":6,\"group_id\":4,\"content_ids\":\"7\"}],\"contents\":[{\"content_id\":7,\"content_title\":\"t\"}]}"));
        app.beacon.ResponseData data = parsed.getData();
        assertEquals(3, data.range());
        assertEquals(60, data.interval());
        assertEquals(Arrays.asList("2026-01-01"), data.holiday());
        assertEquals(9, data.beacons().get(0).getBeaconId());
        assertEquals(35.5, data.beacons().get(0).getLatitude(), 0.0);
        assertEquals("4,5", data.beacons().get(0).getGroups());
        // attributes survives as its JSON text, not as a parsed map.
        assertEquals("{\"building_name\":\"B\"}", data.beacons().get(0).getAttributesJson());
        assertEquals(1, data.geofences().size());
        assertEquals(4, data.groups().get(0).getGroupId());
        assertEquals(6, data.usergroups().get(0).getId());
        assertEquals("7", data.usergroups().get(0).getContentIds());
        assertEquals("t", data.contents().get(0).getContentTitle());
        // A non-object element in beacons makes this family keep the reply and null only its data,
        // unlike the API-key family.
        assertNull(app.beacon.ResponseBody.parser.parse(body("{\"beacons\":[1]}")).getData());
    }

    @Test
    public void downloadGroupsBody() throws Exception {
        app.download.ResponseBody parsed = app.download.ResponseBody.Companion.parse(body("{\"expires\":1800000000,"
                + "\"groups\":[{\"group_id\":4,\"name\":\"g\",\"group_type\":2,\"beacons\":[\"b1\",\"b2\"]}],"
                + "\"usergroups\":[{\"usergroup_id\":6,\"group_id\":4}],\"contents\":[{\"content_id\":7}]}"));
        app.download.ResponseData data = parsed.getData();
        assertEquals(1800000000L, data.getExpires());
        assertEquals(2, data.getGroups().get(0).getGroupType());
        assertEquals(Arrays.asList("b1", "b2"), data.getGroups().get(0).getBeacons());
        assertEquals(4, data.getUsergroups().get(0).getGroupId());
        assertEquals(7, data.getContents().get(0).getContentId());
        // A status with no data gives null for the download family. By contrast, the beacon and
        // push families keep such a reply, as the last test shows.
        assertNull(app.download.ResponseBody.Companion.parse(new JSONObject("{\"status\":\"OK\"}")));
    }

    @Test
    public void notifiedContentBody() throws Exception {
        app.push.ResponseBody parsed = app.push.ResponseBody.factory.parse(body("{\"has_next\":true,\"page\":2,\"page_size\":10,\"from\":\"f\",\"to\":\"t\",\"send_category\":1,"
                + "\"contents\":[{\"content_id\":7,\"content_title\":\"T\",\"content_msg\":\"M\",\"content_send_category\":1,\"userdevice_id\":41}]}"));
        // Fields absent from the pushed content are expected as "" and 0, so the next equality
        // check also pins those defaults.
        NotifiedContentInfo content = new NotifiedContentInfo(7, "T", "M", "", "", "", "", 1, "", 0, 41, "", "");
        // Whole-object comparison relies on value equality of ResponseBody, ResponseData and
        // NotifiedContentInfo. A field added to the parser has to appear in this expected value
        // too.
        assertEquals(new app.push.ResponseBody("OK", "done", new app.push.ResponseData(true, 2, 10, "f", "t", 1, Collections.singletonList(content))), parsed);
        // data given as a string instead of an object makes the push factory return null outright.
        assertNull(app.push.ResponseBody.factory.parse(new JSONObject("{\"status\":\"OK\",\"data\":\"none\"}")));
    }

    @Test
    public void errorReplyWithoutDataKeepsStatusAndMessage() throws Exception {
        // An NG reply with no data; the test requires the beacon and push parsers to return it
        // with null data rather than returning null.
        JSONObject error = new JSONObject("{\"status\":\"NG\",\"message\":\"invalid key\"}");
        assertEquals(new app.beacon.ResponseBody("NG", "invalid key", null), app.beacon.ResponseBody.parser.parse(error));
        assertEquals(new app.push.ResponseBody("NG", "invalid key", null), app.push.ResponseBody.factory.parse(error));
    }
}
