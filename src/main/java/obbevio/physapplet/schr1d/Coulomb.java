/*
 * Gives a 1/|x| attractive well of strength 1/137 over 0 to 2000. Where |x| < 1 it is held at
 * -coef, so x = 0 stays finite.
 */
package obbevio.physapplet.schr1d;

public class Coulomb extends Potential {
    double coef;

    public Coulomb() {
        minx = 0.;
        maxx = 2000.;

        coef = 1. / 137.;
    }

    public String name() {
        return "Coulomb Well";
    }

    public double getV( double x ) {
        if (Math.abs(x) < 1.) return -coef;
        else return -coef / Math.abs(x);
    }
}
