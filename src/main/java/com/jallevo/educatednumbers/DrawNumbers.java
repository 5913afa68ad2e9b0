/*
 * Counts the numbers that one complete draw holds: the main numbers plus the bonus numbers.
 */
package com.jallevo.educatednumbers;

public class DrawNumbers {
    public final int count;

    public DrawNumbers(DrawInfo drawInfo) {
        count = drawInfo.settings.mainNumbers + drawInfo.settings.bonusNumbers;
    }
}
