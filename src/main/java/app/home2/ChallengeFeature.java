package app.home2;

import football.FootballMode;

/** The window's challenges: the football mode while one is played. */
public class ChallengeFeature {
    /**
     * Null until a mode is set.
     */
    private FootballMode footballMode;

    public FootballMode getFootballMode() { return footballMode; }

    public void setFootballMode(FootballMode mode) { footballMode = mode; }
}
