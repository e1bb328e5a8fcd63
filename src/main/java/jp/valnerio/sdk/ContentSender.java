/*
 * Declares the three callbacks the SDK makes to the app: a result code with an optional message,
 * and enter and exit events with the beacon's groups, user groups and contents. Only enter also
 * carries rssi and attributes.
 */
package jp.valnerio.sdk;

import java.util.List;
import java.util.Map;

import app.content.ContentInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;
import enums.BbErrorCode;

/**
 * Implemented by the app and set as BbManager.listener: results of the SDK's calls and the beacon
 * ENTER/EXIT events with their contents.
 */
public interface ContentSender {
    void onResult(BbErrorCode code, String message);

    void sendEnter(long beaconId, int rssi, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents, Map<String, String> attributes);

    void sendExit(long beaconId, List<GroupInfo> groups, List<UserGroupInfo> userGroups, List<ContentInfo> contents);
}
