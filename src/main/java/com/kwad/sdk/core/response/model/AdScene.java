/*
 * Identifies a request: a fixed position id and the number of ads to ask for, 1 by default.
 */
package com.kwad.sdk.core.response.model;

public class AdScene {

    public final long posId;
    public int adNum = 1;

    public AdScene(long posId) {
        this.posId = posId;
    }
}
