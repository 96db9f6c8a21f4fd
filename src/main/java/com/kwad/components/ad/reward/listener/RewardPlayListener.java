/*
 * Single callback fired when play is skipped; the page keeps these in playListeners.
 */
package com.kwad.components.ad.reward.listener;

public interface RewardPlayListener {
    void onPlaySkipped();
}
