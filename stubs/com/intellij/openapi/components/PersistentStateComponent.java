// Stand-in for IntelliJ IDEA's PersistentStateComponent (the kotlin-compiler jar lacks it): the stand-in
// IDE loads and saves the state of a registered component in the config folder's options/ file named by @State.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
