package com.me.opstor.utils.statistics;

public class PerformanceFormulaHelper {

    // Used capacity in percent of the total
    public double calculateUtilization(long usedCapacity, long totalCapacity) {
        return totalCapacity > 0 ? usedCapacity * 100.0 / totalCapacity : 0;
    }

    // GiB as a whole count of bytes
    public static long gbToBytes(double gb) {
        return (long) (gb * 1073741824.0);
    }
}
