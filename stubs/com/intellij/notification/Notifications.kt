// Stand-in for IntelliJ IDEA's notifications (the kotlin-compiler jar lacks them): groups are registered
// by the stand-in IDE from plugin.xml (NotificationGroupManager.java); a notification prints to standard output when notified, and its
// actions can be run from the stand-in IDE's prompt.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    val actions = mutableListOf<NotificationAction>()
    var isExpired = false
        private set

    companion object {
        @JvmField
        val KEY = DataKey<Notification>("Notification")
    }

    fun addAction(action: NotificationAction): Notification = apply { actions += action }

    fun expire() {
        isExpired = true
    }

    fun notify(project: Project?) {
        NotificationGroupManager.getInstance().shown += this
        println("[notification $type] $title: $content")
        actions.forEach { println("  [action] ${it.text}") }
    }
}

abstract class NotificationAction(val text: String) : AnAction(text) {
    abstract fun actionPerformed(e: AnActionEvent, notification: Notification)

    /** The IDE hands the notification in the event's data. */
    override fun actionPerformed(e: AnActionEvent) = actionPerformed(e, e.getData(Notification.KEY)!!)
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType) =
        Notification(displayId, title, content, type)
}
