/*
 * Checks SchrSolver against the harmonic oscillator's known levels and node counts, and against
 * its rule that getters work only on a current solution. A solution comes from solve() and is
 * dropped by setPotential, setXRange or setXResolution. After that, getNPsis, getE and getPsi
 * refuse until solve() runs again.
 */
package obbevio.physapplet.schr1d;

import static org.junit.Assert.*;

import java.util.Vector;

import JSci.maths.vectors.ComplexVector;

import obbevio.ObbeVioException;

import org.junit.Test;

public class SchrSolverTest {

    /**
     * Lets lambdas that throw the checked ObbeVioException be passed to assertRefused.
     */
    interface Call { void run() throws ObbeVioException; }

    /**
     * Any ObbeVioException counts as a refusal; its code is not checked.
     */
    static void assertRefused( Call c ) {
        try {
            c.run();
            fail( "not refused" );
        }
        catch ( ObbeVioException ex ) { }
    }

    /**
     * Sign changes of Re(psi), tails below 1e-6 of the peak left out.
     */
    static int nodes( ComplexVector psi ) {
        double peak = 0., last = 0.;
        int n = 0;
        for ( int i = 0 ; i < psi.dimension() ; i++ )
            peak = Math.max( peak, Math.abs( psi.getRealComponent( i ) ) );
        for ( int i = 0 ; i < psi.dimension() ; i++ ) {
            double re = psi.getRealComponent( i );
            // Skipping near-zero tail values keeps noise from adding sign changes; last starts at
            // 0, so the first kept value never counts.
            if ( Math.abs( re ) < 1e-6 * peak ) continue;
            // For example, kept values 3, -2, 4 give two changes.
            if ( re * last < 0 ) n++;
            last = re;
        }
        return n;
    }

    @Test
    public void solvesTheHarmonicOscillatorOnItsGrid() throws ObbeVioException {
        // 400 grid points from -500 to 500 give 400 states.
        SchrSolver solver = new SchrSolver( new SHO(), -500., 500., 400 );
        solver.solve();
        assertEquals( 400, solver.getNPsis() );
        // Levels (n + 1/2) sqrt(k), each paired with the wavefunction that has n nodes.
        for ( int n = 0 ; n < 3 ; n++ ) {
            // sqrt(5e-8) ≈ 2.236e-4, so the ground level is about 1.118e-4; the tolerance is 1% of
            // each level.
            assertEquals( ( n + 0.5 ) * Math.sqrt( 5e-8 ), solver.getE( n ), 0.01 * solver.getE( n ) );
            assertEquals( n, nodes( solver.getPsi( n ) ) );
        }
        // Energies must not decrease from one index to the next.
        for ( int n = 1 ; n < 400 ; n++ )
            assertTrue( solver.getE( n - 1 ) <= solver.getE( n ) );

        Vector x = solver.getXVec();
        assertEquals( 400, x.size() );
        assertEquals( -500., (Double)x.get( 0 ), 0. );
        // The step is (500 - -500)/400 = 2.5; the grid starts at -500 and stops one step short of
        // 500.
        assertEquals( 497.5, (Double)x.get( 399 ), 0. );
        // The ground state peaks at the well's centre on the getXVec grid.
        ComplexVector psi = solver.getPsi( 0 );
        int peak = 0;
        for ( int i = 0 ; i < psi.dimension() ; i++ )
            if ( Math.abs( psi.getRealComponent( i ) ) > Math.abs( psi.getRealComponent( peak ) ) ) peak = i;
        // The peak must lie within one grid step of 0.
        assertEquals( 0., (Double)x.get( peak ), 2.5 );
    }

    @Test
    public void gettersRefuseWithoutACurrentSolution() throws ObbeVioException {
        try {
            new SchrSolver();
            fail( "no-argument constructor accepted" );
        }
        catch ( ObbeVioException ex ) {
            assertEquals( ObbeVioException.BAD_CONSTRUCTOR, ex.ex() );
        }

        // Built but not yet solved.
        SchrSolver solver = new SchrSolver( new SquareWell(), -500., 500., 50 );
        assertRefused( () -> solver.getNPsis() );
        assertRefused( () -> solver.getE( 0 ) );
        assertRefused( () -> solver.getPsi( 0 ) );

        solver.solve();
        // For a 50-point grid, indices outside 0..49 are refused.
        assertRefused( () -> solver.getE( -1 ) );
        assertRefused( () -> solver.getE( 50 ) );
        assertRefused( () -> solver.getPsi( -1 ) );
        assertRefused( () -> solver.getPsi( 50 ) );

        solver.setPotential( new SHO() );
        assertRefused( () -> solver.getNPsis() );
        solver.solve();
        solver.setXRange( -400., 400. );
        assertRefused( () -> solver.getE( 0 ) );
        solver.solve();
        solver.setXResolution( 40 );
        assertRefused( () -> solver.getPsi( 0 ) );
    }
}
