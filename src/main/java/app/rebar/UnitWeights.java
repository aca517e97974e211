/*
 * Each public method fixes one diameter and hands it to barWeight, which computes the weight of
 * one bar.
 */
package app.rebar;

/**
 * Kilograms of one standard 12 m bar of each diameter: d² / 162 kg per metre, times 12.
 */
public abstract class UnitWeights {
    private static final double BAR_LENGTH = 12;

    private static double barWeight(int diameter) {
        // For 12 mm, 144 / 162 = 0.889 kg per metre, times 12 gives 10.667 kg; 6 mm gives 2.667
        // kg. Dividing by 162.0 keeps the result a floating-point value.
        return diameter * diameter / 162.0 * BAR_LENGTH;
    }

    public static double weight6() {
        return barWeight(6);
    }

    public static double weight8() {
        return barWeight(8);
    }

    public static double weight10() {
        return barWeight(10);
    }

    public static double weight12() {
        return barWeight(12);
    }

    public static double weight16() {
        return barWeight(16);
    }

    public static double weight20() {
        return barWeight(20);
    }

    public static double weight25() {
        return barWeight(25);
    }
}
