/*
 * Plain holder, with no behaviour of its own, for a draw game's settings, the user's level state
 * and its colour scheme.
 */
package com.jallevo.educatednumbers;

import java.util.*;

public class DrawInfo {
    public Settings settings;
    public LevelInfo levelInfo;
    public ColorScheme colorScheme;

    public static class Settings {
        public Map<String, ?> options;
        public boolean hideWeightNumbers, bonusPoolEnabled, bonusWeights, hideGenerated, mainPoolEnabled, mainWeights;
        public int layoutId, numbersAmount, bonusNumbers, drawsRange, bonusPoolSize, mainNumbers, prizeTierCount,
                visibleTiers, numberCouples, numberTriplets, generations, particularNumbersWeight;
        public PrizeTier[] prizeTiers;
        public Map<String, Integer> overrides, versionLimits;
    }

    public static class LevelInfo {
        public boolean unlocked;
        /**
         * Levels still missing before unlocking; zero means unlocked.
         */
        public int versionsToUpgrade;
        /**
         * View ids of statistics columns to keep hidden; DrawSetup.createLevelInfo leaves this
         * empty once the user is unlocked.
         */
        public int[] hiddenColumns;
    }
}
