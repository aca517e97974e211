/*
 * Rounds a bar weight, piece count times unit weight, to cents and then to a multiple of 0.05.
 */
package app.rebar;

@SuppressWarnings("WeakerAccess")
public abstract class WeightRounder {

  public static double roundWeight(int numberPcs, double unitWeight) {

    // eliminate 3rd decimal from precise calculation
    double total = (double) Math.round((unitWeight * numberPcs) * 100) / 100;

    // For 1.13, decimal1 is about 1.3, decimal about 0.3 and baseValue 11; 0.3 maps to 0.5, giving
    // 11.5 / 10 = 1.15.
    double decimal1 = (total % 1) * 10;
    double decimal = decimal1 % 1;
    double baseValue = (total * 10) - (decimal1 % 1);
    double newValue = 0;

    // round weight to nearest 0.05
    if (decimal <= 0.25) {

      newValue = 0;
    } else if (decimal > 0.25 && decimal <= 0.50) {

      newValue = 0.50;
    } else if (decimal > 0.50 && decimal <= 0.75) {

      newValue = 0.50;
    } else if (decimal > 0.75) {

      newValue = 1;
    }
    return (baseValue + newValue) / 10;
  }
}
