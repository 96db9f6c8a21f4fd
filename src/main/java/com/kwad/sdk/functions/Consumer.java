/*
 * One-argument callback used by RewardPageContext.notifyListeners.
 */
package com.kwad.sdk.functions;

public interface Consumer<T> {
    void accept(T t);
}
