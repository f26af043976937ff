package me.streamingserver.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
