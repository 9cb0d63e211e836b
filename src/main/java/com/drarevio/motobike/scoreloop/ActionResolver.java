/*
 * Declares the hooks the game calls for network checks, setup, per-level score submission and
 * score display.
 */
package com.drarevio.motobike.scoreloop;

public interface ActionResolver {

    boolean hasNetwork();
    void initialize();
    void bootstrap();
    boolean isInitialized();
    void submitScore(int level, double time);
    void refreshScores();
    void showScoreloop();

}
