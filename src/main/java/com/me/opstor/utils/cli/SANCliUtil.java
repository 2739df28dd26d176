package com.me.opstor.utils.cli;

public class SANCliUtil {

    // Bytes to terabytes (binary)
    public static double covertToTB(String bytes) {
        return Double.parseDouble(bytes) / 1099511627776.0;
    }

    // Rounded to two decimals
    public static double roundDouble(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
