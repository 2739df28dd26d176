package com.me.opstor.utils.statistics;

public class PerformanceFormulaHelper {

    // Used capacity in percent of the total
    public double calculateUtilization(long usedCapacity, long totalCapacity) {
        return totalCapacity > 0 ? usedCapacity * 100.0 / totalCapacity : 0;
    }

    public static double gbToBytes(double gb) {
        return gb * 1073741824.0;
    }
}
