package me.streamingserver.chat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts FullscreenActivity as the app starts, and reads what its web view was asked to evaluate. */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest {
    protected FullscreenActivity activity;

    @Before
    public void start_activity() {
        activity = start();
    }

    protected static FullscreenActivity start() {
        return Robolectric.buildActivity( FullscreenActivity.class ).setup().get();
    }

    protected String script() {
        return shadowOf( activity.browser ).getLastEvaluatedJavascript();
    }

    /** Waits for the next task that a background thread posts to the UI thread, runs it and answers what it evaluated. */
    protected String posted_script() throws InterruptedException {
        ShadowLooper looper = shadowOf( Looper.getMainLooper() );
        for( int i = 0; i < 1000 && looper.isIdle(); ++i ) {
            Thread.sleep( 10 );
        }
        looper.runOneTask();
        return script();
    }

    /** Writes a blank image of the given size in the given format and answers the file's bytes. */
    protected static byte[] write_image( File file, int w, int h, Bitmap.CompressFormat format ) throws Exception {
        try( FileOutputStream out = new FileOutputStream( file ) ) {
            Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 ).compress( format, 90, out );
        }
        return Files.readAllBytes( file.toPath() );
    }

    protected static String sha256( byte[] bytes ) throws Exception {
        return String.format( "%064x", new BigInteger( 1, MessageDigest.getInstance( "SHA-256" ).digest( bytes ) ) );
    }
}
