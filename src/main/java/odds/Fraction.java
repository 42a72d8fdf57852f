/*
 * Converts decimal betting odds to fractional text by continued-fraction approximation, with
 * denominators capped at 1000, and to American text with a sign and at most two rounded decimals.
 * Both helpers are static and return strings, and Fraction objects only format
 * numerator/denominator.
 */
package odds;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class Fraction {
    public int numerator;
    public int denominator;

    public Fraction(int numerator, int denominator) {
        this.numerator = numerator;
        if (denominator > 1000) {
            this.denominator = 1000;
        } else {
            this.denominator = denominator;
        }
    }

    public static String fromDecimal(Float odds) {
        if (odds > 1001.0) {
            System.out.println("decimal odds to high");
            return null;
        }
        // The integer part minus one and the digits after the point are taken from the float's
        // text, so 3.0 gives fracX 2 and decimal 0, and the method returns 2/1.
        int fracX = Integer.parseInt(odds.toString().split("\\.")[0]) - 1;
        float denominator;
        float decimal = Float.parseFloat("0." + odds.toString().split("\\.")[1]);
        if (decimal == 0) {
            Fraction fraction = new Fraction(fracX, 1);
            return fraction.toString();
        }
        float nomination = (float)(fracX + decimal);
        Float multiplier = nomination;
        float prevDenominator = 1.0F;
        float curDenominator = 0.0F;
        float x = 0.0F;
        // continued-fraction approximation until x / prevDenominator + 1 matches the odds
        while (x / prevDenominator + 1.0F != odds.floatValue()) {
            float divResult = 1.0F / Float.parseFloat("0." + multiplier.toString().split("\\.")[1]);
            multiplier = divResult;

            denominator = prevDenominator * (float) Math.floor(divResult) + curDenominator;
            // Once a convergent's denominator passes 1000, the previous convergent is returned, or
            // null if none has been produced yet.
            if (denominator > 1000) {
                if(x == 0) {
                    System.out.println("decimal odds to low");
                    return null;
                } else {
                    return new Fraction((int)x, (int)prevDenominator).toString();
                }
            }

            x = Math.round(denominator * nomination);
            curDenominator = prevDenominator;
            prevDenominator = denominator;
        }
        return new Fraction( (int) x, (int)prevDenominator).toString();
    }

    public static String toAmerican(float odds) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setGroupingUsed(false);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        String currentFormat = formatter.format(odds);
        Float currentOdds = new Float(currentFormat);
        float correctOdds = odds - 1;
        // Odds below 2.0 become negative: 1.5 gives 0.5, then 100/0.5 = 200, which is formatted as
        // -200.0. An input of 3.0 gives +200.0, and exactly 2.0 gives +100.0.
        if(correctOdds < 1) {
            correctOdds = 100 / correctOdds ;
            String correctFormat = formatter.format(correctOdds);
            Float correctFloat = new Float(correctFormat);
            return "-" + correctFloat;
        } else {
            correctOdds = correctOdds * 100;
            String correctFormat = formatter.format(correctOdds);
            Float correctFloat = new Float(correctFormat);
            return "+" + correctFloat;
        }
    }

    @Override
    public String toString() {
        return this.numerator + "/" + this.denominator;
    }
}
