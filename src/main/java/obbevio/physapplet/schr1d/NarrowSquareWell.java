/*
 * Gives a square well over -500 to 500. The potential is zero from -175 to 175 inclusive and 0.001
 * everywhere else in the range.
 */
package obbevio.physapplet.schr1d;

public class NarrowSquareWell extends Potential {
    double leftx, rightx;
    double depth;

    public NarrowSquareWell( ) {
        minx    =  -500.;
        maxx    =   500.;
        leftx   =  -175.;
        rightx  =   175.;
        depth   =     0.001;
    }

    public String name() {
        return "Narrower Finite Square Well";
    }

    public double getV( double x ) {
        if ( x < leftx || x > rightx ) return depth;
        else return 0.;
    }
}
