/*
 * Numerically solves the one-dimensional time-independent Schrödinger equation. solve() samples
 * the potential's getV on nx evenly spaced points starting at x0, builds a tridiagonal
 * finite-difference Hamiltonian and passes it to JSci's Hermitian eigensolver. The energies and
 * eigenvectors are then sorted together by ascending energy and kept for getPsi and getE. Every
 * setter clears the solved flag, so the getters throw until solve() is run again.
 */
package obbevio.physapplet.schr1d;

import JSci.maths.LinearMath;
import JSci.maths.MaximumIterationsExceededException;
import JSci.maths.matrices.ComplexTridiagonalMatrix;
import JSci.maths.vectors.ComplexVector;

import java.util.Vector;

import obbevio.ObbeVioException;

public class SchrSolver {
  Potential potential;
  double mass;
  double x0, x1;
  int nx;
  ComplexVector wavefunctions[];
  double energies[];
  /**
   * Becomes true only at the end of a successful solve(); the getters check it so they never
   * return results computed for older settings.
   */
  boolean solved;

  /**
   * Always throws; a solver must be built with a potential and a grid through the other
   * constructor.
   */
  public SchrSolver()
    throws ObbeVioException
  {
    throw new ObbeVioException( ObbeVioException.BAD_CONSTRUCTOR, "Naughty! Don't use this constructor." );
  }

  public SchrSolver( Potential _potential, double _x0, double _x1, int _nx )
  {
    potential = _potential;
    x0 = _x0;  x1 = _x1;  nx = _nx;
    solved = false;
  }

  public void setPotential( Potential _potential )
  {
    solved = false;
    potential = _potential;
  }

  public void setXRange( double _x0, double _x1 )
  {
    solved = false;
    x0 = _x0;  x1 = _x1;
  }

  public void setXResolution( int _nx )
  {
    solved = false;
    nx = _nx;
  }

  public int getNPsis()
    throws ObbeVioException
  {
    if ( !solved )
      throw new ObbeVioException( 100, "Can't get number of Psis, "
                                + "no current solution." );
    return wavefunctions.length;
  }

  public ComplexVector getPsi( int n )
    throws ObbeVioException
  {
    if ( !solved )
      throw new ObbeVioException( 100, "Can't get Psi, "
                                + "no current solution." );
    // Index 0 is the lowest energy because solve() sorts the results in ascending order.
    if ( (n>=0) && (n<wavefunctions.length) )
      return wavefunctions[n];
    else
      throw new ObbeVioException( 100, "Asked for Psi that didn't exist!" );
  }

  public double getE( int n )
    throws ObbeVioException
  {
    if ( !solved )
      throw new ObbeVioException( 100, "Can't get Psi, "
                                + "no current solution." );
    if ( (n>=0) && (n<wavefunctions.length) )
      return energies[n];
    else
      throw new ObbeVioException( 100, "Asked for Psi that didn't exist!" );
  }

  public Vector getXVec()
  {
    Vector v = new Vector( nx );
    int i;
    v.setSize( nx );
    // Grid points are x0 + i*(x1-x0)/nx, so x1 itself is left out: x0=0, x1=10, nx=5 gives 0, 2,
    // 4, 6, 8. This is the same spacing solve() uses.
    for ( i=0 ; i<nx ; i++ )
      v.set( i, x0 + i * (x1-x0) / nx );
    return v;
  }

  public void solve()
    throws ObbeVioException
  {
    double _dx, _dx2;
    int i;
    double x, re, im, rho;

    _dx = (x1-x0) / nx;
    _dx2 = _dx * _dx;

    System.err.printf( "Building hamiltonian matrix...\n" );
    {
      ComplexTridiagonalMatrix hamiltonian =
        new ComplexTridiagonalMatrix( nx );

      // Row i encodes -psi''/2 + V psi with the three-point difference: the diagonal is 1/dx² +
      // V(x) and the neighbours are -1/(2dx²). Rows 0 and nx-1 lack an outer neighbour, which
      // amounts to psi being zero just past the grid. With dx=2 the diagonal is 0.25 + V and the
      // off-diagonals are -0.125.
      for ( i=0 ; i<nx ; i++ )
      {
        x = x0 + i * ( x1 - x0 ) / nx;
        if ( i > 0 )
          hamiltonian.setElement( i, i-1, -1. / ( 2.0 * _dx2 ), 0. );
        hamiltonian.setElement( i, i, 1./_dx2 + potential.getV(x), 0. );
        if ( i < nx-1 )
          hamiltonian.setElement( i, i+1, -1. / ( 2.0 * _dx2 ), 0. );
      }

      System.err.printf( "Finding eigenstates....\n" );
      // Sized nx so the eigensolver can fill one eigenvector per matrix row.
      wavefunctions = new ComplexVector[ nx ];
      try {
        // Cleared before solving, so an exception thrown here leaves the getters refusing to
        // answer even if an earlier solve had succeeded.
        solved = false;
        System.err.printf( "hamiltonian is " +
                           Integer.toString( hamiltonian.rows() ) +
                           " by " +
                           Integer.toString( hamiltonian.columns() ) +
                           "\n" );
        System.err.printf( "There are " +
                           Integer.toString( wavefunctions.length ) +
                           " wavefunctions\n" );
        energies =
          LinearMath.eigenSolveHermitian( hamiltonian, wavefunctions );
        // Sort energies ascending, keeping each wavefunction paired with its energy.
        { int j;
          double ftmp;
          ComplexVector ctmp;

          // Exchange sort, quadratic in the number of energies; each swap moves an energy and its
          // eigenvector together so the pairs stay matched.
          for ( i=0 ; i<energies.length-1 ; i++ )
          {
            for ( j=i+1 ; j<energies.length ; j++ )
            {if ( energies[i] > energies[j] )
              {
                ftmp = energies[i];
                energies[i] = energies[j];
                energies[j] = ftmp;
                ctmp = wavefunctions[i];
                wavefunctions[i] = wavefunctions[j];
                wavefunctions[j] = ctmp;
              }
            }
          }

          for ( i=0 ; i<energies.length ; i++ )
            System.err.printf( "Energy %d : %g\n", i, energies[i] );
        }

        // After sorting, index 0 is the ground state; the table lists x, the real and imaginary
        // parts, and the density re²+im².
        System.err.printf( "Ground state energy: %f\n", energies[0] );
        
        System.err.printf( "Ground state wavefunction:\n" +
                           " X           Re            Im            Square\n" );
        for ( i=0; i<wavefunctions[0].dimension() ; i++ )
        {
          re = wavefunctions[0].getRealComponent( i );
          im = wavefunctions[0].getImagComponent( i );
          rho = re * re + im * im;
          System.err.printf( "%7.2f  %11.4g  %11.4g  %11.4g\n",
                             x0 + i * (x1-x0) / nx,
                             re, im, rho );
        }

      } catch (MaximumIterationsExceededException e) {
        // JSci's iteration failure is rethrown as an ObbeVioException, and solved stays false.
        throw new ObbeVioException( 100, "Maximum Iterations Exceeded." );
      }
    }

    System.err.printf( "Solution complete.\n" );
    solved = true;
  }
}
