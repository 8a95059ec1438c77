/*
 * Lists font sizes in points, each holding its size as a double so that fractional sizes such as
 * 10.5 fit.
 */
package com.id.shared.print.matrix;

public enum MultipointFontSize {
    /**
     * Zero points is the value named as no size change.
     */
    POINTS_NO_CHANGE( 0),
    
    POINTS_8(8),
    POINTS_10(10),
    POINTS_10_5(10.5),
    POINTS_12(12),
    
    POINTS_14(14),
    POINTS_16(16),
    POINTS_18(18),
    POINTS_20(20),
    
    POINTS_21(21),
    POINTS_22(22),
    POINTS_24(24),
    POINTS_26(26),
    
    POINTS_28(28),
    POINTS_30(30),
    POINTS_32(32);
    
    private double points;
    
    private MultipointFontSize(double points){
        this.points = points;
    }

    public double getPoints() {
        return points;
    }
}
