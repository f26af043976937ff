/*
 * Drives a started FullscreenActivity from outside and checks what its web view loads and is asked
 * to evaluate. Each test works on the activity that ActivityTest starts before it, and some start
 * more through start() after changing files or telephony values, so that a new activity picks the
 * changes up. The camera and gallery tests route media-store calls to the Media provider, which
 * shares its path with the test through a static field, so install_media_store must run before the
 * activity asks for a picture.
 */
package me.streamingserver.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class FullscreenActivityTest extends ActivityTest {

    private String bundled_url( FullscreenActivity activity ) {
        return "file://" + new File( activity.getFilesDir(), "Ver1/index.html" ).getAbsolutePath();
    }

    @Test
    public void start_copies_the_bundled_page_and_loads_it() throws Exception {
        // The copy must hold the bundled page's text, checked here by its reference to
        // js/platform.js, and the browser's last loaded URL must be that copy.
        File index = new File( activity.getFilesDir(), "Ver1/index.html" );
        assertTrue( new String( Files.readAllBytes( index.toPath() ), StandardCharsets.UTF_8 ).contains( "js/platform.js" ) );
        assertEquals( bundled_url( activity ), shadowOf( activity.browser ).getLastLoadedUrl() );
    }

    @Test
    public void start_url_comes_from_the_first_line_of_the_apps_own_url_txt_when_it_is_http() throws Exception {
        // A url.txt under external storage is written first and must be ignored: the activity
        // started next still loads the bundled page.
        File shared = new File( Environment.getExternalStorageDirectory(), "wh/url.txt" );
        shared.getParentFile().mkdirs();
        Files.write( shared.toPath(), "http://127.0.0.1:8080/other\n".getBytes() );
        FullscreenActivity ignoring = start();
        assertEquals( bundled_url( ignoring ), shadowOf( ignoring.browser ).getLastLoadedUrl() );

        // Every activity this test starts shares one files directory, so the file written here is
        // read by the start() two lines down; only its first line is used, and the second never
        // reaches the browser.
        File url_txt = new File( activity.getFilesDir(), "wh/url.txt" );
        url_txt.getParentFile().mkdirs();
        Files.write( url_txt.toPath(), "http://127.0.0.1:8080/app\nignored\n".getBytes() );
        assertEquals( "http://127.0.0.1:8080/app", shadowOf( start().browser ).getLastLoadedUrl() );

        // An https first line is not taken, so the next activity falls back to the bundled page.
        Files.write( url_txt.toPath(), "https://127.0.0.1/app\n".getBytes() );
        FullscreenActivity other = start();
        assertEquals( bundled_url( other ), shadowOf( other.browser ).getLastLoadedUrl() );
    }

    @Test
    public void page_is_told_once_when_the_keyboard_covers_a_quarter_and_when_it_goes() {
        // Shrinking the shadow display shrinks the visible frame that KeyboardNotification
        // measures, so covered is full minus the height set; with full at 800, for example, the
        // quarter threshold is 200.
        View content = activity.findViewById( android.R.id.content );
        Display display = activity.getWindowManager().getDefaultDisplay();
        int full = content.getRootView().getHeight();

        // Ten pixels covered stays below a quarter of the height, so no script is evaluated at
        // all.
        shadowOf( display ).setHeight( full - 10 );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNull( script() );

        // Half the height covered crosses the quarter, and keyboard_shown gets the covered pixels;
        // full - full / 2 matches the code when full is odd, so 801 gives 401, not 400.
        shadowOf( display ).setHeight( full / 2 );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "keyboard_shown(" + ( full - full / 2 ) + ");", script() );
        // A marker script is evaluated so that a further layout sending nothing can be seen: the
        // state is still shown, the listener returns early and the marker stays last.
        activity.browser.evaluateJavascript( "nothing_since();", null );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "nothing_since();", script() );

        // At full height nothing is covered, and the page is told once that the keyboard is
        // hidden.
        shadowOf( display ).setHeight( full );
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals( "keyboard_hidden();", script() );
    }

    @Test
    public void page_locks_the_current_orientation_and_frees_it() {
        // disable_autorotation must leave the activity locked to PORTRAIT here, and
        // enable_autorotation must clear it to UNSPECIFIED.
        activity._js_interface.disable_autorotation();
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation() );
        activity._js_interface.enable_autorotation();
        assertEquals( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation() );
    }

    @Test
    public void push_message_data_reaches_the_page_intact() {
        // The broadcast carries the push action, the app's package as its category and the payload
        // in the data extra; idling the main looper lets the receiver run before the script is
        // read.
        activity.sendBroadcast( new Intent( "com.google.android.c2dm.intent.RECEIVE" )
                .addCategory( activity.getPackageName() ).putExtra( "data", "{\"text\":\"it's\"}" ) );
        shadowOf( Looper.getMainLooper() ).idle();
        // The payload reaches the page as a double-quoted JavaScript string: its double quotes
        // gain backslashes, while the apostrophe is left as it is.
        assertEquals( "push_notification_received(\"{\\\"text\\\":\\\"it's\\\"}\");", script() );
    }

    /** The device's media store: scans the file handed to the camera and answers the DATA path of a picked picture. */
    public static class Media extends ContentProvider {
        /**
         * Shared between the test and the provider: call records the path the activity hands over,
         * and query answers it as the only row, so a test reads it after a camera request or sets
         * it before a gallery pick; null yields a row holding null.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any call with the same content URI under EXTRA_STREAM, whatever the method.
         */
        @Override public Bundle call( String method, String arg, Bundle extras ) {
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable( Intent.EXTRA_STREAM, Uri.parse( "content://media/external/images/media/1" ) );
            return out;
        }
        @Override public Cursor query( Uri uri, String[] projection, String selection, String[] args, String order ) {
            // The cursor takes the caller's projection as its columns, with the path as the one
            // value in its only row.
            MatrixCursor cursor = new MatrixCursor( projection );
            cursor.addRow( new Object[]{ path } );
            return cursor;
        }
        @Override public String getType( Uri uri ) { return null; }
        @Override public Uri insert( Uri uri, ContentValues values ) { return null; }
        @Override public int delete( Uri uri, String selection, String[] args ) { return 0; }
        @Override public int update( Uri uri, ContentValues values, String selection, String[] args ) { return 0; }
    }

    /**
     * Registers Media under the media-store authority so that the activity's content resolver
     * reaches it; this must run before the picture request.
     */
    private static void install_media_store() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider( Media.class ).create( info );
    }

    @Test
    public void camera_picture_is_stored_by_its_hash_and_described_to_the_page() throws Exception {
        install_media_store();
        activity._js_interface.request_camera_image( "g1" );
        // The activity must have started the image-capture intent for a result, and by then call
        // has recorded the file the camera is to write.
        ShadowActivity.IntentForResult request = shadowOf( activity ).getNextStartedActivityForResult();
        assertEquals( MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction() );
        File picture = new File( Media.path );
        // The test plays the camera: it writes a 40x30 JPEG at that path and tags it with a
        // rotate-90 EXIF orientation.
        write_image( picture, 40, 30, Bitmap.CompressFormat.JPEG );
        ExifInterface exif = new ExifInterface( picture.getPath() );
        exif.setAttribute( ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90 );
        exif.saveAttributes();
        // The bytes are read after the EXIF save, since the stored copy and its hash must match
        // the file as it stands then.
        byte[] jpeg = Files.readAllBytes( picture.toPath() );

        // A successful result is delivered with no data intent.
        shadowOf( activity ).receiveResult( request.intent, Activity.RESULT_OK, null );
        assertTrue( script().startsWith( "image_captured('g1', {" ) );
        // The prefix "image_captured('g1', " is 21 characters and the closing ");" takes the last
        // 2, so what lies between is the JSON object.
        JSONObject image = new JSONObject( script().substring( 21, script().length() - 2 ) );
        assertEquals( sha256( jpeg ), image.getString( "resource_name" ) );
        // Width and height come from the image, sizeInBytes from the file length and rotation 90
        // from the EXIF tag.
        assertEquals( "40x30 image/jpeg " + jpeg.length + " 90", image.getInt( "w" ) + "x" + image.getInt( "h" ) + " "
                + image.getString( "format" ) + " " + image.getInt( "sizeInBytes" ) + " " + image.getInt( "rotation" ) );
        // The stored copy lives under the hash of its bytes, and the file the camera wrote is gone
        // afterwards.
        assertArrayEquals( jpeg, Files.readAllBytes( new File( activity.get_our_storage_dir(), sha256( jpeg ) ).toPath() ) );
        assertFalse( picture.exists() );

        activity._js_interface.request_camera_image( "g2" );
        // A cancelled capture tells the page null for that request's id.
        shadowOf( activity ).receiveResult( shadowOf( activity ).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null );
        assertEquals( "image_captured('g2', null);", script() );
    }

    @Test
    public void gallery_picture_is_read_from_its_media_path_and_kept() throws Exception {
        install_media_store();
        // A picked picture already lives elsewhere, so Media.path points the query at it before
        // the request.
        File picture = new File( activity.getCacheDir(), "picked.jpg" );
        byte[] jpeg = write_image( picture, 20, 10, Bitmap.CompressFormat.JPEG );
        Media.path = picture.getPath();

        activity._js_interface.request_gallery_image( "g3" );
        ShadowActivity.IntentForResult request = shadowOf( activity ).getNextStartedActivityForResult();
        // Gallery requests go through a chooser, and the result carries the media URI as its data.
        assertEquals( Intent.ACTION_CHOOSER, request.intent.getAction() );
        shadowOf( activity ).receiveResult( request.intent, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://media/external/images/media/1" ) ) );
        // org.json escapes the slash in image/jpeg, hence image\/jpeg; the fields after format are
        // not pinned here.
        assertTrue( script().startsWith( "image_captured('g3', {\"resource_name\":\"" + sha256( jpeg ) + "\",\"w\":20,\"h\":10,\"format\":\"image\\/jpeg\"" ) );
        // Unlike a camera shot, the picked original is kept.
        assertTrue( picture.exists() );

        // With no path in the media store the picture cannot be read, and the page receives null.
        Media.path = null;
        activity._js_interface.request_gallery_image( "g4" );
        shadowOf( activity ).receiveResult( shadowOf( activity ).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData( Uri.parse( "content://media/external/images/media/2" ) ) );
        assertEquals( "image_captured('g4', null);", script() );
    }

    @Test
    public void device_answers_its_line_number_and_a_hardware_id_that_ignores_the_shared_android_id() {
        // Line number and device id are set on the shared telephony shadow, and a fresh activity
        // is started so that it picks them up.
        TelephonyManager telephony = (TelephonyManager)RuntimeEnvironment.getApplication().getSystemService( Context.TELEPHONY_SERVICE );
        shadowOf( telephony ).setLine1Number( "+15550100" );
        shadowOf( telephony ).setDeviceId( "35000" );
        activity = start();
        assertEquals( "+15550100", activity._js_interface.get_phone_number() );

        Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a6" );
        // The id is pinned as a literal, and asking for it also hands it to the page through
        // store_hardware_id.
        assertEquals( "044cad754a2f76fd48636eff8f164265", activity._js_interface.hardware_id() );
        assertEquals( "store_hardware_id('044cad754a2f76fd48636eff8f164265');", script() );
        // A different ANDROID_ID gives a different pinned id.
        Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c" );
        assertEquals( "ce28c97dcd8381b7d5a093ffd1deae38", activity._js_interface.hardware_id() );

        // Without phone-state permission the line number is null, and the id for the same a6
        // differs from the one above, so what telephony yields enters the id.
        shadowOf( telephony ).setReadPhoneStatePermission( false );
        activity = start();
        assertNull( activity._js_interface.get_phone_number() );
        Settings.Secure.putString( activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a6" );
        assertEquals( "f74dd50cfec0f8549406fee6191d2f8d", activity._js_interface.hardware_id() );
    }

    @Test
    public void page_shows_and_hides_the_keyboard_and_writes_the_log() {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
        // keyboard(true) and keyboard(false) show and hide the soft input through
        // InputMethodManager.
        activity._js_interface.keyboard( true );
        assertTrue( shadowOf( imm ).isSoftInputVisible() );
        activity._js_interface.keyboard( false );
        assertFalse( shadowOf( imm ).isSoftInputVisible() );

        activity._js_interface.log( "hello" );
        // Only the newest entry under the activity's tag is checked, since the tag may already
        // hold others; page messages carry a BROWSER: prefix.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag( FullscreenActivity.TAG );
        assertEquals( "BROWSER:hello", logs.get( logs.size() - 1 ).msg );
    }
}
