// Stand-in for IntelliJ IDEA's Configurable (the kotlin-compiler jar lacks it): a settings page that the
// stand-in IDE shows in an OK/Cancel dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }
}
