// Stand-in for IntelliJ IDEA's plugin-advertisement notification group: the IDE's own group, which the
// stand-in IDE registers at its start.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager

const val PLUGINS_SUGGESTION_GROUP_ID = "Plugins Suggestion"

fun getNotificationGroup(): NotificationGroup =
    NotificationGroupManager.getInstance().getNotificationGroup(PLUGINS_SUGGESTION_GROUP_ID)!!
