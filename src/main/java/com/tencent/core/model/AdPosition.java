package com.tencent.core.model;

/**
 * A grid's box, each value a percentage of the screen.
 */
public class AdPosition {
    /**
     * Percent of 100: a widthPercent of 50 gives half the screen's width.
     */
    public double leftPercent;
    public double topPercent;
    public double widthPercent;
    public double heightPercent;
}
