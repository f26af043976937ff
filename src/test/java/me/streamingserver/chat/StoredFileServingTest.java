package me.streamingserver.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StoredFileServingTest extends ActivityTest {

    private byte[] store_png( String name, int w, int h ) throws Exception {
        return write_image( new File( activity.get_our_storage_dir(), name ), w, h, Bitmap.CompressFormat.PNG );
    }

    private WebResourceResponse serve( String path ) {
        return activity._file_serving.shouldInterceptLoadRequest( activity.browser, "file:///android/a/l/e/x/" + path );
    }

    /** Answers the served image's size, checking that the thumbnail kept in the cache is a JPEG. */
    private String thumbnail_size( String name ) throws Exception {
        WebResourceResponse response = serve( name + "?t=true" );
        BitmapFactory.Options cached = new BitmapFactory.Options();
        cached.inJustDecodeBounds = true;
        // The cache file under the same name must be a JPEG even though the source is a PNG; only
        // its bounds are decoded.
        BitmapFactory.decodeFile( new File( activity.get_cache_dir(), name ).getPath(), cached );
        assertEquals( "image/jpeg", cached.outMimeType );
        Bitmap served = BitmapFactory.decodeStream( response.getData() );
        return served.getWidth() + "x" + served.getHeight();
    }

    @Test
    public void stored_file_is_served_with_its_mime_type() throws Exception {
        byte[] png = store_png( "img", 20, 10 );
        WebResourceResponse response = serve( "img" );
        assertEquals( "image/png", response.getMimeType() );
        assertArrayEquals( png, response.getData().readAllBytes() );
        // An empty query is served as the plain file.
        assertArrayEquals( png, serve( "img?" ).getData().readAllBytes() );
    }

    @Test
    public void thumbnail_of_a_tall_image_is_fitted_on_both_sides_and_kept() throws Exception {
        store_png( "tall", 1000, 3000 );
        // Fitting 1000x3000 into a height of 500 scales by 1/6, so the width of 166.67 truncates
        // to 166.
        assertEquals( "166x500", thumbnail_size( "tall" ) );
        activity._js_interface.update_thumbnail_settings( 800, 800, 90 );
        // The thumbnail already cached is served again, so the new bounds do not change it.
        assertEquals( "166x500", thumbnail_size( "tall" ) );
    }

    @Test
    public void thumbnail_settings_change_the_next_thumbnail() throws Exception {
        store_png( "tall", 1000, 3000 );
        activity._js_interface.update_thumbnail_settings( 800, 800, 90 );
        // Set before any thumbnail exists, an 800 bound scales by 800/3000, giving a width of
        // 266.67, truncated to 266.
        assertEquals( "266x800", thumbnail_size( "tall" ) );
    }

    @Test
    public void image_that_fits_is_served_as_it_is_without_a_thumbnail() throws Exception {
        byte[] png = store_png( "small", 500, 400 );
        assertArrayEquals( png, serve( "small?t=true" ).getData().readAllBytes() );
        // No cache file is written for an image that fits.
        assertFalse( new File( activity.get_cache_dir(), "small" ).exists() );
    }

    @Test
    public void missing_files_and_paths_leading_outside_are_not_served() throws Exception {
        Files.write( new File( activity.get_our_storage_dir().getParentFile(), "x" ).toPath(), new byte[]{ 1 } );
        assertNull( serve( "none" ) );
        // "../x" would reach a real file beside storage yet gets null, as does a URL outside the
        // prefix.
        assertNull( serve( "../x" ) );
        assertNull( activity._file_serving.shouldInterceptLoadRequest( activity.browser, "file:///android/x" ) );
    }
}
