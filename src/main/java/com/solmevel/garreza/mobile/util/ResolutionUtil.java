package com.solmevel.garreza.mobile.util;

public class ResolutionUtil {
	
	/**
	 * 根据宽度和宽高比计算高度
	 * @param whRatio 宽高比
	 * @param width 宽度
	 * @return
	 */
	public static int getHeightByWidth(float whRatio, int width) {
		// The fraction is truncated. For example, whRatio 1.5 and width 100 give 66.
		return (int) (width / whRatio);
	}
	
	/**
	 * 根据宽度和宽高比计算高度
	 * @param whRatio 宽高比
	 * @param width 宽度
	 * @return
	 */
	public static int getHeightByWidth(float whRatio, float width) {
		return (int) (width / whRatio);
	}
}
