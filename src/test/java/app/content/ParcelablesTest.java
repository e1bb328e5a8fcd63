/*
 * Checks that the content models come back equal after a write to and read from a Parcel, and that
 * ContentInfo's JSON factory reads a push payload. Each round trip needs writeToParcel and the
 * creator to agree on field order; a mismatch shows up as an unequal copy.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    /**
     * Writes value, rewinds and reads it back through creator, the same path Android uses to pass
     * the object between components.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Without rewinding, the read would start after the written bytes.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy is fully built before recycle returns the parcel to the pool.
        parcel.recycle();
        return copy;
    }

    @Test
    public void survivesAParcelRoundTrip() {
        ContentSendSettingInfo setting = new ContentSendSettingInfo("1,2", "09:00", "18:00", 1, "2026-12-24");
        // The nested settings list means the round trip also covers a list of Parcelables inside
        // ContentInfo.
        ContentInfo content = new ContentInfo(7, "u", "r", "i", "t", "m", "0,0,1,1", 3, 2, 0.5f, "from", "to", Collections.singletonList(setting), 4, 6);
        assertEquals(content, roundTrip(content, ContentInfo.CREATOR));
        GroupInfo group = new GroupInfo(4, "g", "1", "x", Arrays.asList(7L, 8L), Arrays.asList(6L));
        assertEquals(group, roundTrip(group, GroupInfo.CREATOR));
        UserGroupInfo userGroup = new UserGroupInfo(6, "u", "x", 4, Arrays.asList(7L));
        assertEquals(userGroup, roundTrip(userGroup, UserGroupInfo.CREATOR));
        Context context = RuntimeEnvironment.getApplication();
        PendingIntentInfo pendingIntent = PendingIntentInfo.Companion.createBroadcast(context);
        // Only the creator package is compared, the one value the test can predict for a broadcast
        // built from the test application.
        assertEquals(context.getPackageName(), roundTrip(pendingIntent, PendingIntentInfo.CREATOR).getCreatorPackageName());
    }

    @Test
    public void contentInfoParsesAPushPayload() {
        ContentInfo parsed = ContentInfo.Companion.fromJson("{\"usergroup_id\":6,\"content\":{\"content_id\":7,\"content_url_android\":\"u\",\"content_rich_url_android\":\"r\","
                + "\"content_title\":\"t\",\"content_msg\":\"m\",\"content_img_url_android\":\"i\",\"content_thumbnail_rect_android\":\"0,0,1,1\"}}");
        // Fields absent from the payload come back as 0, "" and an empty list. usergroup_id is
        // read from the outer object, not from content.
        assertEquals(new ContentInfo(7, "u", "r", "i", "t", "m", "0,0,1,1", 0, 0, 0.0f, "", "", Collections.emptyList(), 0, 6), parsed);
        // Without a content object the factory returns null.
        assertNull(ContentInfo.Companion.fromJson("{\"usergroup_id\":6}"));
    }
}
