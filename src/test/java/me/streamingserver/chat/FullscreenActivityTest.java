package me.streamingserver.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class FullscreenActivityTest extends ActivityTest {

    private String bundled_url( FullscreenActivity activity ) {
        return "file://" + new File( activity.getFilesDir(), "Ver1/index.html" ).getAbsolutePath();
    }

    @Test
    public void start_copies_the_bundled_page_and_loads_it() throws Exception {
        File index = new File( activity.getFilesDir(), "Ver1/index.html" );
        assertTrue( new String( Files.readAllBytes( index.toPath() ), StandardCharsets.UTF_8 ).contains( "js/platform.js" ) );
        assertEquals( bundled_url( activity ), shadowOf( activity.browser ).getLastLoadedUrl() );
    }

    @Test
    public void start_url_comes_from_the_first_line_of_url_txt_when_it_is_http() throws Exception {
        File url_txt = new File( Environment.getExternalStorageDirectory(), "wh/url.txt" );
        url_txt.getParentFile().mkdirs();
        Files.write( url_txt.toPath(), "http://127.0.0.1:8080/app\nignored\n".getBytes() );
        assertEquals( "http://127.0.0.1:8080/app", shadowOf( start().browser ).getLastLoadedUrl() );

        Files.write( url_txt.toPath(), "https://127.0.0.1/app\n".getBytes() );
        FullscreenActivity other = start();
        assertEquals( bundled_url( other ), shadowOf( other.browser ).getLastLoadedUrl() );
    }

    @Test
    public void page_is_told_once_when_the_keyboard_covers_a_quarter_and_when_it_goes() {
        View content = activity.findViewById( android.R.id.content );
        Display display = activity.getWindowManager().getDefaultDisplay();
        int full = content.getRootView().getHeight();

        shadowOf( display ).setHeight( full - 10 );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( null, script() );

        shadowOf( display ).setHeight( full / 2 );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "keyboard_shown(" + ( full - full / 2 ) + ");", script() );
        activity.browser.evaluateJavascript( "nothing_since();", null );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "nothing_since();", script() );

        shadowOf( display ).setHeight( full );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "keyboard_hidden();", script() );
    }

    @Test
    public void page_locks_the_current_orientation_and_frees_it() {
        activity._js_interface.disable_autorotation();
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
        activity._js_interface.enable_autorotation();
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation() );
    }

    @Test
    public void push_message_data_reaches_the_page_intact() {
        activity.sendBroadcast( new Intent( "com.google.android.c2dm.intent.RECEIVE" )
                .addCategory( activity.getPackageName() ).putExtra( "data", "{\"text\":\"it's\"}" ) );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( "push_notification_received(\"{\\\"text\\\":\\\"it's\\\"}\");", script() );
    }
}
