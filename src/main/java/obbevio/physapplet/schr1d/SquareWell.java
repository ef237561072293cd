/*
 * Finite square well potential: zero between leftx and rightx and depth outside, with minx and
 * maxx set to -500 and 500.
 */
package obbevio.physapplet.schr1d;

public class SquareWell extends Potential {
  double leftx, rightx, depth;

  public SquareWell()
  {
    minx = -500.;  maxx = 500.;
    leftx = -250.;
    rightx = 250.;
    depth = 0.001;
  }

  public String name()
  {
    return "Finite Square Well";
  }

  public double getV( double x )
  {
    if ( ( x < leftx ) || ( x > rightx ) )
      return depth;
    else
      return 0.;
  }

}
