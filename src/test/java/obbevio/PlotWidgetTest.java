/*
 * Drives PlotWidget through its plotter, the inner component that holds the function list and the
 * view limits. The tests check what each addFunction form stores, how the automatic limits are
 * padded, how a function that ignores zoom on an axis is drawn, and how a mouse drag box zooms.
 * Each test gets a fresh widget in a visible 400 by 300 frame, so the plotter has a real size.
 * Tests read its fields, paint it into an image with doPlot and call its mouse handlers directly,
 * not through the event queue.
 */
package obbevio;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlotWidgetTest {

    JFrame frame;
    PlotWidget widget;
    /**
     * The widget's own plotter, so the fields read below are the widget's live state and not a
     * copy made at setup.
     */
    PlotWidget.PlotWidgetPlotter plotter;

    static Vector<Double> vec( double... values ) {
        Vector<Double> v = new Vector<Double>();
        for ( double d : values ) v.add( d );
        return v;
    }

    @Before
    public void setUp() {
        widget = new PlotWidget();
        plotter = widget.plotter;
        frame = new JFrame();
        frame.setContentPane( widget );
        frame.setSize( 400, 300 );
        // Showing the frame gives the plotter a nonzero width and height, which the pixel checks
        // divide by.
        frame.setVisible( true );
    }

    @After
    public void tearDown() {
        frame.dispose();
    }

    void assertLimits( double x0, double x1, double y0, double y1, double delta ) {
        assertEquals( x0, plotter.x0, delta );
        assertEquals( x1, plotter.x1, delta );
        assertEquals( y0, plotter.y0, delta );
        assertEquals( y1, plotter.y1, delta );
    }

    void assertLast( boolean nozoomx, boolean nozoomy, double xscale, double yoffset, Color col ) {
        // Reads the most recently added function, so each call must directly follow the add call
        // it checks.
        PlotWidget.WidgetFunction f = plotter.funcs.lastElement();
        assertEquals( nozoomx, f.nozoomx );
        assertEquals( nozoomy, f.nozoomy );
        assertEquals( xscale, f.xscale, 0. );
        assertEquals( yoffset, f.yoffset, 0. );
        assertEquals( col, f.col );
    }

    void mouse( int id, int x, int y ) {
        // Button 1 with no modifiers; the event goes straight to the listener method, so it runs
        // on the test thread.
        MouseEvent e = new MouseEvent( plotter, id, 0L, 0, x, y, 0, false, MouseEvent.BUTTON1 );
        if ( id == MouseEvent.MOUSE_DRAGGED ) plotter.mouseDragged( e );
        else plotter.mouseReleased( e );
    }

    @Test
    public void everyAddFunctionFormAndClear() throws ObbeVioException {
        Vector<Double> x = vec( 1., 3., 2. ), y = vec( 5., 4., 6. );
        BasicStroke s = new BasicStroke( 3f );
        widget.addFunction( x, y );
        assertLast( false, false, 1., 0., Color.WHITE );
        widget.addFunction( x, y, Color.RED );
        assertLast( false, false, 1., 0., Color.RED );
        widget.addFunction( x, y, Color.RED, s );
        assertEquals( s, plotter.funcs.lastElement().stroke );
        // Of the four numbers, the first lands in xscale and the last in yoffset; the plain forms
        // give scale 1 and offset 0.
        widget.addFunction( x, y, 2., 1., 3., 4. );
        assertLast( false, false, 2., 4., Color.WHITE );
        widget.addFunction( x, y, 2., 1., 3., 4., Color.RED, s );
        assertLast( false, false, 2., 4., Color.RED );
        widget.addFunctionXAbs( x, y );
        assertLast( true, false, 1., 0., Color.WHITE );
        widget.addFunctionXAbs( x, y, Color.RED, s );
        assertLast( true, false, 1., 0., Color.RED );
        widget.addFunctionYAbs( x, y );
        assertLast( false, true, 1., 0., Color.WHITE );
        widget.addFunctionYAbs( x, y, Color.RED, s );
        assertLast( false, true, 1., 0., Color.RED );
        widget.addFunctionAbs( x, y );
        assertLast( true, true, 1., 0., Color.WHITE );
        widget.addFunctionAbs( x, y, Color.RED, s );
        assertLast( true, true, 1., 0., Color.RED );
        widget.addFunction( x, y, true, 2., 0., false, 1., 4., Color.GREEN, s );
        assertLast( true, false, 2., 4., Color.GREEN );
        // Without given limits they come from the data; given ones replace it.
        PlotWidget.WidgetFunction f = plotter.funcs.lastElement();
        // These limits come from the raw data, x = 1,3,2 and y = 5,4,6, unscaled and unshifted by
        // the xscale 2 and yoffset 4 above.
        assertArrayEquals( new double[] { 1., 3., 4., 6. }, new double[] { f.minx, f.maxx, f.miny, f.maxy }, 0. );
        widget.addFunction( x, y, false, 1., 0., true, 0., 10., false, 1., 0., true, -1., 1., Color.BLUE, s );
        f = plotter.funcs.lastElement();
        assertArrayEquals( new double[] { 0., 10., -1., 1. }, new double[] { f.minx, f.maxx, f.miny, f.maxy }, 0. );
        // Thirteen add calls above, each adding one function.
        assertEquals( 13, plotter.funcs.size() );

        // Clearing keeps the view.
        double x0 = plotter.x0;
        widget.clearFunctions();
        assertEquals( 0, plotter.funcs.size() );
        assertEquals( x0, plotter.x0, 0. );
    }

    @Test
    public void emptyOrUnequalDataIsRefused() {
        // An empty x vector and an x vector longer than y are each tried against a one-element y.
        for ( Vector<Double> x : new Vector[] { vec(), vec( 1., 2. ) } ) {
            try {
                widget.addFunction( x, vec( 1. ) );
                fail( "accepted" );
            }
            catch ( ObbeVioException ex ) {
                assertEquals( ObbeVioException.BAD_DATA, ex.ex() );
            }
        }
        // A refused call adds nothing to the list.
        assertEquals( 0, plotter.funcs.size() );
    }

    @Test
    public void autoLimitsPadTheRangeOfZoomingFunctions() throws ObbeVioException {
        // Nothing to zoom on: 0..1 padded on both axes.
        assertLimits( -0.05, 1.05, -0.05, 1.05, 1e-12 );
        widget.addFunction( vec( 0., 10. ), vec( 0., 20. ) );
        // x 0..10 is padded by 0.5 on each side; y 0..20 is padded by 1.
        assertLimits( -0.5, 10.5, -1., 21., 1e-12 );
        // Scale and offset count; a function that doesn't zoom on an axis doesn't widen it.
        widget.addFunction( vec( 1., 3. ), vec( 0., 1. ), 10., 5., 1., 0. );
        widget.addFunctionXAbs( vec( -1000., 1000. ), vec( 0., 40. ) );
        // x: the scaled function covers 1*10+5 = 15 to 3*10+5 = 35, so the range is 0..35, padded
        // by 1.75. y: the XAbs function stretches it to 0..40, padded by 2, while its x of
        // -1000..1000 is ignored.
        assertLimits( -1.75, 36.75, -2., 42., 1e-12 );
        // One value v: v..v+1.
        widget.clearFunctions();
        widget.addFunction( vec( 0., 10. ), vec( 5., 5. ) );
        // y 5..5 becomes 5..6, then is padded by 0.05.
        assertLimits( -0.5, 10.5, 4.95, 6.05, 1e-12 );
    }

    @Test
    public void noZoomAxisIsStretchedOverTheView() throws ObbeVioException {
        widget.addFunction( vec( 0., 10. ), vec( 0., 10. ) );
        widget.addFunctionXAbs( vec( 2., 4. ), vec( 5., 5. ), Color.RED, new BasicStroke( 1f ) );
        int w = plotter.getWidth(), h = plotter.getHeight();
        // The second pass repeats the check after explicit limits, so the red span must not depend
        // on the x limits; y limits 4..6 keep its y of 5 in view.
        for ( int pass = 0 ; pass < 2 ; pass++ ) {
            BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
            plotter.doPlot( img.createGraphics() );
            // left starts past the last column and right before the first, so the first red pixel
            // sets both.
            int left = w, right = -1;
            for ( int i = 0 ; i < w ; i++ )
                for ( int j = 0 ; j < h ; j++ )
                    if ( img.getRGB( i, j ) == Color.RED.getRGB() ) {
                        left = Math.min( left, i );
                        right = Math.max( right, i );
                    }
            // The unpadded part of the view: 1/22 of the width in from each side.
            assertEquals( w / 22., left, 2. );
            assertEquals( w * 21. / 22., right, 2. );
            plotter.setLimits( 3., 4., 4., 6. );
        }
    }

    @Test
    public void dragZoomsToTheBoxAndZoomFullRestores() throws ObbeVioException {
        widget.addFunction( vec( 0., 10. ), vec( 0., 10. ) );
        int w = plotter.getWidth(), h = plotter.getHeight();
        // World units per pixel, since the view spans 11 units on each axis.
        double pxw = 11. / w, pxh = 11. / h;

        // A box under 4 pixels wide does nothing.
        mouse( MouseEvent.MOUSE_DRAGGED, 40, 30 );
        // Released 3 pixels right of the drag start, under the 4-pixel minimum width, so the
        // limits stay exactly as they were.
        mouse( MouseEvent.MOUSE_RELEASED, 43, 90 );
        assertLimits( -0.5, 10.5, -0.5, 10.5, 0. );

        // The box runs from the first drag point to the release point; the drag at 100,50 does not
        // enter the expected limits.
        mouse( MouseEvent.MOUSE_DRAGGED, 40, 30 );
        mouse( MouseEvent.MOUSE_DRAGGED, 100, 50 );
        mouse( MouseEvent.MOUSE_RELEASED, 120, 90 );
        // Pixel x counts right from the left limit; pixel y is flipped, so the top row 30 gives
        // the upper limit by1.
        double bx0 = -0.5 + 40 * pxw, bx1 = -0.5 + 120 * pxw;
        double by0 = 10.5 - 90 * pxh, by1 = 10.5 - 30 * pxh;
        // The new limits pad the box by 5%, as the automatic limits do; the tolerance allows about
        // one pixel.
        assertLimits( bx0 - 0.05 * ( bx1 - bx0 ), bx1 + 0.05 * ( bx1 - bx0 ),
                      by0 - 0.05 * ( by1 - by0 ), by1 + 0.05 * ( by1 - by0 ), 1.1 * Math.max( pxw, pxh ) );

        ( (JButton)( (JPanel)widget.getComponent( 1 ) ).getComponent( 0 ) ).doClick();
        assertLimits( -0.5, 10.5, -0.5, 10.5, 0. );
    }
}
