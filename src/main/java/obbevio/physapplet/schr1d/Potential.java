/*
 * Base type that pairs a display name and V(x) with an x range set by subclasses.
 */
package obbevio.physapplet.schr1d;

public abstract class Potential {
    double minx, maxx;

    public double getX0() { return minx; }
    public double getX1() { return maxx; }

    public abstract String name();
    public abstract double getV( double x );
}
