package obbevio;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A Widget that plots functions.  You can zoom by dragging a box with
 * the mouse, and do a "Zoom Full".
 */

public class PlotWidget extends JPanel
    implements ActionListener
{
    // Maintain a nested class for each function (set of points), and another one
    //  for the drawing widget.

    class WidgetFunction
    {
        /**
         * x and y hold the same number of points, at least one. minx..maxx and miny..maxy are the
         * raw range before scale and offset, taken from the data or set by the caller.
         */
        Vector<Double> x;
        Vector<Double> y;
        double minx, maxx, miny, maxy;
        Color col;
        Stroke stroke;
        boolean nozoomx, nozoomy;
        // Scale/offset applied to the function's values before plotting
        double xscale, xoffset, yscale, yoffset;
    }

    /**
     * This draws the functions and handles drag-to-zoom. x0..x1 and y0..y1 are the visible data
     * range including padding, and dx and dy are the total padding.
     */
    class PlotWidgetPlotter extends JPanel
        implements MouseListener, MouseMotionListener
    {
        PlotWidget parent;
        Vector<WidgetFunction> funcs;
        // Current ranges:
        double x0, x1, dx, y0, y1, dy;

        // Are we currently dragging an area with the mouse?
        boolean dragging;
        // Only valid if dragging is true;  coordinates of starting point
        int mousex0, mousey0;
        // Most recent mouse coordinates
        int lastmousex, lastmousey;


        public PlotWidgetPlotter( PlotWidget p )
        {
            parent = p;

            dragging = false;

            setBackground( Color.black );
            // funcs must exist before autoLimits walks it. With no functions, the view starts at
            // -0.05..1.05 on both axes.
            clearFunctions();
            autoLimits();

            addMouseListener( this );
            addMouseMotionListener( this );
        }


        public void clearFunctions()
        {
            funcs = new Vector<WidgetFunction>();
        }


        public void plot()
        {
            // getGraphics gives null while the panel is not displayable, and paintComponent draws
            // the plot once it is shown.
            Graphics2D g2 = (Graphics2D)getGraphics();
            if ( g2 == null ) return;
            doPlot( g2 );
            g2.dispose();
        }


        public void doPlot( Graphics2D g2 )
        {
            int i;    // counter

            Dimension dim;
            dim = getSize();

            int w = (int)dim.getWidth();
            int h = (int)dim.getHeight();


            // Don't draw labels, it's just getting complicated.

            // For drawing, it's everything's simpler if it all starts at 0,0

            // First, clear the panel
            g2.setPaint( Color.black );
            // Clearing first lets plot() draw over an earlier curve or a leftover zoom box.
            g2.fillRect( 0, 0, w, h );

            // If there's nothing to draw, quit now
            if ( funcs.size() == 0 ) return;

            g2.setStroke( new BasicStroke(2f) );
            g2.setPaint( Color.WHITE );

            // Graphics drawing is thus:  draw on graphics from 0 to w-1
            //  in x, and 0 to h-1 in y.  0,0 is the upper left hand corner,
            //  and w-1,h-1 is the lower right.  Drawing to 0..w-1 and 0..h-1
            //  guarantees you'll draw within the actual bounds of the component.

            // Draw the axes if they fit into the range.
            if ( (x0 <= 0.) && (x1 >= 0.) )
            {
                // This maps data to pixels, rounded. With w=400, x0=-1 and x1=3, x=0 lands at
                // column 100.
                int zeroX = (int)( w*(0 - x0)/(x1 - x0) + 0.5 );
                g2.drawLine( zeroX, 0, zeroX, h-1 );
            }
            if ( (y0 <= 0.) && (y1 >= 0.) )
            {
                // Remember, larger y value is lower in actual graphics coords
                int zeroY = h - (int)( h*(0 - y0)/(y1 - y0) + 0.5 );
                g2.drawLine( 0, zeroY, w-1, zeroY );
            }

            // Walks a copy, so callers may add functions off the event thread.
            for ( WidgetFunction f: (Vector<WidgetFunction>)funcs.clone() )
            {
                Path2D.Double curve = new Path2D.Double();

                // First, compute the scale and offset for drawing the curve,
                //  which may be different than the whole graph's scale/offset

                double xscalef, xoffsetf, yscalef, yoffsetf;
                double x, y, xp, yp;

                if ( f.nozoomx )
                {
                    // A function that doesn't zoom in x is stretched so its minx..maxx spans the
                    // unpadded part of the view, x0+0.5*dx to x1-0.5*dx, whatever the zoom. For
                    // example, x0=-0.5, x1=10.5, dx=1, minx=2 and maxx=4 give xscalef=5 and
                    // xoffsetf=-10, so 2 maps to 0 and 4 maps to 10. A range of one value maps to
                    // the start.
                    xscalef = (x1 - x0 - dx ) / ( f.maxx != f.minx ? f.maxx - f.minx : 1. );
                    xoffsetf = x0 + 0.5*dx - xscalef * f.minx;
                }
                else
                {
                    xscalef = f.xscale;
                    xoffsetf = f.xoffset;
                }

                if ( f.nozoomy )
                {
                    // The same stretch applies in y, and the function's own yscale and yoffset are
                    // not used here.
                    yscalef = (y1 - y0 - dy ) / ( f.maxy != f.miny ? f.maxy - f.miny : 1. );
                    yoffsetf = y0 + 0.5*dy - yscalef * f.miny;
                }
                else
                {
                    yscalef = f.yscale;
                    yoffsetf = f.yoffset;
                }

                // Begin the function curve
                x = f.x.get(0).doubleValue() * xscalef + xoffsetf;
                y = f.y.get(0).doubleValue() * yscalef + yoffsetf;
                // Points map to pixels as the axes do, with y flipped so larger values sit higher.
                // Element 0 always exists because addFunction rejects empty data.
                xp = w*(x-x0)/(x1-x0) + 0.5;
                yp = h - (int)( h*(y-y0)/(y1-y0) + 0.5 );
                curve.moveTo( (int)xp, (int)yp );

                // Consecutive points are joined by straight segments in data order, so x need not
                // be sorted.
                for ( i=1 ; i<f.x.size() ; ++i )
                {
                    x = f.x.get(i).doubleValue() * xscalef + xoffsetf;
                    y = f.y.get(i).doubleValue() * yscalef + yoffsetf;
                    xp = w*(x-x0)/(x1-x0) + 0.5;
                    yp = h - (int)( h*(y-y0)/(y1-y0) + 0.5 );
                    curve.lineTo( (int)xp, (int)yp );
                }

                // Each curve uses its own color and stroke, while the axes above use white at
                // width 2.
                g2.setPaint( f.col );
                g2.setStroke( f.stroke );
                g2.draw( curve );

            }

        }

        public void paintComponent( Graphics g )
        {
            // This draws on a copy of the graphics context. doPlot fills the whole panel itself,
            // so the background is always repainted.
            Graphics2D g2 = (Graphics2D)g.create();
            doPlot( g2 );
            g2.dispose();
        }


        // This resets the bounds to include all functions
        public void autoLimits()
        {
            double xval, yval;
            // These are sentinels, and only functions that zoom on an axis widen that axis's
            // range.
            y0 = x0 = 1e30;
            y1 = x1 = -1e30;
            for ( WidgetFunction f: funcs )
            {
                if ( !f.nozoomx )
                {
                    xval = f.minx*f.xscale + f.xoffset;
                    if ( xval < x0 ) x0 = xval;
                    xval = f.maxx*f.xscale + f.xoffset;
                    if ( xval > x1 ) x1 = xval;
                }
                if ( !f.nozoomy )
                {
                    yval = f.miny*f.yscale + f.yoffset;
                    if ( yval < y0 ) y0 = yval;
                    yval = f.maxy*f.yscale + f.yoffset;
                    if ( yval > y1 ) y1 = yval;
                }
            }
            // If no function zooms on an axis, that axis falls back to 0..1 before padding, and a
            // range of one value v to v..v+1.
            if ( x0 >= 1e30 ) x0 = 0.;
            if ( x1 <= -1e30 || x1 == x0 ) x1 = x0 + 1.;
            if ( y0 >= 1e30 ) y0 = 0.;
            if ( y1 <= -1e30 || y1 == y0 ) y1 = y0 + 1.;
            setLimits( x0, x1, y0, y1 );
        }

        // This sets the bounds manually instead of automatically
        public void setLimits( double xmin, double xmax, double ymin, double ymax )
        {
            // The stored limits carry 10% padding, half on each side. For example,
            // setLimits(0,10,...) gives dx=1, x0=-0.5 and x1=10.5. The no-zoom stretch in doPlot
            // relies on x1-x0-dx recovering the unpadded span.
            dx = 0.1*( xmax - xmin );
            dy = 0.1*( ymax - ymin );
            x0 = xmin - 0.5*dx;
            x1 = xmax + 0.5*dx;
            y0 = ymin - 0.5*dy;
            y1 = ymax + 0.5*dy;
        }

        public void addFunction( Vector<Double> xval, Vector<Double> yval,
                                 boolean nozoomx, double xscale, double xoffset,
                                 boolean setxlimits, double minx, double maxx,
                                 boolean nozoomy, double yscale, double yoffset,
                                 boolean setylimits, double miny, double maxy,
                                 Color linecolor, Stroke linestroke )
            throws ObbeVioException
        {
            // Both vectors must be non-empty and the same length, because doPlot reads element 0
            // and pairs x and y by index.
            if ( ( xval.size() == 0 ) || ( xval.size() != yval.size() ) )
                throw new ObbeVioException( ObbeVioException.BAD_DATA,
                                          "Error: x and y sizes must be non-zero and match" );

            WidgetFunction f = new WidgetFunction();
            // Vector.clone copies the list, so later changes to the caller's vectors don't alter
            // the plot. The Double elements are shared, which is harmless because they are
            // immutable.
            f.x = (Vector)xval.clone();
            f.y = (Vector)yval.clone();
            f.nozoomx = nozoomx;
            f.nozoomy = nozoomy;
            f.xscale = xscale;
            f.xoffset = xoffset;
            f.yscale = yscale;
            f.yoffset = yoffset;
            f.col = linecolor;
            f.stroke = linestroke;

            // Given limits replace the data range, and they feed autoLimits and the no-zoom
            // stretch.
            if ( setxlimits )
            {
                f.minx = minx;
                f.maxx = maxx;
            }
            else f.minx = f.maxx = xval.get(0).doubleValue();

            if ( setylimits )
            {
                f.miny = miny;
                f.maxy = maxy;
            }
            else f.miny = f.maxy = yval.get(0).doubleValue();

            // A single pass fills in whichever range was not given, starting from element 0 as
            // seeded above.
            if ( (!setxlimits) || (!setylimits)  )
            {
                for ( int i=1 ; i<xval.size() ; ++i )
                {
                    if ( !setxlimits )
                    {
                        if ( xval.get(i).doubleValue() < f.minx ) f.minx = xval.get(i).doubleValue();
                        if ( xval.get(i).doubleValue() > f.maxx ) f.maxx = xval.get(i).doubleValue();
                    }
                    if ( !setylimits )
                    {
                        if ( yval.get(i).doubleValue() < f.miny ) f.miny = yval.get(i).doubleValue();
                        if ( yval.get(i).doubleValue() > f.maxy ) f.maxy = yval.get(i).doubleValue();
                    }
                }
            }

            funcs.add( f );

            // Only do autozoom if at least one axis of this function zooms
            if ( !nozoomx || !nozoomy ) autoLimits();

            // The plot is drawn right away, and nothing is drawn if the panel is not yet
            // displayable.
            plot();
        }


        public void mouseMoved( MouseEvent e ) {}

        public void mouseDragged( MouseEvent e )
        {
            int left, top;

            // Draw the box to zoom if we're actually dragging

            Graphics2D g2 = (Graphics2D)getGraphics();
            // In XOR mode, drawing the same rectangle twice restores the pixels, so the previous
            // box is erased by redrawing it before the new one is drawn.
            g2.setXORMode( Color.WHITE );
            g2.setStroke( new BasicStroke(2f) );

            Dimension dim;
            dim = getSize();
            int w = (int)dim.getWidth();
            int h = (int)dim.getHeight();


            if ( dragging )
            {
                // Erase the previous box (XOR mode)
                if ( lastmousex < mousex0 ) left = lastmousex;
                else left = mousex0;
                int width = Math.abs( mousex0 - lastmousex );

                if ( lastmousey < mousey0 ) top = lastmousey;
                else top = mousey0;
                int height = Math.abs( mousey0 - lastmousey );

                g2.draw(new Rectangle2D.Float( left, top, width, height ));
            }
            else
            {
                // The first drag event, not the press, fixes the box's start corner. It is clamped
                // to the panel like every later point.
                dragging = true;

                mousex0 = e.getX();
                mousey0 = e.getY();
                if ( mousex0 < 0 ) mousex0 = 0;
                if ( mousex0 >= w ) mousex0 = w - 1;
                if ( mousey0 < 0 ) mousey0 = 0;
                if ( mousey0 >= h ) mousey0 = h - 1;
            }

            lastmousex = e.getX();
            lastmousey = e.getY();

            if ( lastmousex < 0 ) lastmousex = 0;
            if ( lastmousex >= w ) lastmousex = w - 1;
            if ( lastmousey < 0 ) lastmousey = 0;
            if ( lastmousey >= h ) lastmousey = h - 1;

            if ( lastmousex < mousex0 ) left = lastmousex;
            else left = mousex0;
            int width = Math.abs( mousex0 - lastmousex );

            if ( lastmousey < mousey0 ) top = lastmousey;
            else top = mousey0;
            int height = Math.abs( mousey0 - lastmousey );

            g2.draw(new Rectangle2D.Float(  left, top, width, height ));
            g2.dispose();

        }

        public void mouseClicked( MouseEvent e ) {}

        public void mouseEntered( MouseEvent e ) {}

        public void mouseExited( MouseEvent e ) {}

        public void mousePressed( MouseEvent e ) {}

        public void mouseReleased( MouseEvent e )
        {
            double newx0, newy0, newx1, newy1;

            // A release without a drag, such as a plain click, leaves the limits alone.
            if ( ! dragging ) return;

            dragging = false;

            int w, h, t;

            Graphics2D g2 = (Graphics2D)getGraphics();
            // The last box drawn while dragging is erased with the same XOR draw, even when the
            // zoom below is skipped.
            g2.setXORMode( Color.WHITE );
            g2.setStroke( new BasicStroke(2f) );

            // Clear the box that was marked while we were dragging
            g2.draw( new Rectangle2D.Float( Math.min( mousex0, lastmousex ), Math.min( mousey0, lastmousey ),
                                            Math.abs( lastmousex-mousex0 ), Math.abs( lastmousey-mousey0 ) ));
            g2.dispose();

            // The far corner comes from the release point, clamped to the panel, which can differ
            // from the last drag point.
            int x = e.getX();
            int y = e.getY();

            Dimension dim;
            dim = getSize();
            w = (int)dim.getWidth();
            h = (int)dim.getHeight();

            if ( x < 0 ) x = 0;
            if ( x > w - 1 ) x = w - 1;
            if ( y < 0 ) y = 0;
            if ( y > h - 1 ) y = h - 1;

            // Make sure x > mousex0, if necessary swapping
            if ( x < mousex0 )
            {
                t = mousex0;
                mousex0 = x;
                x = t;
            }

            // Make sure y > mousey0, if necessary swapping
            if ( y < mousey0 )
            {
                t = mousey0;
                mousey0 = y;
                y = t;
            }

            // A box narrower or shorter than 4 pixels does not zoom.
            if ( ( y-mousey0 < 4 ) || ( x - mousex0 < 4 ) ) return;

            // This maps pixels to data. With w=400, x0=0 and x1=40, pixel 100 maps to 10.
            newx0 = ((double)mousex0)/w*( x1 - x0 ) + x0;
            newx1 = ((double)x)/w*( x1 - x0 ) + x0;

            // Pixel rows grow downward, so the box's bottom edge (the larger y) gives the lower
            // data limit.
            newy0 = ((double)(h-1-y))/h*( y1 - y0 ) + y0;
            newy1 = ((double)(h-1-mousey0))/h*( y1 - y0 ) + y0;

            System.err.println( "Old limits: x0 = " + Double.toString( x0 ) +
                                ", x1 = " + Double.toString( x1 ) +
                                ", y0 = " + Double.toString( y0 ) +
                                ", y1 = " + Double.toString( y1 ) );

            System.err.println( "Calling setLimits with newx0 = " + Double.toString( newx0 ) +
                                ", newx1 = " + Double.toString( newx1 ) +
                                ", newy0 = " + Double.toString( newy0 ) +
                                ", newy1 = " + Double.toString( newy1 ) );

            // setLimits pads the new range again, so each zoom shows 10% more than the box.
            setLimits( newx0, newx1, newy0, newy1 );

            plot();

        }
    }


    /**
     * The plot fills the center, and the Zoom Full button sits in a row below it.
     */
    public PlotWidget()
    {
        super();

        this.setLayout( new BorderLayout() );

        plotter = new PlotWidgetPlotter( this );
        add( plotter, BorderLayout.CENTER );

        JPanel buttons = new JPanel();
        buttons.setLayout( new FlowLayout( FlowLayout.CENTER ) );
        add( buttons, BorderLayout.SOUTH );

        JButton button = new JButton( "Zoom Full" );
        button.setActionCommand( "Zoom Full" );
        button.addActionListener( this );
        buttons.add( button );
    }


    PlotWidgetPlotter plotter;

    public void actionPerformed( ActionEvent e )
    {
        // This string must match the action command set on the button in the constructor.
        if ( e.getActionCommand().equals( "Zoom Full" ) )
        {
            // Zoom Full recomputes the range from every zooming function and redraws.
            plotter.autoLimits();
            plotter.plot();
        }
        else
        {
            System.err.println( "Unknown ActionCommand (this should never happen)" );
        }
    }


    /**
     * The limits are kept, so the next function added that zooms on either axis resets them
     * through autoLimits.
     */
    public void clearFunctions()
    {
        plotter.clearFunctions();
        plotter.plot();
    }

    // Add a function with default line color and stroke
    public void addFunction( Vector<Double> xval, Vector<Double> yval )
        throws ObbeVioException
    {
        // These values give identity scale (1) and offset (0), limits taken from the data, and
        // zoom on both axes.
        plotter.addFunction( xval, yval,
                             false, 1., 0.,
                             false, 0., 0.,
                             false, 1., 0.,
                             false, 0., 0.,
                             Color.WHITE, new BasicStroke(2f) );
    }

    // Add a function with a given line color and default stroke
    public void addFunction( Vector<Double> xval, Vector<Double> yval, Color linecolor )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, 1., 0.,
                             false, 0., 0.,
                             false, 1., 0.,
                             false, 0., 0.,
                             linecolor, new BasicStroke(2f) );
    }

    // Add a function with a given line color and stroke
    public void addFunction( Vector<Double> xval, Vector<Double> yval, Color linecolor, BasicStroke stroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, 1., 0.,
                             false, 0., 0.,
                             false, 1., 0.,
                             false, 0., 0.,
                             linecolor, stroke );
    }

    // Add a scaled/offset function with default line color and stroke
    public void addFunction( Vector<Double> xval, Vector<Double> yval,
                             double xscale, double xoffset, double yscale, double yoffset )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, xscale, xoffset,
                             false, 0., 0.,
                             false, yscale, yoffset,
                             false, 0., 0.,
                             Color.WHITE, new BasicStroke(2f) );
    }

    // Add a scaled/offset function with a given line color and stroke
    public void addFunction( Vector<Double> xval, Vector<Double> yval,
                             double xscale, double xoffset, double yscale, double yoffset,
                             Color linecolor, BasicStroke stroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, xscale, xoffset,
                             false, 0., 0.,
                             false, yscale, yoffset,
                             false, 0., 0.,
                             linecolor, stroke );
    }


    // Add a function with default line color and stroke, but do not zoom in x
    public void addFunctionXAbs( Vector<Double> xval, Vector<Double> yval )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             true, 1., 0.,
                             false, 0., 0.,
                             false, 1., 0.,
                             false, 0., 0.,
                             Color.WHITE, new BasicStroke(2f) );
    }

    // Add a function with a given line color and stroke, but do not zoom in x
    public void addFunctionXAbs( Vector<Double> xval, Vector<Double> yval, Color linecolor, BasicStroke stroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             true, 1., 0.,
                             false, 0., 0.,
                             false, 1., 0.,
                             false, 0., 0.,
                             linecolor, stroke );
    }

    // Add a function with default line color and stroke, but do not zoom in y
    public void addFunctionYAbs( Vector<Double> xval, Vector<Double> yval )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, 1., 0.,
                             false, 0., 0.,
                             true, 1., 0.,
                             false, 0., 0.,
                             Color.WHITE, new BasicStroke(2f) );
    }

    // Add a function with a given line color and stroke, but do not zoom in y
    public void addFunctionYAbs( Vector<Double> xval, Vector<Double> yval, Color linecolor, BasicStroke stroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             false, 1., 0.,
                             false, 0., 0.,
                             true, 1., 0.,
                             false, 0., 0.,
                             linecolor, stroke );
    }


    // Add a function with default line color and stroke, but do not zoom in x or y
    public void addFunctionAbs( Vector<Double> xval, Vector<Double> yval )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             true, 1., 0.,
                             false, 0., 0.,
                             true, 1., 0.,
                             false, 0., 0.,
                             Color.WHITE, new BasicStroke(2f) );
    }

    // Add a function with a given line color and stroke, but do not zoom in x or y
    public void addFunctionAbs( Vector<Double> xval, Vector<Double> yval, Color linecolor, BasicStroke stroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             true, 1., 0.,
                             false, 0., 0.,
                             true, 1., 0.,
                             false, 0., 0.,
                             linecolor, stroke );
    }

    /**
     * Limits are always taken from the data.
     */
    public void addFunction( Vector<Double> xval, Vector<Double> yval,
                             boolean nozoomx,  double xscale, double xoffset,
                             boolean nozoomy,  double yscale, double yoffset,
                             Color linecolor, Stroke linestroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             nozoomx, xscale, xoffset,
                             false, 0., 0.,
                             nozoomy, yscale, yoffset,
                             false, 0., 0.,
                             linecolor, linestroke );
    }

    /**
     * This full form is passed straight to the plotter.
     */
    public void addFunction( Vector<Double> xval, Vector<Double> yval,
                             boolean nozoomx, double xscale, double xoffset,
                             boolean setxlimits, double minx, double maxx,
                             boolean nozoomy, double yscale, double yoffset,
                             boolean setylimits, double miny, double maxy,
                             Color linecolor, Stroke linestroke )
        throws ObbeVioException
    {
        plotter.addFunction( xval, yval,
                             nozoomx, xscale, xoffset,
                             setxlimits, minx, maxx,
                             nozoomy, yscale, yoffset,
                             setylimits, miny, maxy,
                             linecolor, linestroke );
    }


}
