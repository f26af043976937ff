package me.streamingserver.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    private static FullscreenActivity start() {
        return Robolectric.buildActivity( FullscreenActivity.class ).setup().get();
    }

    @Test
    public void start_copies_the_bundled_page_and_loads_it() throws Exception {
        FullscreenActivity activity = start();
        File index = new File( activity.getFilesDir(), "Ver1/index.html" );
        assertTrue( new String( Files.readAllBytes( index.toPath() ), StandardCharsets.UTF_8 ).contains( "js/platform.js" ) );
        assertEquals( "file://" + index.getAbsolutePath(), shadowOf( activity.browser ).getLastLoadedUrl() );
    }

    @Test
    public void start_url_comes_from_the_first_line_of_url_txt_when_it_is_http() throws Exception {
        File url_txt = new File( Environment.getExternalStorageDirectory(), "wh/url.txt" );
        url_txt.getParentFile().mkdirs();
        Files.write( url_txt.toPath(), "http://127.0.0.1:8080/app\nignored\n".getBytes() );
        assertEquals( "http://127.0.0.1:8080/app", shadowOf( start().browser ).getLastLoadedUrl() );

        Files.write( url_txt.toPath(), "https://127.0.0.1/app\n".getBytes() );
        FullscreenActivity activity = start();
        assertEquals( "file://" + new File( activity.getFilesDir(), "Ver1/index.html" ).getAbsolutePath(), shadowOf( activity.browser ).getLastLoadedUrl() );
    }
}
