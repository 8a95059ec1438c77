package com.id.shared.app.util.intervals;

import com.id.shared.app.util.DateUtils;

import java.util.Date;

/**
 * <p>This class represents a typed interval with an associated value.</p>
 * <p>Infinity values for left and right are represented with <code>null</code> in the
 * constructor and <code>#LEFT_INFINITY_DATE</code> and <code>#RIGHT_INFINITY_DATE</code> at runtime.</p>
 */
public class DateInterval<K> extends BaseInterval<K, Date> {

    /**
     * Infinity is the smallest and largest millisecond value a Date can hold.
     */
    private static final Date LEFT_INFINITY_DATE = new Date(Long.MIN_VALUE);
    private static final Date RIGHT_INFINITY_DATE = new Date(Long.MAX_VALUE);
    private static final String DATEFORMAT_YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    
    public DateInterval(Date leftLimit, boolean leftOpen, Date rightLimit, boolean rightOpen, K value) {
        // A null bound becomes an infinity and is always made open, whatever flag is passed.
        super((leftLimit != null ? leftLimit : LEFT_INFINITY_DATE),
                leftLimit == null ? true : leftOpen,
                (rightLimit != null ? rightLimit : RIGHT_INFINITY_DATE),
                rightLimit == null ? true : rightOpen,
                value);
    }
    
    @Override
    public Date leftInfinity() {
        return LEFT_INFINITY_DATE;
    }

    @Override
    public Date rightInfinity() {
        return RIGHT_INFINITY_DATE;
    }

    @Override
    protected String getLeftAsString() {
        return DateUtils.toString(left, DATEFORMAT_YYYY_MM_DD_T_HH_MM_SS);
    }

    @Override
    protected String getRightAsString() {
        return DateUtils.toString(right, DATEFORMAT_YYYY_MM_DD_T_HH_MM_SS);
    }

}
