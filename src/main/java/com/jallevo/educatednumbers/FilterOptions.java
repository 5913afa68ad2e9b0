/*
 * Whether user-entered draws count alongside official ones; false by default.
 */
package com.jallevo.educatednumbers;

public class FilterOptions {
    public boolean userDraws;
}
