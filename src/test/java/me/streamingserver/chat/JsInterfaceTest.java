/*
 * Calls the JsInterface that the activity hands to its page and checks record storage, stored
 * resources and the launching of other apps. Storage calls answer at once, while loadAll and
 * resource transfers post their page script to the UI thread, which posted_script runs one task at
 * a time, so expected scripts are read in posting order. Transfers talk to a local HttpServer that
 * serve starts and stop_server ends after each test, and resource names that lead out of the
 * storage directory are refused.
 */
package me.streamingserver.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JsInterfaceTest extends ActivityTest {
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String request;

    @After
    public void stop_server() {
        // Tests that never call serve leave server null.
        if( server != null ) server.stop( 0 );
    }

    /** Serves one path on 127.0.0.1 with the given status and body, keeping what each request asked and sent. */
    private String serve( final int status, final byte[] body ) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/r", exchange -> {
            // Holds the raw query, a newline, then the body; ISO-8859-1 maps each byte to one
            // char, so multipart bytes come through unchanged.
            request = exchange.getRequestURI().getRawQuery() + "\n" + new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1 );
            exchange.sendResponseHeaders( status, body.length );
            try( OutputStream out = exchange.getResponseBody() ) {
                out.write( body );
            }
        } );
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/r";
    }

    private File stored( String name ) {
        return new File( activity.get_our_storage_dir(), name );
    }

    @Test
    public void save_overwrites_and_load_destroy_and_destroy_kind_follow_it() {
        JsInterface box = activity._js_interface;
        // save answers true both when creating a record and when overwriting the same kind and id.
        assertTrue( box.save( "note", "1", "{\"v\":1}" ) );
        assertTrue( box.save( "note", "1", "{\"v\":2}" ) );
        box.save( "note", "2", "{}" );
        box.save( "other", "1", "{}" );
        assertEquals( "{\"v\":2}", box.load( "note", "1" ) );
        // A missing id loads as null.
        assertNull( box.load( "note", "3" ) );
        assertTrue( box.destroy( "note", "2" ) );
        // Destroying again finds nothing and answers false.
        assertFalse( box.destroy( "note", "2" ) );
        box.save( "note", "3", "{}" );
        // destroy_kind answers how many records it removed: ids 1 and 3 remain after 2 was
        // destroyed, so 2, and the other kind is untouched.
        assertEquals( 2, box.destroy_kind( "note" ) );
        assertEquals( "{}", box.load( "other", "1" ) );
    }

    @Test
    public void failed_save_tells_the_page() {
        // The load touches the database first; its triplets table is then dropped directly through
        // SQLite so that the next save fails.
        activity._js_interface.load( "note", "1" );
        SQLiteDatabase.openDatabase( activity.getDatabasePath( "storage" ).getPath(), null, 0 ).execSQL( "DROP TABLE triplets" );
        assertFalse( activity._js_interface.save( "note", "1", "{}" ) );
        // A failed save answers false and tells the page the kind and id.
        assertEquals( "save_error('note', '1');", script() );
    }

    @Test
    public void load_all_sends_batches_and_an_empty_kind_once() throws Exception {
        JsInterface box = activity._js_interface;
        for( int i = 1; i <= 3; ++i ) box.save( "note", "" + i, "{\"v\":" + i + "}" );
        // With a batch size of 2, three records arrive as [1,2] and then [3], each in its own
        // posted script.
        box.loadAll( "note", 2, 0 );
        assertEquals( "load_all_result('note', [{\"v\":1},{\"v\":2}])", posted_script() );
        assertEquals( "load_all_result('note', [{\"v\":3}])", posted_script() );
        // An empty kind still posts one empty list.
        box.loadAll( "empty", 2, 0 );
        assertEquals( "load_all_result('empty', [])", posted_script() );

        // The kinds are loaded in the order given, each in its own result, and a final script
        // names them all with the token t7.
        box.loadAllMiltiplekind( new String[]{ "empty", "note" }, "t7", 5, 0 );
        assertEquals( "load_all_result('empty', [])", posted_script() );
        assertEquals( "load_all_result('note', [{\"v\":1},{\"v\":2},{\"v\":3}])", posted_script() );
        assertEquals( "multiple_objects_loaded([\"empty\",\"note\"], 't7')", posted_script() );
    }

    @Test
    public void base64_image_is_stored_under_its_sha256_and_destroyed_once() throws Exception {
        byte[] bytes = "not really a png".getBytes();
        // The data-URL prefix is stripped and the rest base64-decoded; the name is the SHA-256 hex
        // of the decoded bytes.
        String name = activity._js_interface.save_base64image_to_resource( "data:image/png;base64," + Base64.encodeToString( bytes, Base64.DEFAULT ), 22 );
        assertEquals( sha256( bytes ), name );
        assertArrayEquals( bytes, Files.readAllBytes( stored( name ).toPath() ) );
        assertTrue( activity._js_interface.have_resource( name ) );

        assertTrue( activity._js_interface.destroy_resource( name ) );
        assertFalse( activity._js_interface.have_resource( name ) );
        // A second destroy finds no file, answers false and reports delete_resource_error to the
        // page.
        assertFalse( activity._js_interface.destroy_resource( name ) );
        assertEquals( "delete_resource_error('" + name + "');", script() );
    }

    @Test
    public void resource_names_leading_out_of_storage_are_refused() throws Exception {
        // A file beside the storage directory is what "../x" would reach.
        File outside = new File( activity.get_our_storage_dir().getParentFile(), "x" );
        Files.write( outside.toPath(), new byte[]{ 1 } );
        JsInterface box = activity._js_interface;
        assertFalse( box.have_resource( "../x" ) );
        assertFalse( box.destroy_resource( "../x" ) );
        assertFalse( box.loadResource( "../x", "http://127.0.0.1:9/r", "{}" ) );
        assertFalse( box.sendResource( "../x", "http://127.0.0.1:9/r", "{}" ) );
        // All four calls refuse the name, and the outside file survives.
        assertTrue( outside.exists() );
    }

    @Test
    public void load_resource_gets_the_url_with_the_json_as_query_and_stores_the_body() throws Exception {
        String url = serve( 200, "payload".getBytes() );
        // loadResource answers true at once and reports the download later through a posted
        // script.
        assertTrue( activity._js_interface.loadResource( "res", url, "{\"id\":\"a b\",\"n\":2}" ) );
        assertEquals( "resource_received('res');", posted_script() );
        // The JSON's fields become the query, the space percent-encoded as %20 and the number as
        // text; nothing but the newline is checked after it.
        assertTrue( request.startsWith( "id=a%20b&n=2\n" ) );
        assertEquals( "payload", new String( Files.readAllBytes( stored( "res" ).toPath() ) ) );
    }

    @Test
    public void load_resource_failure_leaves_no_file() throws Exception {
        // A 404 answer reports resource_download_error and leaves no file under the name.
        String url = serve( 404, "missing".getBytes() );
        activity._js_interface.loadResource( "res", url, "{}" );
        assertEquals( "resource_download_error('res');", posted_script() );
        assertFalse( stored( "res" ).exists() );
    }

    @Test
    public void send_resource_posts_the_fields_and_the_file_as_multipart() throws Exception {
        Files.write( stored( "res" ).toPath(), "file-bytes".getBytes() );
        String url = serve( 200, new byte[0] );
        assertTrue( activity._js_interface.sendResource( "res", url, "{\"owner\":\"me\"}" ) );
        assertEquals( "resource_sent('res');", posted_script() );
        // (?s) lets .* cross the CRLFs: each JSON field is a form part, followed by the file as a
        // part named _resource with the resource name as its filename.
        assertTrue( request.matches( "(?s).*name=\"owner\".*\r\n\r\nme\r\n.*name=\"_resource\"; filename=\"res\".*\r\n\r\nfile-bytes\r\n.*" ) );
    }

    @Test
    public void send_resource_reports_a_server_error_and_refuses_a_missing_file() throws Exception {
        Files.write( stored( "res" ).toPath(), "file-bytes".getBytes() );
        String url = serve( 500, "broken".getBytes() );
        activity._js_interface.sendResource( "res", url, "{}" );
        // A 500 answer reports resource_send_error.
        assertEquals( "resource_send_error('res');", posted_script() );
        // A name with no stored file is refused with false.
        assertFalse( activity._js_interface.sendResource( "none", url, "{}" ) );
    }

    @Test
    public void other_apps_are_opened_with_their_intents() {
        JsInterface box = activity._js_interface;
        box.open_youtube( "abc" );
        // The video id becomes a vnd.youtube: URI.
        assertEquals( "vnd.youtube:abc", shadowOf( activity ).getNextStartedActivity().getDataString() );
        box.open_facebook_page( "http://127.0.0.1/page" );
        assertEquals( "http://127.0.0.1/page", shadowOf( activity ).getNextStartedActivity().getDataString() );
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf( activity.getPackageManager() ).installPackage( facebook );
        box.open_facebook_page( "http://127.0.0.1/page" );
        assertEquals( "fb://facewebmodal/f?href=http://127.0.0.1/page", shadowOf( activity ).getNextStartedActivity().getDataString() );
        box.open_browser_page( "http://127.0.0.1/b" );
        assertEquals( "http://127.0.0.1/b", shadowOf( activity ).getNextStartedActivity().getDataString() );

        // open_email answers true and starts ACTION_SEND with the recipient list, subject and text
        // as extras.
        assertTrue( box.open_email( "a@b.c", "subject", "body" ) );
        Intent email = shadowOf( activity ).getNextStartedActivity();
        assertEquals( Intent.ACTION_SEND, email.getAction() );
        assertArrayEquals( new String[]{ "a@b.c" }, email.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
        assertEquals( "subject", email.getStringExtra( Intent.EXTRA_SUBJECT ) );
        assertEquals( "body", email.getStringExtra( Intent.EXTRA_TEXT ) );
    }

    @Test
    public void open_email_without_a_client_says_so() {
        // checkActivities(true) makes a started intent fail unless an installed activity matches
        // it, so here no email client exists.
        shadowOf( activity.getApplication() ).checkActivities( true );
        assertFalse( activity._js_interface.open_email( "a@b.c", "subject", "body" ) );
        assertEquals( "There are no email clients installed.", ShadowToast.getTextOfLatestToast() );
    }
}
