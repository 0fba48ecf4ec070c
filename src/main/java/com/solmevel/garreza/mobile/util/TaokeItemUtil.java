package com.solmevel.garreza.mobile.util;

public class TaokeItemUtil {
}
