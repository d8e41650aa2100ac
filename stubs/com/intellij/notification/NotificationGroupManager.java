// Stand-in for IntelliJ IDEA's NotificationGroupManager (the kotlin-compiler jar lacks it): the stand-in IDE
// registers the groups that plugin.xml declares, and keeps every notification shown.
package com.intellij.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
    private final Map<String, NotificationGroup> groups = new HashMap<>();
    private final List<Notification> shown = new ArrayList<>();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    public void registerNotificationGroup(String id) {
        groups.put(id, new NotificationGroup(id));
    }

    /** Null for an id that nobody registered. */
    public NotificationGroup getNotificationGroup(String groupId) {
        return groups.get(groupId);
    }

    /** Every notification shown so far, in order. */
    public List<Notification> getShown() {
        return shown;
    }
}
