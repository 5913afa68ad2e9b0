package com.jallevo.educatednumbers;

public class QueryBuilder {

    /** Official draws (alias d) unless the options take user draws; with whole, only whole draws. */
    public static String buildFilter(FilterOptions options, DrawNumbers drawNumbers, boolean whole) {
        // For example, with 7 numbers per draw and whole set to true, only draws with exactly 7
        // number rows pass, so partly stored draws drop out. Callers must alias draws as d.
        return " where " + (options.userDraws ? "1" : "d.isUser = 0") + (whole ? " and d.drawID in (select drawID from draw_numbers group by drawID having count(*) = " + drawNumbers.count + ")" : "");
    }
}
