/*
 * Runs the whole Schr1d applet in a frame, as a host would, and works it through its controls:
 * choosing a potential, solving, stepping between eigenstates and choosing curves. Controls are
 * found by their text with button, message boxes are caught and closed by messageOf, and the plot
 * is judged by the set of colours it paints. solveIt is called from the test thread, and the
 * checks read the labels and fields it leaves behind.
 */
package obbevio.physapplet.schr1d;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Schr1dTest {

    JFrame frame;
    Schr1d app;

    /**
     * The applet host's part, as examples/AppletHost.java does it.
     */
    @Before
    public void setUp() throws Exception {
        // Fails unless Schr1d has a public no-argument constructor.
        app = Schr1d.class.getConstructor().newInstance();
        frame = new JFrame();
        frame.setContentPane( app );
        // init then start, in that order, before the frame is shown.
        app.init();
        app.start();
        frame.setSize( 800, 600 );
        frame.setVisible( true );
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    /**
     * Depth-first search by button text through nested containers; returns the first match, or
     * null if none.
     */
    static AbstractButton button( Container c, String text ) {
        for ( Component k : c.getComponents() ) {
            if ( k instanceof AbstractButton && ( (AbstractButton)k ).getText().equals( text ) )
                return (AbstractButton)k;
            // Searches the subtree once to test for a match and again to return it.
            if ( k instanceof Container && button( (Container)k, text ) != null )
                return button( (Container)k, text );
        }
        return null;
    }

    /**
     * Runs the action on the event thread, closes the message box it shows and returns its text.
     */
    static String messageOf( Runnable action ) throws Exception {
        // invokeLater keeps the test thread free, since a modal message box blocks the thread that
        // shows it until it is closed.
        SwingUtilities.invokeLater( action );
        // Polls every 100 ms, for about 10 seconds in all.
        for ( int tries = 0 ; tries < 100 ; tries++ ) {
            Thread.sleep( 100 );
            for ( Window w : Window.getWindows() ) {
                // A message box is a showing JDialog whose content pane starts with a JOptionPane.
                if ( w.isShowing() && w instanceof JDialog
                     && ( (JDialog)w ).getContentPane().getComponent( 0 ) instanceof JOptionPane ) {
                    Object text = ( (JOptionPane)( (JDialog)w ).getContentPane().getComponent( 0 ) ).getMessage();
                    // Closing the box lets the action waiting on the event thread return.
                    w.dispose();
                    return (String)text;
                }
            }
        }
        fail( "no message shown" );
        return null;
    }

    /**
     * The colours drawn on the plot. It paints on the event thread, whose paints share its buffer.
     */
    HashSet<Integer> colours() throws Exception {
        // Child 0 of the plot widget is the drawing component.
        Component plot = app.plotter.getComponent( 0 );
        BufferedImage img = new BufferedImage( plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB );
        // invokeAndWait returns only after the paint, so the image is complete when read.
        SwingUtilities.invokeAndWait( () -> plot.paint( img.createGraphics() ) );
        HashSet<Integer> seen = new HashSet<Integer>();
        for ( int i = 0 ; i < img.getWidth() ; i++ )
            for ( int j = 0 ; j < img.getHeight() ; j++ )
                seen.add( img.getRGB( i, j ) );
        return seen;
    }

    void solve( String potential ) {
        // Selecting the name fires the combo box's listener, which drops any solution before
        // solveIt runs.
        app.which_potential.setSelectedItem( potential );
        app.solveIt();
    }

    @Test
    public void mainOpensTheSchr1dWindow() {
        // main opens its own window beside the test's frame; it is found among all frames by its
        // title.
        Schr1d.main( new String[0] );
        for ( Frame f : Frame.getFrames() ) {
            if ( f.isShowing() && "Schr1d".equals( f.getTitle() ) ) {
                int zoom = button( f, "Zoom Full" ).getLocationOnScreen().x;
                // Zoom Full sits to the left of Solve on screen.
                assertTrue( zoom < button( f, "Solve" ).getLocationOnScreen().x );
                f.dispose();
                return;
            }
        }
        fail( "no Schr1d window" );
    }

    @Test
    public void appletStartShowsTheMainPaneInTheHostsFrame() {
        assertTrue( app.plotter.isShowing() );
        assertTrue( button( app, "Solve" ).isShowing() );
        // The frame found above the applet is the host's own frame.
        assertSame( frame, JOptionPane.getFrameForComponent( app ) );
    }

    @Test
    public void choosingAPotentialDiscardsTheSolution() throws Exception {
        String[] names = new String[8];
        for ( int i = 0 ; i < 8 ; i++ ) names[i] = (String)app.which_potential.getItemAt( i );
        assertEquals( Arrays.asList( "Finite Square Well", "Narrower Finite Square Well", "Steppy Thingy",
                                     "Simple Harmonic Oscillator", "Coulomb Well", "Coulomb Well (Center)",
                                     "Two Coulomb Wells", "Coulomb Lattice" ), Arrays.asList( names ) );
        assertEquals( 8, app.which_potential.getItemCount() );

        // Fakes a solved state and a plotted curve so that the selection's effect on both can be
        // seen.
        app.solved = true;
        Vector<Double> v = new Vector<Double>( Arrays.asList( 0., 1. ) );
        app.plotter.addFunction( v, v );
        // Index 4 is Coulomb Well.
        app.which_potential.setSelectedIndex( 4 );
        assertFalse( app.solved );
        // Only black remains in the painted plot, so the curve was removed and not just redrawn.
        assertEquals( new HashSet<Integer>( Arrays.asList( Color.BLACK.getRGB() ) ), colours() );
    }

    @Test
    public void solveShowsTheGroundStateOfTheSelectedPotential() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // The solver's energy table goes to System.err; it is captured here, and the finally block
        // puts the stream back even if solving throws.
        System.setErr( new PrintStream( table ) );
        boolean[] offEventThread = { false };
        app.energy_label.addPropertyChangeListener( "text",
            e -> offEventThread[0] |= ! SwingUtilities.isEventDispatchThread() );
        try {
            solve( "Simple Harmonic Oscillator" );
        }
        finally {
            System.setErr( err );
        }
        // The table's last entry is state 399, so the oscillator gives 400 states.
        assertTrue( table.toString().contains( "Energy 399 :" ) );
        assertTrue( app.solved );
        // Index 3 of potentials is the oscillator, in the same order as the combo box.
        assertSame( app.potentials.elementAt( 3 ), app.solver.potential );
        assertEquals( "Select state between 0 and 399", app.eigenfunctions_label.getText() );
        assertEquals( "0", app.which_eigenstate.getText() );
        // 0.5 * sqrt(5e-8) ≈ 1.118e-4, the oscillator's ground level, shown in #.###E0 form.
        assertEquals( "1.118E-4", app.energy_label.getText() );
        assertFalse( offEventThread[0] );
        assertTrue( colours().contains( Color.YELLOW.getRGB() ) );
    }

    @Test
    public void stepsStayWithinTheSolvedStates() throws Exception {
        // Before any solve, + shows a message instead of stepping.
        assertEquals( "Can't get number of Psis, no current solution.",
                      messageOf( () -> button( app, "+" ).doClick() ) );

        solve( "Simple Harmonic Oscillator" );
        button( app, "+" ).doClick();
        assertEquals( "1", app.which_eigenstate.getText() );
        // 1.5 * sqrt(5e-8) ≈ 3.354e-4.
        assertEquals( "3.354E-4", app.energy_label.getText() );
        button( app, "-" ).doClick();
        // Two steps down from 1 stop at 0, because the state is kept within 0..399.
        button( app, "-" ).doClick();
        assertEquals( "0", app.which_eigenstate.getText() );
        assertEquals( "1.118E-4", app.energy_label.getText() );

        app.which_eigenstate.setText( "399" );
        // Firing the field's action selects the state typed into it.
        app.which_eigenstate.postActionEvent();
        // At the top state, + leaves 399 unchanged.
        button( app, "+" ).doClick();
        assertEquals( "399", app.which_eigenstate.getText() );
        // Compared against the solver's own value in the label's format, not against a fixed
        // figure.
        assertEquals( new DecimalFormat( "#.###E0" ).format( app.solver.getE( 399 ) ),
                      app.energy_label.getText() );

        app.which_eigenstate.setText( "400" );
        // 400 is one past the last state and is refused with a message.
        assertEquals( "Invalid energy state 400",
                      messageOf( () -> app.which_eigenstate.postActionEvent() ) );
    }

    @Test
    public void checkBoxesChooseTheCurves() throws Exception {
        assertEquals( "Can't plot, no current solution.",
                      messageOf( () -> button( app, "Replot" ).doClick() ) );

        solve( "Coulomb Well" );
        // The Coulomb Well grid starts at 0, the left end of its potential's range.
        assertEquals( 0., (Double)app.solver.getXVec().get( 0 ), 0. );
        button( app, "Re(\u03c8)" ).doClick();
        button( app, "Im(\u03c8)" ).doClick();
        HashSet<Integer> all = colours();
        for ( Color c : new Color[] { Color.CYAN, Color.RED, Color.GREEN, Color.YELLOW, Color.LIGHT_GRAY } )
            assertTrue( all.contains( c.getRGB() ) );

        // Toggling Potential, Energy, Re(ψ) and Im(ψ) again, then replotting, removes cyan, red
        // and green, while yellow and light grey stay.
        for ( String box : new String[] { "Potential", "Energy", "Re(\u03c8)", "Im(\u03c8)" } )
            button( app, box ).doClick();
        // Replot redraws using the current check boxes.
        button( app, "Replot" ).doClick();
        HashSet<Integer> some = colours();
        assertTrue( some.contains( Color.YELLOW.getRGB() ) && some.contains( Color.LIGHT_GRAY.getRGB() ) );
        for ( Color c : new Color[] { Color.CYAN, Color.RED, Color.GREEN } )
            assertFalse( some.contains( c.getRGB() ) );
    }
}
