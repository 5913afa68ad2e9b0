/*
 * Derives the user's level state from the settings; resolveLayout returns its id unchanged.
 */
package com.jallevo.educatednumbers;

public class DrawSetup {

    public static int resolveLayout(int layoutId) {
        return layoutId;
    }

    /** Each version limit is a level; the appearances column is hidden until all are reached. */
    public static DrawInfo.LevelInfo createLevelInfo(int level, DrawInfo.Settings settings) {
        DrawInfo.LevelInfo levelInfo = new DrawInfo.LevelInfo();
        // With three version limits and level 1 this gives 2. At level 3 or above it is clamped to
        // 0, which unlocks.
        levelInfo.versionsToUpgrade = Math.max(0, settings.versionLimits.size() - level);
        levelInfo.unlocked = levelInfo.versionsToUpgrade == 0;
        levelInfo.hiddenColumns = levelInfo.unlocked ? new int[0] : new int[]{R.id.colAppearances};
        return levelInfo;
    }
}
