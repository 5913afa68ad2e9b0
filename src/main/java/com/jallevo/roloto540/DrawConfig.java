/*
 * Holds the fixed draw configuration and builds the DrawInfo for the draw. createDrawInfo first
 * builds the settings, then the level info from those settings, and chooses a colour scheme from
 * the lock state and the saved user level. The static members give fragments a shared data-loaded
 * flag, a weights table, title colours, and a styling helper.
 */
package com.jallevo.roloto540;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AppActivity;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.ColorScheme;
import com.jallevo.educatednumbers.DrawInfo;
import com.jallevo.educatednumbers.DrawSetup;
import com.jallevo.educatednumbers.PrizeTier;

import java.util.HashMap;

public class DrawConfig {
    /**
     * Shared static flag that the fragments pass to BackupManager and the draws list loader.
     */
    public static boolean dataLoaded = false;

    protected static final float[] weights = {
            0.7f,//1
            0.8f,//2
            0.8f,//3
            0.8f,//4
            0.75f,//5
            0.9f,//6
            0.8f,//7
            0.95f};//8


    DrawConfig(){
    }

    /**
     * Numbers amount, main-number count and draw range are fixed here, and bonus numbers and bonus
     * pools are all turned off. prizeTierCount and visibleTiers both equal the five rows built by
     * createRankRows.
     */
    private DrawInfo.Settings createDrawSettings (){
        DrawInfo.Settings drawSettings = new DrawInfo.Settings();
        drawSettings.options = AppUtils.getOptions(null);
        drawSettings.hideWeightNumbers = false;

        drawSettings.layoutId = DrawSetup.resolveLayout(R.layout.generate_main_container_ver_1);
        drawSettings.numbersAmount = 1603;
        drawSettings.bonusNumbers = 0;
        drawSettings.drawsRange = 30;
        drawSettings.bonusPoolSize = 0;
        drawSettings.mainNumbers = 6;
        drawSettings.prizeTierCount = 5;
        drawSettings.visibleTiers = 5;
        drawSettings.numberCouples = 0;
        drawSettings.numberTriplets = 0;
        drawSettings.generations = 40;
        drawSettings.particularNumbersWeight = 0;

        drawSettings.bonusPoolEnabled=false;
        drawSettings.bonusWeights=false;
        drawSettings.hideGenerated=true;

        drawSettings.mainPoolEnabled=false;
        drawSettings.mainWeights=false;
        drawSettings.prizeTiers = createRankRows();
        drawSettings.overrides = null;
        drawSettings.versionLimits = new HashMap<>();
        // Maps version strings to limits; both entries are fixed values.
        drawSettings.versionLimits.put("0.9", 334);
        drawSettings.versionLimits.put("9.1", 9999);

        return drawSettings;
    }

    /**
     * Returns four colours: red first, then the numbers title colour three times.
     */
    static int[] getTitleColors(Context act){
        return new int[]{
                act.getResources().getColor(R.color.red),
                act.getResources().getColor(R.color.numbersTitleColor),
                act.getResources().getColor(R.color.numbersTitleColor),
                act.getResources().getColor(R.color.numbersTitleColor)};
    }

    /**
     * Rows are ordered from lowest to highest prize. Index 0 is "5th" with 2 matches, and index 4
     * is "1st" with 6 matches, so each step up the array needs one more match.
     */
    private PrizeTier[] createRankRows(){
        PrizeTier[] rowsData = new PrizeTier[5];
        rowsData[4]= new PrizeTier();
        rowsData[4].label="1st";
        rowsData[4].matches=6;
        rowsData[3]= new PrizeTier();
        rowsData[3].label="2nd";
        rowsData[3].matches=5;
        rowsData[2]= new PrizeTier();
        rowsData[2].label="3rd";
        rowsData[2].matches=4;
        rowsData[1]= new PrizeTier();
        rowsData[1].label="4th";
        rowsData[1].matches=3;
        rowsData[0]= new PrizeTier();
        rowsData[0].label="5th";
        rowsData[0].matches=2;
        return rowsData;
    }

    /**
     * Only drawInfo.levelInfo.unlocked, the colour scheme and the view are passed on to
     * ColorScheme.apply.
     */
    static void applyFragmentStyle(DrawInfo drawInfo, ColorScheme colorsBy, View inflatedView, int fragmentIndex){
        ColorScheme.apply(drawInfo.levelInfo.unlocked,colorsBy,inflatedView);
    }


    DrawInfo createDrawInfo(int a_levelRestriction,Context context,AppActivity currentActivity){
        DrawInfo drawInfo = new DrawInfo();
        drawInfo.settings = createDrawSettings();
        // The settings must be assigned first because createLevelInfo reads them.
        drawInfo.levelInfo = DrawSetup.createLevelInfo(a_levelRestriction,drawInfo.settings);//create the draw info, data etc
        // no colors when the draw is locked and the user level is 4 or higher
        if(!drawInfo.levelInfo.unlocked && (AppUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4))
            drawInfo.colorScheme=null;
        else
            drawInfo.colorScheme=ColorScheme.create(currentActivity);//make the colors

        return drawInfo;


    }



}
