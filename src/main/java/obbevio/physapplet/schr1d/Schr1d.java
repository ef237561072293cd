/*
 * Runs a one-dimensional Schrödinger solver behind a Swing panel, either as an applet through init
 * or as a window through main; both build the panel with makeMainPane. Widget events arrive in
 * actionPerformed as command strings. Solve opens a modal wait dialog while a background thread
 * finds the chosen potential by name, reconfigures the single shared SchrSolver and solves. Back
 * on the event thread it then updates the labels, sets solved and calls rePlot. rePlot draws the
 * checked curves for one eigenstate, but only while solved is true, and picking another potential
 * clears that flag.
 */
package obbevio.physapplet.schr1d;

import JSci.maths.vectors.ComplexVector;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

import obbevio.PlotWidget;
import obbevio.ObbeVioException;

public class Schr1d extends JApplet implements ActionListener {

    /**
     * True only from a successful solve until the potential choice changes or another solve
     * starts. rePlot refuses to draw while it is false.
     */
    boolean solved;
    /**
     * One solver serves every potential; the solve thread resets its potential and x range before
     * each solve.
     */
    SchrSolver solver;
    PlotWidget plotter;

    /**
     * List order is the combo box order. The solve thread looks entries up by display name, so
     * names need to differ; with duplicates the last match wins.
     */
    Vector<Potential> potentials = new Vector<Potential>();
    /**
     * Set by the solve thread and read by rePlot for the x range and V(x); it stays null until the
     * first solve.
     */
    Potential current_potential;

    JPanel plot_pane;
    JComboBox which_potential;
    JCheckBox plot_potential, plot_energy, plot_eigenfunction_r,
        plot_eigenfunction_i, plot_eigenfunction_square;
    JLabel energy_label, eigenfunctions_label;
    JTextField which_eigenstate;

    /**
     * The solver starts on the first list entry and its range, but setPotential and setXRange
     * replace both before every solve.
     */
    public Schr1d() {
        potentials.add( new SquareWell() );
        potentials.add( new NarrowSquareWell() );
        potentials.add( new SteppyThingy() );
        potentials.add( new SHO() );
        potentials.add( new Coulomb() );
        potentials.add( new CoulombMiddle() );
        potentials.add( new TwoCoulomb() );
        potentials.add( new Lattice() );
        double min = potentials.elementAt(0).getX0();
        double max = potentials.elementAt(0).getX1();
        solver = new SchrSolver( potentials.elementAt(0), min, max, 400 );
        solved = false;
    }

    /**
     * Creates every widget that the handlers and rePlot use, so it must run before any event
     * arrives. The control column goes on the east side and the plot widget fills the centre.
     */
    public Container makeMainPane() {
        CompoundBorder etchedin;
        // A single border object frames both the control column and the plot area.
        etchedin = BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(),
                                                       BorderFactory.createLoweredBevelBorder() );

        JPanel panel = new JPanel();
        panel.setBorder( etchedin );
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );

        panel.add( Box.createGlue() );

        JButton solveit = new JButton( "Solve" );
        solveit.setActionCommand( "solve" );
        solveit.addActionListener( this );
        panel.add( solveit );

        panel.add( Box.createGlue() );

        panel.add( new JLabel( "Potential:" ) );

        // These names become the combo box items, and the solve thread later matches the selected
        // item against them.
        Vector potentialnames = new Vector( potentials.size() );
        for ( Potential p : potentials ) potentialnames.add( p.name() );
        which_potential = new JComboBox( potentialnames );

        // Changing the selection only fires "newpotential", which clears the old plot; the new
        // potential is not solved until Solve is pressed.
        which_potential.setActionCommand( "newpotential" );
        which_potential.addActionListener( this );

        JPanel tmppanel = new JPanel();
        tmppanel.add( which_potential );
        panel.add( tmppanel );


        panel.add( Box.createVerticalGlue() );

        plot_pane = new JPanel();
        plot_pane.setLayout( new BoxLayout( plot_pane, BoxLayout.Y_AXIS ) );
        panel.add( plot_pane );

        // After each solve, the solve thread rewrites this text with the highest valid state
        // index.
        eigenfunctions_label = new JLabel( "Select state between 0 and 0" );
        plot_pane.add( eigenfunctions_label );
        JPanel state_pane = new JPanel();
        state_pane.add( new JLabel( "Eigenstate: " ) );
        // Pressing Enter in the field fires "replot". The + and - buttons edit the text and then
        // replot.
        which_eigenstate = new JTextField( "0", 5 );
        which_eigenstate.setActionCommand( "replot" );
        which_eigenstate.addActionListener( this );
        state_pane.add( which_eigenstate );
        JButton incn = new JButton( "+" );
        incn.setActionCommand( "incn" );
        incn.addActionListener( this );
        state_pane.add( incn );
        JButton decn = new JButton( "-" );
        decn.setActionCommand( "decn" );
        decn.addActionListener( this );
        state_pane.add( decn );
        plot_pane.add( state_pane );
        JPanel energy_pane = new JPanel();
        energy_pane.add( new JLabel( "Energy (mc^2):" ) );
        energy_label = new JLabel( "---" );
        energy_pane.add( energy_label );
        plot_pane.add( energy_pane );

        // And more glue gets added later...
        plot_pane.add( Box.createGlue() );

        plot_pane.add( new JLabel( "Plot:" ) );
        // Every check box fires "replot", so toggling one redraws at once, or reports that there
        // is no solution yet.
        plot_potential = new JCheckBox( "Potential", true );
        plot_potential.setActionCommand( "replot" );
        plot_potential.addActionListener( this );
        plot_pane.add( plot_potential );
        plot_energy = new JCheckBox( "Energy", true );
        plot_energy.setActionCommand( "replot" );
        plot_energy.addActionListener( this );
        plot_pane.add( plot_energy );
        plot_eigenfunction_r = new JCheckBox( "Re(\u03c8)", false );
        plot_eigenfunction_r.setActionCommand( "replot" );
        plot_eigenfunction_r.addActionListener( this );
        plot_pane.add( plot_eigenfunction_r );
        plot_eigenfunction_i = new JCheckBox( "Im(\u03c8)", false );
        plot_eigenfunction_i.setActionCommand( "replot" );
        plot_eigenfunction_i.addActionListener( this );
        plot_pane.add( plot_eigenfunction_i );
        // |ψ|² is plotted by default, while the real and imaginary parts start unchecked.
        plot_eigenfunction_square = new JCheckBox( "|\u03c8|^2", true );
        plot_eigenfunction_square.setActionCommand( "replot" );
        plot_eigenfunction_square.addActionListener( this );
        plot_pane.add( plot_eigenfunction_square );

        JButton replotit = new JButton( "Replot" );
        replotit.setActionCommand( "replot" );
        replotit.addActionListener( this );
        plot_pane.add( replotit );

        plot_pane.add( Box.createGlue() );

        // This is where we start the main pane

        JPanel mainpane = new JPanel();
        mainpane.setLayout( new BorderLayout( 4, 4 ) );

        // Receives all curves from rePlot; clearing and repainting it empties the view.
        plotter = new PlotWidget();
        JPanel tmppane = new JPanel();
        tmppane.setLayout( new BorderLayout( 0, 0 ) );
        tmppane.setBorder( etchedin );
        tmppane.add( plotter, BorderLayout.CENTER );
        mainpane.add( tmppane, BorderLayout.CENTER );
        mainpane.add( panel, BorderLayout.EAST );

        return mainpane;
    }

    /**
     * ObbeVioException and an eigenstate that is not a number are caught here; a message box
     * tells of either.
     */
    public void actionPerformed( ActionEvent e ) {
        String cmd = e.getActionCommand();

        try {
            if ( cmd.equals( "solve" ) ) {
                solveIt();
            }

            else if ( cmd.equals( "newpotential" ) ) {
                newPotential();
            }

            else if ( cmd.equals( "replot" ) ) {
                rePlot();
            }

            else if ( cmd.equals( "decn" ) ) {
                // Decrementing stops at 0. A non-numeric field throws NumberFormatException, which
                // the handler below turns into a message.
                int n = Integer.parseInt( which_eigenstate.getText() );
                if ( n > 0 ) {
                    n -= 1;
                    which_eigenstate.setText( Integer.toString( n ) );
                    rePlot();
                }
            }

            else if ( cmd.equals( "incn" ) ) {
                int n = Integer.parseInt( which_eigenstate.getText() );
                // Incrementing stops at getNPsis() - 1, the highest index that rePlot accepts.
                if ( n < solver.getNPsis() - 1 ) {
                    n += 1;
                    which_eigenstate.setText( Integer.toString( n ) );
                    rePlot();
                }
            }

            else {
                // Reached only by an action command that none of the branches above matches.
                JOptionPane.showMessageDialog ( this,
                                                "Severe Developer error: no command " + cmd,
                                                "Oops",
                                                JOptionPane.ERROR_MESSAGE );
            }
        }
        catch( ObbeVioException ex ) {
            JOptionPane.showMessageDialog( this, ex.message(), "Damn",
                                           JOptionPane.ERROR_MESSAGE );
        }
        catch( NumberFormatException ex ) {
            JOptionPane.showMessageDialog( this, "Invalid energy state " + which_eigenstate.getText(),
                                           "Oops", JOptionPane.ERROR_MESSAGE );
        }
    } // actionPerformed

    /**
     * Only invalidates the old result and wipes the plot; the solver keeps its previous state
     * until the next Solve.
     */
    void newPotential() {
        solved = false;
        plotter.clearFunctions();
        plotter.repaint();
    }

    /**
     * Wait dialog with a label and a progress bar, padded by 10-pixel struts on each side.
     */
    class SolveItDialog extends JDialog {
        SolveItDialog( Frame f, boolean modal ) {
            super( f, modal );
        }

        /**
         * JDialog calls this from inside its constructor, so the override must not rely on fields
         * of this subclass.
         */
        protected JRootPane createRootPane() {
            JRootPane pane = new JRootPane();
            pane.setLayout( new BoxLayout( pane, BoxLayout.X_AXIS ) );
            pane.add( Box.createHorizontalStrut( 10 ) );
            JPanel p = new JPanel();
            p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS ) );
            pane.add( p );
            pane.add( Box.createHorizontalStrut( 10 ) );
            p.add( Box.createVerticalStrut( 10 ) );
            p.add( new JLabel( "Solving 1-d Schr\u00f6dinger Equation..." ) );
            p.add( Box.createVerticalStrut( 10 ) );
            JProgressBar prog = new JProgressBar();
            // The bar is indeterminate because nothing updates it while the solver runs.
            prog.setIndeterminate( true );
            p.add( prog );
            p.add( Box.createVerticalStrut( 10 ) );
            return pane;
        }
    };

    /**
     * Solves off the event thread so the modal wait dialog can keep painting. It reaches Swing
     * objects through onEventThread, and its final step disposes the dialog.
     */
    class SolveItThread extends Thread {
        Schr1d parent;
        boolean success;
        JDialog dialog;

        public SolveItThread( Schr1d papa, JDialog dialog_to_close ) {
            parent = papa;
            dialog = dialog_to_close;
        }

        /**
         * Runs a part that uses Swing on the event thread, which the modal dialog keeps serving,
         * and waits for it.
         */
        void onEventThread( Runnable part ) {
            try {
                SwingUtilities.invokeAndWait( part );
            }
            catch ( Exception ex ) {
                // Wraps the checked exceptions of invokeAndWait so the lambdas need not declare
                // them.
                throw new RuntimeException( ex );
            }
        }

        public void run() {
            // Clears the old result first, so stale curves are gone while solving and rePlot
            // refuses until the new result is in.
            onEventThread( () -> {
                parent.solved = false;
                parent.plotter.clearFunctions();
                parent.plotter.repaint();
            } );

            // Find the potential selected by the which_potential combox

            parent.current_potential = null;
            // Compares display names; the loop has no break, so with duplicate names the last
            // match is kept.
            String potname = (String)parent.which_potential.getSelectedItem();
            for ( Potential p : parent.potentials ) {
                if ( p.name().equals( potname ) ) {
                    parent.current_potential = p;
                }
            }
            // No potential carries the selected name: report it and stop without solving.
            if ( parent.current_potential == null ) {
                onEventThread( () -> JOptionPane.showMessageDialog( parent, "Unknown potential " + potname,
                                                                     "Oops", JOptionPane.ERROR_MESSAGE ) );
                return;
            }

            // The shared solver is pointed at the chosen potential and its x range before solve is
            // called.
            parent.solver.setPotential( parent.current_potential );
            parent.solver.setXRange( parent.current_potential.getX0() , parent.current_potential.getX1() );
            try {
                parent.solver.solve();
                // The label strings are built here, off the event thread, so the lambda below only
                // captures finished, effectively final values.
                String last = Integer.toString( parent.solver.getNPsis() - 1 );
                // Up to three digits after the point, in scientific notation; the same pattern is
                // used in rePlot.
                DecimalFormat format = new DecimalFormat( "#.###E0" );
                String e0 = format.format( parent.solver.getE( 0 ) );
                onEventThread( () -> {
                    parent.eigenfunctions_label.setText( "Select state between 0 and " + last );
                    parent.which_eigenstate.setText( "0" );
                    parent.energy_label.setText( e0 );

                    // Must be set before rePlot, which otherwise shows "no current solution".
                    parent.solved = true;

                    // Runs on the event thread because it rebuilds curves and sets label text.
                    parent.rePlot();
                } );
            }
            catch ( ObbeVioException ex ) {
                onEventThread( () -> {
                    JOptionPane.showMessageDialog( parent, "Error during solution: " + ex.message(), "Oops",
                                                   JOptionPane.ERROR_MESSAGE );
                    // A failed solve leaves solved false, so replot requests are refused.
                    parent.solved = false;
                } );
            }

            // solveIt starts this thread before it shows the dialog. A quick solve could reach
            // dispose before the dialog appears, and showing it afterwards would leave a modal
            // dialog that nothing closes, so this waits in 500 ms steps until it is visible.
            while ( ! dialog.isVisible() ) {
                try {
                    Thread.sleep( 500 );
                }
                catch ( InterruptedException ex ) {
                    System.err.println( "Sleep interrupted... scary." );
                }
            }
            // Disposing the dialog ends the blocking setVisible(true) call in solveIt.
            onEventThread( () -> dialog.dispose() );
        }
    }

    /**
     * Called on the event thread from actionPerformed. The thread must start before
     * setVisible(true), because that call blocks until the thread disposes the dialog.
     */
    void solveIt() {

        SolveItDialog waiterdialog;
        SolveItThread solvert;

        // getFrameForComponent finds an owner frame both in a browser applet and in the frame
        // built by main.
        waiterdialog = new SolveItDialog( JOptionPane.getFrameForComponent( this ), false );
        waiterdialog.pack();
        // Modality is set after pack but before the dialog is shown, so it applies from the first
        // display.
        waiterdialog.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        solvert = new SolveItThread( this, waiterdialog );
        solvert.start();
        waiterdialog.setVisible( true );
    }

    /**
     * Must run on the event thread and only after a successful solve. It reads the state index
     * from the text field, checks it against the solver, then rebuilds every checked curve from
     * scratch.
     */
    void rePlot() {
        if ( ! solved ) {
            JOptionPane.showMessageDialog( this, "Can't plot, no current solution.", "Oops",
                                           JOptionPane.ERROR_MESSAGE );
            return;
        }

        plotter.clearFunctions();
        plotter.repaint();

        try {
            double x0 = current_potential.getX0();
            double x1 = current_potential.getX1();

            Vector plotx = new Vector( 2 );
            // The two range ends let horizontal lines, such as the energy level and the zero
            // lines, span the whole x range.
            plotx.add( x0 );  plotx.add( x1 );
            // 400 evenly spaced samples that start at x0 and stop one step short of x1. For 0 to
            // 2000 the step is 5, so the last sample is 1995.
            Vector potentialx = new Vector( 400 );
            for ( int i = 0 ; i < 400 ; i++ ) {
                potentialx.add( x0 + i * ( x1 - x0 ) / 400. );
            }

            // A non-number throws NumberFormatException here, which is not caught in this method.
            // When the call comes from a widget, actionPerformed catches it.
            int n = Integer.parseInt( which_eigenstate.getText() );
            // Valid indices run from 0 to getNPsis() - 1. Anything else is reported, and the plot
            // is left empty because it was cleared above.
            if ( n < 0 || n >= solver.getNPsis() ) {
                JOptionPane.showMessageDialog( this, "Invalid energy state " +
                                               Integer.toString( n ), "Oops",
                                               JOptionPane.ERROR_MESSAGE );
                return;
            }

            {
                DecimalFormat format = new DecimalFormat( "#.###E0" );
                // The energy label follows the chosen state, not just state 0 as set after a
                // solve.
                energy_label.setText( format.format( solver.getE( n ) ) );
            }

            // Figure out min and max potentials (for plotting energy levels)
            double minV, maxV;
            minV = maxV = current_potential.getV(x0);
            for ( double x = x0 ; x <= x1 ; x += 0.01 * (x1-x0) ) {
                if ( current_potential.getV(x) < minV )
                    minV = current_potential.getV(x);
                if ( current_potential.getV(x) > maxV )
                    maxV = current_potential.getV(x);
            }
            double min_e, max_e;
            min_e = minV;
            max_e = maxV;
            if ( solver.getE(n) < min_e ) min_e = solver.getE(n);
            if ( solver.getE(n) > max_e ) max_e = solver.getE(n);

            // The potential is sampled on the 400-point grid, not on the solver's own x points.
            if ( plot_potential.isSelected() ) {
                Vector tmpvec = new Vector( potentialx.size() );
                for ( Object o : potentialx ) {
                    double x = ((Double)o).doubleValue();
                    tmpvec.add( current_potential.getV(x) );
                }
                plotter.addFunction( potentialx, tmpvec, Color.CYAN );
            }

            // The energy level is a horizontal line across the full range, drawn with a dash
            // pattern of 5 on and 5 off.
            if ( plot_energy.isSelected() ) {
                Vector tmpvec = new Vector( 2 );
                tmpvec.add( solver.getE(n) );  tmpvec.add( solver.getE(n) );
                plotter.addFunction( plotx, tmpvec, Color.CYAN,
                                     new BasicStroke( 2f,
                                                      BasicStroke.CAP_BUTT,
                                                      BasicStroke.JOIN_MITER,
                                                      10f,
                                                      new float[] { 5f, 5f },
                                                      0f ) );
            }


            // minpsi and maxpsi cover both the real and the imaginary parts, so both curves share
            // one vertical range and stay comparable.
            ComplexVector psi = solver.getPsi( n );
            Vector realpsi = new Vector( psi.dimension() );
            Vector imagpsi = new Vector( psi.dimension() );
            Vector psisquare = new Vector( psi.dimension() );
            double minpsi, maxpsi;
            // The extremes are seeded from the first real component, so the vector is assumed to
            // have at least one element.
            double temp = psi.getRealComponent( 0 );
            minpsi = maxpsi = temp;
            for ( int i = 0 ; i < psi.dimension() ; i++ ) {
                temp = psi.getRealComponent( i );
                realpsi.add( temp );
                if ( temp < minpsi ) minpsi = temp;
                if ( temp > maxpsi ) maxpsi = temp;
                temp = psi.getImagComponent( i );
                imagpsi.add( temp );
                if ( temp < minpsi ) minpsi = temp;
                if ( temp > maxpsi ) maxpsi = temp;
                // |ψ|² = Re² + Im², computed per point in the same pass.
                psisquare.add( psi.getRealComponent( i ) * psi.getRealComponent( i ) +
                               psi.getImagComponent( i ) * psi.getImagComponent( i ) );
            }

            // A light grey line at 0 across the range, drawn when either ψ part is shown. It is
            // given the same minpsi and maxpsi range as those curves.
            if ( plot_eigenfunction_r.isSelected() ||
                 plot_eigenfunction_i.isSelected() ) {
                Vector tmpvec = new Vector( 2 );
                tmpvec.add( 0. ); tmpvec.add( 0. );
                plotter.addFunction( plotx, tmpvec,
                                     false, 1., 0.,
                                     false, 0., 0.,
                                     true, 1., 0.,
                                     true,
                                     minpsi, maxpsi,
                                     Color.LIGHT_GRAY,
                                     new BasicStroke( 2f ) );
            }
            if ( plot_eigenfunction_r.isSelected() ) {
                // ψ is plotted against the solver's x vector, which has one x per ψ component.
                plotter.addFunction( solver.getXVec(), realpsi,
                                     false, 1., 0.,
                                     false, 0., 0.,
                                     true, 1., 0.,
                                     true,
                                     minpsi, maxpsi,
                                     Color.RED,
                                     new BasicStroke( 2f ) );
            }

            if ( plot_eigenfunction_i.isSelected() ) {
                plotter.addFunction( solver.getXVec(), imagpsi,
                                     false, 1., 0.,
                                     false, 0., 0.,
                                     true, 1., 0.,
                                     true,
                                     minpsi, maxpsi,
                                     Color.GREEN,
                                     new BasicStroke( 2f ) );
            }
            // |ψ|² gets its own range, mint to maxt, scanned from psisquare, because it has a
            // different scale from ψ itself.
            if ( plot_eigenfunction_square.isSelected() ) {
                double mint, maxt;
                temp = (Double)psisquare.elementAt( 0 );
                mint = maxt = temp;
                // The unchecked cast holds because psisquare was filled with Double values only.
                for ( double t : (Vector<Double>)psisquare ) {
                    if ( t < mint ) mint = t;
                    if ( t > maxt ) maxt = t;
                }
                Vector tmpvec = new Vector( 2 );
                tmpvec.add( 0. ); tmpvec.add( 0. );
                // A grey zero line for |ψ|², drawn with the same mint and maxt as the curve that
                // follows.
                plotter.addFunction( plotx, tmpvec,
                                     false, 1., 0.,
                                     false, 0., 0.,
                                     true, 1., 0.,
                                     true,
                                     mint, maxt,
                                     Color.LIGHT_GRAY,
                                     new BasicStroke( 2f ) );
                plotter.addFunction( solver.getXVec(), psisquare,
                                     false, 1., 0.,
                                     false, 0., 0.,
                                     true, 1., 0.,
                                     true,
                                     mint, maxt,
                                     Color.YELLOW,
                                     new BasicStroke( 2f ) );
            }

            // Repaints once all curves are added.
            plotter.repaint();
        }
        catch (ObbeVioException ex) {
            // Solver or plot failures while building curves end here with a message. Curves added
            // before the failure stay in the plotter.
            JOptionPane.showMessageDialog ( this,
                                            "Sadness: " + ex.message(),
                                            "Waaah",
                                            JOptionPane.ERROR_MESSAGE );
            return;
        }

    } // rePlot

    /**
     * Applet entry point: installs the panel as the content pane.
     */
    public void init() {
        setContentPane( makeMainPane() );
        setVisible( true );
    }

    /**
     * Standalone entry point. Closing the window exits the JVM, and the frame is held at a minimum
     * size of 800 by 600.
     */
    public static void main( String[] args ) {
        JFrame f = new JFrame( "Schr1d" );
        f.addWindowListener( new WindowAdapter() { public void windowClosing( WindowEvent e ) { System.exit(0); } } );
        // Only the panel is used; the Schr1d instance itself is never shown as an applet here.
        f.setContentPane( new Schr1d().makeMainPane() );
        f.setMinimumSize( new Dimension( 800, 600 ) );
        f.pack();
        f.setVisible( true );
    }
}
