/*
 * Sum of two attractive -coef/d terms centred at 975 and 1025, where d is the distance to each
 * centre; within CUT of a centre that term is held at -coef to avoid dividing by near-zero.
 */
package obbevio.physapplet.schr1d;

public class TwoCoulomb extends Potential {

  double coef;

  double center1, center2;

  public TwoCoulomb()
  {
    minx = 0;  maxx = 2000.;
    center1 = 975.; center2 = 1025.;
    coef=1./137.;
  }

  public String name()
  {
    return "Two Coulomb Wells";
  }

  public double getV( double x )
  {
    double d1, d2, v;

    double CUT=1.0;

    d1 = Math.abs(x-center1);
    d2 = Math.abs(x-center2);

    v = 0.;

    // At x=975 the first term is -coef and the second is -coef/50.
    if ( d1 < CUT )
      v += -coef;
    else 
      v += -coef / d1;

    if ( d2 < CUT )
      v += -coef;
    else
      v += -coef / d2;

    return v;
  }


}
