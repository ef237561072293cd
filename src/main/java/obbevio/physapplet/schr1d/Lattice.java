/*
 * Sums 1/r wells of strength 1/137 centred every 50 units from 50 to 1950, which makes 39 centres.
 * Each well is clamped to -coef within one unit of its centre, and the whole sum is shifted by a
 * constant -coef.
 */
package obbevio.physapplet.schr1d;

public class Lattice extends Potential {
    double coef;
    double spacing;
    double offset;

    public Lattice() {
        minx = 0.;
        maxx = 2000.;
        spacing = 50.;

        coef = 1. / 137.;
        offset = -coef;
    }

    public String name() {
        return "Coulomb Lattice";
    }

    public double getV( double x ) {
        double retval = offset;
        for ( double s = spacing ; s <= maxx - spacing ; s += spacing ) {
            double r = Math.abs( s - x );
            if ( r < 1. ) retval -= coef;
            else retval -= coef / r;
        }
        return retval;
    }
}
