/*
 * Declares an empty utility class with no fields or methods.
 */
package com.solmevel.garreza.mobile.util;

public class ScreenResolutionUtil {
}
