/*
 * Divides two doubles through BigDecimal and rounds the result to ten decimal places.
 */
package cn.lanbedor.ibst.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal division for the layout sizes.
 */
public class Arith {
    private static final Arith instance = new Arith();
    private static final int SCALE = 10;

    public static Arith getInstance() {
        return instance;
    }

    public double div(double v1, double v2) {
        // Double.toString keeps the short decimal form, so 0.1 stays 0.1, and 1/3 gives
        // 0.3333333333. A zero divisor throws ArithmeticException.
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
