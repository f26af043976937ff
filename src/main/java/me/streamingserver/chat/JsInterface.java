/*
 * Exposes methods to the page in the XWalk browser so script can open other apps, store JSON
 * records through MyDatabaseHelper, and manage binary resource files in the activity's storage
 * directory. Results come back in two ways: a direct return value, and, for asynchronous work, a
 * later call into page functions such as resource_received or resource_send_error, run with
 * evaluateJavascript on the UI thread. Each network transfer runs on a new thread, so its boolean
 * result only says the request was started. Camera and gallery requests are recorded in
 * intent_requests under the request code passed to startActivityForResult, so the result for that
 * code can be matched to its guid.
 */
package me.streamingserver.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class JsInterface {
    private FullscreenActivity _activity;
    /**
     * Pending image requests keyed by request code; they are registered while holding this map's
     * own lock.
     */
    public HashMap<Integer, IntentRequest> intent_requests = new HashMap<>();
    private MyDatabaseHelper _db;

    /**
     * One pending image request: its type, the output file for camera shots, and the guid the page
     * passed in.
     */
    public static class IntentRequest {
        public static final int IMAGE_FROM_CAMERA = 1;
        public static final int IMAGE_FROM_GALLERY = 2;
        /**
         * Next request code, a static counter starting at 0, so the first request gets code 0 and
         * the next gets 1. It is read and incremented only inside synchronized(intent_requests),
         * so two concurrent requests through one instance get different codes.
         */
        public static int __intent_id = 0;
        public int type = IMAGE_FROM_CAMERA;
        public File file = null;
        public String passed_guid = null;
    }

    public JsInterface( FullscreenActivity activity ) {
        _activity = activity;
        _db = new MyDatabaseHelper( activity );
    }

    @JavascriptInterface
    public boolean open_youtube( String id ) {
        try {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "vnd.youtube:" + id ) );
            _activity.startActivity( intent );
        } catch( ActivityNotFoundException ex ) {
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.youtube.com/watch?v=" + id ) );
            _activity.startActivity( intent );
        }

        return true;
    }

    @JavascriptInterface
    public boolean open_facebook_page( String url ) {
        PackageManager packageManager = _activity.getPackageManager();
        Uri uri;
        try {
            packageManager.getPackageInfo( "com.facebook.katana", 0 );
            uri = Uri.parse( "fb://facewebmodal/f?href=" + url );
        } catch( PackageManager.NameNotFoundException e ) {
            uri = Uri.parse( url );
        }
        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
        _activity.startActivity( intent );

        return true;
    }

    @JavascriptInterface
    public boolean open_browser_page( String url ) {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        _activity.startActivity( intent );

        return true;
    }

    @JavascriptInterface
    public boolean open_email( String email_address, String subject, String body ) {
        boolean success = true;

        // The message/rfc822 type limits handlers to apps that accept mail messages. The address
        // is passed as a one-element array because EXTRA_EMAIL takes a String array.
        final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
        emailIntent.setType( "message/rfc822" );
        emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{ email_address } );
        emailIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
        emailIntent.putExtra( Intent.EXTRA_TEXT, body );
        try {
            // When no mail handler exists, a toast is shown and false is returned so the page can
            // react.
            _activity.startActivity( emailIntent );
        } catch( android.content.ActivityNotFoundException ex ) {
            Toast.makeText( _activity, "There are no email clients installed.", Toast.LENGTH_SHORT ).show();
            success = false;
        }

        return success;
    }

    @JavascriptInterface
    public boolean save( String kind, String id, String json_string ) {
        return _db.save( kind, id, json_string );
    }

    @JavascriptInterface
    public String load( String kind, String id ) {
        return _db.load( kind, id );
    }

    @JavascriptInterface
    public void loadAllMiltiplekind( String[] kind_list, String ticket_id, int batch_size, int sleep_interval ) {
        _db.loadAllMiltiplekind( _activity.browser, kind_list, ticket_id, batch_size, sleep_interval );
    }

    @JavascriptInterface
    public boolean loadAll( String kind, int batch_size, int sleep_interval ) {
        return _db.loadAll( _activity.browser, kind, batch_size, sleep_interval );
    }

    @JavascriptInterface
    public boolean destroy( String kind, String id ) {
        return _db.destroy( kind, id );
    }

    @JavascriptInterface
    public int destroy_kind( String kind ) {
        return _db.destroy_kind( kind );
    }

    @JavascriptInterface
    public String save_base64image_to_resource( String encoded_image, int bytes_to_skip ) {
        String resource_name;
        File temp_file = null;
        BufferedOutputStream bos = null;
        try {
            ByteArrayInputStream input = new ByteArrayInputStream( encoded_image.getBytes() );
            input.skip( bytes_to_skip );
            InputStream is = new Base64InputStream( input, Base64.DEFAULT );

            // The temporary name is the current time in milliseconds with a .filepart suffix,
            // which cannot match a 64-hex-digit resource name.
            temp_file = new File( _activity.get_our_storage_dir(), String.valueOf( System.currentTimeMillis() ) + ".filepart" );
            bos = new BufferedOutputStream( new FileOutputStream( temp_file ) );

            byte[] buffer = new byte[0x8000];
            int len = 0;
            int total_size = 0;
            MessageDigest md = MessageDigest.getInstance( "SHA-256" );
            while( ( len = is.read( buffer ) ) != -1 ) {
                bos.write( buffer, 0, len );
                md.update( buffer, 0, len );
                total_size += len;
            }
            // the resource is named after the SHA-256 of its decoded content
            resource_name = String.format( "%064x", new BigInteger( 1, md.digest() ) );

            // The stream is flushed and closed before the rename so that every byte is on disk
            // under the temporary name.
            bos.flush();
            bos.close();
            is.close();

            File final_file = new File( _activity.get_our_storage_dir(), resource_name );
            // renameTo reports failure by returning false rather than by throwing; in that case
            // the temporary file is removed and null is returned.
            boolean success = temp_file.renameTo( final_file );
            if( !success ) {
                try {
                    temp_file.delete();
                } catch( Exception ex ) {
                    ex.printStackTrace();
                }
                log( "[error] unable to rename&replace " + temp_file.getAbsolutePath() + " to " + final_file.getAbsolutePath() );
                return null;
            }

            log( "[store success] resource_name=" + resource_name + " size=" + total_size );
            return resource_name;
        } catch( NoSuchAlgorithmException e ) {
            // Both failure paths fall through to the final return null.
            e.printStackTrace();
            log( "[error] unable to calculate SHA256 on this device ! highly unregular !" );
        } catch( IOException e ) {
            e.printStackTrace();
            log( "[error] IOError ! !" );
            // the partial file is closed and dropped
            try {
                if( bos != null ) bos.close();
            } catch( IOException ex ) {
                ex.printStackTrace();
            }
            if( temp_file != null ) temp_file.delete();
        }
        return null;
    }

    @JavascriptInterface
    public void update_thumbnail_settings( int max_width, int max_height, int quality ) {
        _activity.max_thumbnail_width = max_width;
        _activity.max_thumbnail_height = max_height;
        _activity.thumbnail_quality = quality;
    }

    /**
     * Returns true only when file resolves to a path strictly below base. Canonical paths resolve
     * ".." and symbolic links. The separator is appended so that a base of /a/res does not accept
     * /a/resX/f. A name of "." resolves to the base itself and is rejected, and "../x" resolves
     * outside and is also rejected. Any IOException counts as outside.
     */
    private static boolean is_inside( File base, File file ) {
        try {
            String base_path = base.getCanonicalPath();
            String file_path = file.getCanonicalPath();
            String prefix = base_path.endsWith( File.separator ) ? base_path : base_path + File.separator;
            return file_path.startsWith( prefix );
        } catch( IOException e ) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public boolean have_resource( String resource_name ) {
        // Checks existence only; a name that resolves outside the storage directory reports false.
        File file = new File( _activity.get_our_storage_dir(), resource_name );
        if( !is_inside( new File( _activity.get_our_storage_dir(), "." ), file ) ) return false;

        return file.exists();
    }

    @JavascriptInterface
    public boolean destroy_resource( String resource_name ) {
        {
            // A file of the same name in the cache directory is removed if present; this step does
            // not affect the result.
            File thumbnail_file = new File( _activity.get_cache_dir(), resource_name );
            if( is_inside( new File( _activity.get_cache_dir(), "." ), thumbnail_file ) && thumbnail_file.exists() ) thumbnail_file.delete();
        }

        File file = new File( _activity.get_our_storage_dir(), resource_name );
        final boolean success;
        // Success needs all three: a name inside the storage directory, an existing file and a
        // delete that succeeds. Otherwise the page is told through delete_resource_error as well
        // as through the false return.
        if( is_inside( new File( _activity.get_our_storage_dir(), "." ), file ) && file.exists() && file.delete() ) {
            success = true;
        } else {
            _activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    _activity.browser.evaluateJavascript( "delete_resource_error('" + resource_name + "');", null );
                }
            } );
            success = false;
        }

        return success;
    }

    @JavascriptInterface
    public boolean loadResource( final String name, final String server_http_url, String json ) {
        // open a file for writing
        try {
            final File file = new File( _activity.get_our_storage_dir(), name );
            if( !is_inside( new File( _activity.get_our_storage_dir(), "." ), file ) ) {
                FullscreenActivity.logw( "invalid resource name " + name );
                return false;
            }

            // A new client is made for each call, and its connection manager is shut down in the
            // thread's finally block.
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            Uri.Builder builder = Uri.parse( server_http_url ).buildUpon();

            JSONObject params = new JSONObject( json );
            Iterator<String> iter = params.keys();
            while( iter.hasNext() ) {
                String key = iter.next();
                try {
                    builder.appendQueryParameter( key, params.get( key ).toString() );
                } catch( JSONException e ) {
                    e.printStackTrace();
                    return false;
                }
            }

            final HttpGet httpGet = new HttpGet( builder.build().toString() );

            Thread t = new Thread( new Runnable() {
                public void run() {
                    BufferedOutputStream bos = null;
                    try {
                        // GETs the file from the web service
                        // read response code
                        HttpResponse httpResponse = httpClient.execute( httpGet );
                        // Only status 200 counts. Any other status skips the body and reaches the
                        // error callback below.
                        if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                            HttpEntity httpEntity = httpResponse.getEntity();

                            // The whole body is read into memory before the file is touched.
                            byte[] data = EntityUtils.toByteArray( httpEntity );

                            // the file is opened only now, so a failed download leaves a stored copy as it was
                            bos = new BufferedOutputStream( new FileOutputStream( file ) );
                            bos.write( data );
                            try {
                                bos.flush();
                            } catch( IOException e ) {
                                e.printStackTrace();
                            }
                            bos.close();

                            // tell JS that our download has succeeded
                            _activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    _activity.browser.evaluateJavascript( "resource_received('" + name + "');", null );
                                }
                            } );

                            // Returning here still runs the finally block but skips the failure
                            // path below.
                            return;
                        }
                    } catch( FileNotFoundException e ) {
                        // Error: Failed to open file for writing
                        e.printStackTrace();
                    } catch( ClientProtocolException e ) {
                        e.printStackTrace();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    // failure - close and delete a partly written file
                    if( bos != null ) {
                        try {
                            bos.close();
                        } catch( IOException e ) {
                            e.printStackTrace();
                        }
                        file.delete();
                    }
                    _activity.runOnUiThread( new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     _activity.browser.evaluateJavascript( "resource_download_error('" + name + "');", null );
                                                 }
                                             }
                    );
                }
            } );
            t.start();

            return true;
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        return false;
    }


    @JavascriptInterface
    public boolean sendResource( final String name, String server_http_url, String json ) {
        try {
            final File file = new File( _activity.get_our_storage_dir(), name );
            if( !is_inside( new File( _activity.get_our_storage_dir(), "." ), file ) ) {
                FullscreenActivity.logw( "invalid resource name " + name );
                return false;
            }
            if( !file.exists() ) {
                FullscreenActivity.logw( "file does not exists " + file.toString() );
                return false;
            }

            final HttpClient client = new DefaultHttpClient();
            final HttpPost post = new HttpPost( server_http_url );

            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();

            entityBuilder.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );

            JSONObject params = new JSONObject( json );
            Iterator<String> iter = params.keys();
            while( iter.hasNext() ) {
                String key = iter.next();
                try {
                    entityBuilder.addTextBody( key, params.get( key ).toString() );
                } catch( JSONException e ) {
                    e.printStackTrace();
                    return false;
                }
            }

            entityBuilder.addBinaryBody( "_resource", file );

            HttpEntity entity = entityBuilder.build();
            post.setEntity( entity );

            Thread t = new Thread( new Runnable() {
                public void run() {
                    try {
                        // POSTs the file to the web service
                        // read response code
                        HttpResponse response = client.execute( post );


                        // see if upload was success
                        boolean success = true;
                        int status_code = response.getStatusLine().getStatusCode();
                        // Any 2xx code counts as success here, for example 201 or 204, unlike the
                        // download path, which accepts only 200. For other codes the response body
                        // is read and logged before the error callback.
                        if( status_code < 200 || status_code >= 300 ) {
                            success = false;

                            HttpEntity response_entity = response.getEntity();
                            String entity_string = EntityUtils.toString( response_entity );
                            FullscreenActivity.logw( "POST UPLOAD FAILURE: " + entity_string );
                        }

                        if( success ) {
                            // tell JS that our upload has succeeded
                            _activity.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    _activity.browser.evaluateJavascript( "resource_sent('" + name + "');", null );
                                }
                            } );
                            return;
                        }
                    } catch( ClientProtocolException e ) {
                        e.printStackTrace();
                    } catch( IOException e ) {
                        e.printStackTrace();
                    } finally {
                        client.getConnectionManager().shutdown();
                    }

                    // failure
                    _activity.runOnUiThread( new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     _activity.browser.evaluateJavascript( "resource_send_error('" + name + "');", null );
                                                 }
                                             }
                    );
                }
            } );
            t.start();

            return true;
        } catch( JSONException e ) {
            e.printStackTrace();
        }

        return false;
    }

    @JavascriptInterface
    public String get_phone_number() {
        // Returns a value held by the activity; nothing is looked up here.
        return _activity.device_telephone_number;
    }

    @JavascriptInterface
    public void request_camera_image( String guid ) {
        Intent cameraIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );

        // set properties, we want to retrieve the picture from the JS side
        IntentRequest request = new IntentRequest();
        request.file = new File( _activity.get_cache_dir(), guid + ".jpg" );
        if( !is_inside( new File( _activity.get_cache_dir(), "." ), request.file ) ) {
            FullscreenActivity.logw( "invalid camera guid " + guid );
            return;
        }
        request.passed_guid = guid;
        request.type = IntentRequest.IMAGE_FROM_CAMERA;

        // register this request
        int our_id;
        // Reading the counter, incrementing it and registering the request happen under one lock,
        // so each request gets a distinct code.
        synchronized( intent_requests ) {
            our_id = IntentRequest.__intent_id;
            ++IntentRequest.__intent_id;
            intent_requests.put( our_id, request );
        }
        FullscreenActivity.logw( "Register camera intent " + our_id + " guid=" + guid );
        // EXTRA_OUTPUT asks the camera app to write the full image to that file; the request code
        // ties the result back to this entry.
        cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( request.file ) );
        _activity.startActivityForResult( cameraIntent, our_id );
    }

    @JavascriptInterface
    public void request_gallery_image( String guid ) {
        Intent intent = new Intent();
        intent.setType( "image/*" );
        intent.setAction( Intent.ACTION_GET_CONTENT );

        // set properties, we want to retrieve the picture from the JS side
        IntentRequest request = new IntentRequest();
        request.passed_guid = guid;
        request.type = IntentRequest.IMAGE_FROM_GALLERY;

        // register this request
        int our_id;
        synchronized( intent_requests ) {
            our_id = IntentRequest.__intent_id;
            ++IntentRequest.__intent_id;
            intent_requests.put( our_id, request );
        }
        FullscreenActivity.logw( "Register gallery intent " + our_id + " guid=" + guid );
        _activity.startActivityForResult( Intent.createChooser( intent, "Select Picture" ), our_id );
    }

    @JavascriptInterface
    public void disable_autorotation() {
        _activity.disable_autorotation();
    }

    @JavascriptInterface
    public void enable_autorotation() {
        _activity.enable_autorotation();
    }

    @JavascriptInterface
    public void keyboard( boolean should_show ) {
        InputMethodManager imm = (InputMethodManager)_activity.getSystemService( Context.INPUT_METHOD_SERVICE );
        // Showing targets the browser view directly, while hiding needs the view's window token.
        if( should_show ) {
            imm.showSoftInput(_activity.browser, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow( _activity.browser.getWindowToken(), 0 );
        }
    }

    @JavascriptInterface
    public String hardware_id() { // unique ID for this device
        Context context = _activity.getApplicationContext();

        TelephonyManager tm = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );

        final String androidID = android.provider.Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
        String deviceID = null;
        try {
            deviceID = tm.getDeviceId();
        } catch( SecurityException e ) {
            // the phone permission is not granted: the id is made without the device id
            e.printStackTrace();
        }

        // "9774d56d682e549c" is an ANDROID_ID shared by many devices, so it is ignored
        final String finalandroidID = "9774d56d682e549c".equals( androidID ) || androidID == null ? "" : androidID;
        final String finaldeviceID = deviceID == null ? "" : deviceID;

        final String uuid = FullscreenActivity.md5( finalandroidID + finaldeviceID );
        FullscreenActivity.log( "[HID] androidid=" + finalandroidID + " deviceid=" + finaldeviceID + " simid=/ uuid=" + uuid );

        _activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                _activity.browser.evaluateJavascript( "store_hardware_id('" + uuid + "');", null );
            }
        } );

        return uuid;
    }

    @JavascriptInterface
    public void log( final String txt ) {
        FullscreenActivity.logw( "BROWSER:" + txt );
    }
}
