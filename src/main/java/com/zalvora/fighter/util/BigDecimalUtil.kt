/*
 * Divides and multiplies with BigDecimal and returns plain strings without exponent notation.
 */
package com.zalvora.fighter.util

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtil {
    /**
     * div(1, 3) gives "0.3333333333"; a zero v2 throws ArithmeticException.
     */
    fun div(v1: Int, v2: Int): String = BigDecimal(v1).divide(BigDecimal(v2), 10, RoundingMode.HALF_UP).toPlainString()

    fun mul(v1: String, v2: String, scale: Int): String =
        BigDecimal(v1).multiply(BigDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
