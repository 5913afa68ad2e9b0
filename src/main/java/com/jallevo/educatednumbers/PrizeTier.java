/*
 * Pairs a prize label with a match count.
 */
package com.jallevo.educatednumbers;

public class PrizeTier {
    public String label;
    public int matches;
}
