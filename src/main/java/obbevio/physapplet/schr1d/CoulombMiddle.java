/*
 * Gives the same 1/r well as the plain Coulomb potential, but centred at (0 + 2000) / 2 - 0.5 =
 * 999.5. Within one unit of that centre it is flat at -coef.
 */
package obbevio.physapplet.schr1d;

public class CoulombMiddle extends Potential {
    double coef;
    double center;

    public CoulombMiddle() {
        minx = 0.;
        maxx = 2000.;
        center = (maxx + minx) / 2. - 0.5;

        coef = 1. / 137.;
    }

    public String name() {
        return "Coulomb Well (Center)";
    }

    public double getV( double x ) {
        if (Math.abs(x - center) < 1.) return -coef;
        else return -coef / Math.abs(x - center);
    }
}
