/*
 * Declares a single callback carrying a beacon id with its groups, user groups and contents;
 * CustomApp publishes it as a content event.
 */
package jp.valnerio.sdk;

import java.util.List;

import app.content.ContentInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;

/**
 * Implemented by the app and set as BbManager.eventReceiver: conditional contents received from
 * the server, called from a worker thread.
 */
public interface EventReceiver {
    void onContentReceived(long beaconId, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents);
}
