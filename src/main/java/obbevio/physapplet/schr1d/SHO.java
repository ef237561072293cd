/*
 * Gives the harmonic potential 0.5·k·(x−x0)² with k = 5e-8 over -500 to 500. The constructor
 * leaves x0 at 0.
 */
package obbevio.physapplet.schr1d;

public class SHO extends Potential {
    double k;
    double x0;

    public SHO() {
        k = 5.e-8;
        minx = -500.;
        maxx = +500.;
    }

    public String name() {
        return "Simple Harmonic Oscillator";
    }

    public double getV( double x ) {
        return 0.5 * k * (x-x0) * (x-x0);
    }
}
