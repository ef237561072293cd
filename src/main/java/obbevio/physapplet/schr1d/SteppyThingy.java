/*
 * Stepped potential over -500 to 500: high outside x0..x2, low from x0 up to x1, and zero from x1
 * through x2.
 */
package obbevio.physapplet.schr1d;

public class SteppyThingy extends Potential {

  double x0, x1, x2, x3;
  double high, low;

  public SteppyThingy()
  {
    minx = -500.;  maxx = 500.;
    x0 = -300.;  x1 = 0.;  x2 = 300.;
    high = 0.0006;
    low = 0.0003;
  }

  public String name()
  {
    return "Steppy Thingy";
  }

  public double getV( double x )
  {
    if ( ( x < x0 ) || (x > x2 ) )
      return high;
    else if ( x < x1 )
      return low;
    else
      return 0;
  }

}
