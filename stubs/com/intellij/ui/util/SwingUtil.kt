// Stand-in for IntelliJ IDEA's Swing helper property (the kotlin-compiler jar lacks it).
package com.intellij.ui.util

import javax.swing.JComponent

/** The height of the component's preferred size. */
val JComponent.preferredHeight: Int
    get() = preferredSize.height
