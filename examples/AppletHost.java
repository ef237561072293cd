import javax.swing.JFrame;

import obbevio.physapplet.schr1d.Schr1d;

/**
 * Does an applet host's part and no more: creates Schr1d, puts it in a frame, calls init() then
 * start(), and shows the frame. No applet host runs on Java 17.
 */
public class AppletHost {
    public static void main( String[] args ) {
        JFrame f = new JFrame( "Schr1d applet" );
        f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        Schr1d applet = new Schr1d();
        f.setContentPane( applet );
        applet.init();
        applet.start();
        f.setSize( 800, 600 );
        f.setVisible( true );
    }
}
