/*
 * Checks the potentials by value: that their names are distinct, their x ranges, the flat wells
 * and steps, the oscillator, and the Coulomb forms. Each Coulomb well falls off as one over
 * distance and holds its centre value within one unit of each centre.
 */
package obbevio.physapplet.schr1d;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

public class PotentialTest {

    /**
     * Coulomb strength that every expected Coulomb value below is built from.
     */
    static final double COEF = 1. / 137.;

    @Test
    public void namesAreUniqueAndRangesAsStated() {
        Potential[] all = { new SquareWell(), new NarrowSquareWell(), new SteppyThingy(), new SHO(),
                            new Coulomb(), new CoulombMiddle(), new TwoCoulomb(), new Lattice() };
        HashSet<String> names = new HashSet<String>();
        for ( int i = 0 ; i < all.length ; i++ ) {
            assertTrue( names.add( all[i].name() ) );
            // The first four span -500..500 and the four Coulomb potentials span 0..2000.
            assertEquals( i < 4 ? -500. : 0., all[i].getX0(), 0. );
            assertEquals( i < 4 ? 500. : 2000., all[i].getX1(), 0. );
        }
    }

    @Test
    public void wellsStepAndOscillator() {
        Potential well = new SquareWell(), narrow = new NarrowSquareWell(), step = new SteppyThingy();
        for ( double x : new double[] { -250., 0., 250. } ) assertEquals( 0., well.getV( x ), 0. );
        // Just past the walls at ±250 the value is 0.001; on the walls themselves it is still 0.
        for ( double x : new double[] { -250.01, 250.01 } ) assertEquals( 0.001, well.getV( x ), 0. );
        for ( double x : new double[] { -175., 175. } ) assertEquals( 0., narrow.getV( x ), 0. );
        for ( double x : new double[] { -175.01, 175.01 } ) assertEquals( 0.001, narrow.getV( x ), 0. );

        // SteppyThingy has three levels: 0 on 0..300, 0.0003 on -300 up to 0, and 0.0006 beyond
        // ±300.
        for ( double x : new double[] { -300.01, 300.01 } ) assertEquals( 0.0006, step.getV( x ), 0. );
        for ( double x : new double[] { -300., -0.01 } ) assertEquals( 0.0003, step.getV( x ), 0. );
        for ( double x : new double[] { 0., 300. } ) assertEquals( 0., step.getV( x ), 0. );

        Potential sho = new SHO();
        assertEquals( 0., sho.getV( 0. ), 0. );
        // 6.25e-3 equals 0.5 * 5e-8 * 500 squared, the same constant whose square root
        // SchrSolverTest uses.
        assertEquals( 6.25e-3, sho.getV( -500. ), 1e-15 );
        assertEquals( 6.25e-3, sho.getV( 500. ), 1e-15 );
    }

    @Test
    public void coulombWellsAreCappedWithinOneOfEachCentre() {
        assertEquals( -COEF, new Coulomb().getV( 0. ), 1e-15 );
        assertEquals( -COEF, new Coulomb().getV( 0.5 ), 1e-15 );
        // At distance 2 the value is -COEF/2, one over the distance.
        assertEquals( -COEF / 2., new Coulomb().getV( 2. ), 1e-15 );

        assertEquals( -COEF, new CoulombMiddle().getV( 999.5 ), 1e-15 );
        assertEquals( -COEF / 2., new CoulombMiddle().getV( 1001.5 ), 1e-15 );

        // At 975 one centre is capped and the other lies 50 away; at 1000 both lie 25 away, which
        // fits centres at 975 and 1025.
        assertEquals( -COEF - COEF / 50., new TwoCoulomb().getV( 975. ), 1e-15 );
        assertEquals( -2. * COEF / 25., new TwoCoulomb().getV( 1000. ), 1e-15 );

        // Sites at 50, 100, ..., 1950 below an offset of -coef: at 1000 one site is capped and
        // 19 lie on each side.
        double h19 = 0.;
        for ( int k = 1 ; k <= 19 ; k++ ) h19 += 1. / k;
        // Sum: the offset -COEF, the capped site -COEF, and COEF/(50k) for k = 1..19 on each side.
        assertEquals( -2. * COEF - 2. * COEF / 50. * h19, new Lattice().getV( 1000. ), 1e-15 );
    }
}
