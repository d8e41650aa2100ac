// Stand-in for IntelliJ IDEA's ConfigurationException (the kotlin-compiler jar lacks it): a settings page
// refuses its values with it, and the stand-in IDE then keeps the page open.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
