/*
 * Hosts a full-screen Crosswalk web view that runs a bundled HTML/JavaScript app and connects it
 * to device features. On create it reads the line-1 phone number, exposes a JavaScript interface
 * as "_box", sets up a resource client and a keyboard notifier, and registers a receiver that
 * forwards push data into the page. It then copies the bundled web app from assets into private
 * storage and loads either that copy or an http URL read from a file. Camera and gallery results
 * come back through onActivityResult, which matches them by request code against the interface's
 * pending requests. Each image is stored under its SHA-256 content name and reported to the page
 * through image_captured(guid, info-or-null).
 */
package me.streamingserver.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class FullscreenActivity extends Activity  {
	
	public static final String TAG = "CHAT";
	
	/**
	 * The single web view. Every result sent back to the page goes through evaluateJavascript on
	 * this view.
	 */
	public XWalkView browser;
	public int max_thumbnail_width = 500;
	public int max_thumbnail_height = 500;
	public int thumbnail_quality = 90;
	/**
	 * Stays null until get_phone_number runs. It also stays null when reading the number throws a
	 * SecurityException.
	 */
	public String device_telephone_number = null;
	public StoredFileServing _file_serving = null;
	public KeyboardNotification _keyboard_notification = null;
	/**
	 * Its intent_requests map, keyed by activity request code, is how onActivityResult finds which
	 * page request a result belongs to.
	 */
	public JsInterface _js_interface = null;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver _push_notification_broadcast_receiver;
	
	/**
	 * Instance field, so the asset copy runs at most once per activity object; a recreated
	 * activity copies the files again.
	 */
	private boolean _default_version_prepared = false;
	private String _start_url = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen);
		 
		// Runs before the bridge is created, so the number is already known by the time the page
		// can call into the activity.
		get_phone_number();
		browser = findViewById(R.id.browser);
		// A global Crosswalk preference that turns on remote debugging for every XWalkView in the
		// process.
		XWalkPreferences.setValue("remote-debugging", true);

		_js_interface = new JsInterface(this);
		// The page reaches the JsInterface object as the global "_box".
		browser.addJavascriptInterface(_js_interface, "_box");
		// The true argument also clears disk-cached resources, so the page is served the files
		// that were just copied rather than older cached ones.
		browser.clearCache(true);
		browser.setPadding(0, 0, 0, 0);
		
		_file_serving = new StoredFileServing(browser, this);
		// Resource requests from the page go through StoredFileServing, which is built with both
		// the view and this activity.
		browser.setResourceClient(_file_serving);
		_keyboard_notification = new KeyboardNotification(this, browser);
		_push_notification_broadcast_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive (Context context, Intent intent) {
				// JSONObject.quote turns the extra into a quoted, escaped JavaScript string
				// literal, so the payload arrives as one string argument.
				browser.evaluateJavascript("push_notification_received(" + JSONObject.quote(intent.getStringExtra("data")) + ");", null);
			}
		};
		// Only broadcasts carrying the C2DMReceiver.PUSH_NOTIFICATION action reach the receiver.
		// The registration lives until onDestroy.
		registerReceiver(_push_notification_broadcast_receiver, new IntentFilter(C2DMReceiver.PUSH_NOTIFICATION));
		
		// Must come before get_Start_url, because the fallback URL it returns is set here.
		prepare_default_version();
		String url = get_Start_url();
		log("START URL: " + url);
		// A null second argument means the view loads from the URL itself rather than from
		// supplied content.
		browser.load(url, null);
	}
	
 
	/**
	 * Streams one asset into out_file in 32 KB chunks; FileOutputStream replaces any earlier
	 * content. Errors are only logged. If the asset is missing, open throws before the output
	 * exists, and the log line then reports s=0, since length() is 0 for a file that does not
	 * exist.
	 */
	private void _static_copy_single_file(AssetManager assetManager, File out_file, String assets_name) {
		InputStream in = null;
		OutputStream out = null; 
		try {
		    in = assetManager.open(assets_name);
		    out = new FileOutputStream(out_file.getAbsolutePath());
		 
		    byte[] buffer = new byte[32768];
		    int read;
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
		}
		catch(IOException e) {
		    e.printStackTrace();
		}
		finally {
		    // Each stream is closed in its own try, so a failure closing the input still lets the
		    // output close.
		    if (in != null) {
		        try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		    }
		    if (out != null) {
		        try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
		log("copied " + out_file.getPath() + " s=" + out_file.length());
	}
	
	/**
	 * FileOutputStream does not create parent directories, so every target directory is made
	 * before any copy. mkdirs on "js/vendor/jquery" also creates "js" and "js/vendor". The file
	 * list is fixed: an asset not named here is not copied. Each target mirrors its asset path,
	 * for example assets "code/js/code.js" becomes out_root/js/code.js.
	 */
	private void _static_copy_from_assets(AssetManager assetManager, File out_root, String assets_root) {
	    out_root.mkdirs();
	    (new File(out_root, "images")).mkdirs();
	    (new File(out_root, "js/vendor/jquery")).mkdirs();
	    (new File(out_root, "css")).mkdirs();
	    (new File(out_root, "js/vendor/knockout")).mkdirs();
	        
        _static_copy_single_file(assetManager, new File(out_root, "index.html"), assets_root + "/" + "index.html"); 
        _static_copy_single_file(assetManager, new File(out_root, "js/code.js"), assets_root + "/" + "js/code.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/communication.js"), assets_root + "/" + "js/communication.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/communicationUtils.js"), assets_root + "/" + "js/communicationUtils.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/models.js"), assets_root + "/" + "js/models.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/platform.js"), assets_root + "/" + "js/platform.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/platform_utils.js"), assets_root + "/" + "js/platform_utils.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/utils.js"), assets_root + "/" + "js/utils.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/chance.js"), assets_root + "/" + "js/vendor/chance.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/moment.js"), assets_root + "/" + "js/vendor/moment.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/notify.min.js"), assets_root + "/" + "js/vendor/notify.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/uri.js"), assets_root + "/" + "js/vendor/uri.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/velocity.min.js"), assets_root + "/" + "js/vendor/velocity.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/jquery-ui.min.js"), assets_root + "/" + "js/vendor/jquery/jquery-ui.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/jquery.mobile.custom.min.js"), assets_root + "/" + "js/vendor/jquery/jquery.mobile.custom.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/jquery.touchSwipe.min.js"), assets_root + "/" + "js/vendor/jquery/jquery.touchSwipe.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/jquery.ui.touch-punch.min.js"), assets_root + "/" + "js/vendor/jquery/jquery.ui.touch-punch.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/jquery_2.1.4.js"), assets_root + "/" + "js/vendor/jquery/jquery_2.1.4.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/jquery/panzoom.js"), assets_root + "/" + "js/vendor/jquery/panzoom.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/knockout/knockout.validation.min.js"), assets_root + "/" + "js/vendor/knockout/knockout.validation.min.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/knockout/knockout_3.3.0.js"), assets_root + "/" + "js/vendor/knockout/knockout_3.3.0.js");
        _static_copy_single_file(assetManager, new File(out_root, "js/vendor/knockout/pager.js"), assets_root + "/" + "js/vendor/knockout/pager.js");
        _static_copy_single_file(assetManager, new File(out_root, "images/arow_icon.png"), assets_root + "/" + "images/arow_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/arow_icon_gray.png"), assets_root + "/" + "images/arow_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/arow_icon_white_shadows.png"), assets_root + "/" + "images/arow_icon_white_shadows.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/bcg.jpg"), assets_root + "/" + "images/bcg.jpg");
        _static_copy_single_file(assetManager, new File(out_root, "images/blue_dot_icon.png"), assets_root + "/" + "images/blue_dot_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/cam_icon.png"), assets_root + "/" + "images/cam_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/cancel_icon.png"), assets_root + "/" + "images/cancel_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/cancel_icon_2.png"), assets_root + "/" + "images/cancel_icon_2.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/chemist_icon_gray.png"), assets_root + "/" + "images/chemist_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/connection.png"), assets_root + "/" + "images/connection.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/default_profile_img.png"), assets_root + "/" + "images/default_profile_img.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/delete_icon.png"), assets_root + "/" + "images/delete_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/doctor_icon_gray.png"), assets_root + "/" + "images/doctor_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/done_icon.png"), assets_root + "/" + "images/done_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/done_icon_blue.png"), assets_root + "/" + "images/done_icon_blue.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/done_icon_gray.png"), assets_root + "/" + "images/done_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/dotted_circle_icon.png"), assets_root + "/" + "images/dotted_circle_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/edit_icon.png"), assets_root + "/" + "images/edit_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/edit_icon_gray.png"), assets_root + "/" + "images/edit_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/empty_circle.png"), assets_root + "/" + "images/empty_circle.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/forum_icon.png"), assets_root + "/" + "images/forum_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/forum_icon_gray.png"), assets_root + "/" + "images/forum_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/galery_icon.png"), assets_root + "/" + "images/galery_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/galery_icon_white.png"), assets_root + "/" + "images/galery_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/go_back_icon.png"), assets_root + "/" + "images/go_back_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/go_back_icon_gray.png"), assets_root + "/" + "images/go_back_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/graduates_icon.png"), assets_root + "/" + "images/graduates_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/graduates_icon_white.png"), assets_root + "/" + "images/graduates_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/green_dot_icon.png"), assets_root + "/" + "images/green_dot_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/help_icon.png"), assets_root + "/" + "images/help_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/home_mesasage_icon_gray.png"), assets_root + "/" + "images/home_mesasage_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/home_mesasage_icon_white.png"), assets_root + "/" + "images/home_mesasage_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/hq_icon.png"), assets_root + "/" + "images/hq_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/images_icon_gray.png"), assets_root + "/" + "images/images_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/lawyer_icon_gray.png"), assets_root + "/" + "images/lawyer_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/lecture_icon.png"), assets_root + "/" + "images/lecture_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/lecture_icon_2_gray.png"), assets_root + "/" + "images/lecture_icon_2_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/left_side_icon_gray.png"), assets_root + "/" + "images/left_side_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/left_side_icon_gray_hover.png"), assets_root + "/" + "images/left_side_icon_gray_hover.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/level_icon.png"), assets_root + "/" + "images/level_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/level_icon_white.png"), assets_root + "/" + "images/level_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/link_icon.png"), assets_root + "/" + "images/link_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/link_icon_2.png"), assets_root + "/" + "images/link_icon_2.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/link_icon_gray.png"), assets_root + "/" + "images/link_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/logo.png"), assets_root + "/" + "images/logo.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/lq_icon.png"), assets_root + "/" + "images/lq_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/master_arow_icon.png"), assets_root + "/" + "images/master_arow_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/master_cancel_icon.png"), assets_root + "/" + "images/master_cancel_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/master_done_icon.png"), assets_root + "/" + "images/master_done_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/master_replay_img.jpg"), assets_root + "/" + "images/master_replay_img.jpg");
        _static_copy_single_file(assetManager, new File(out_root, "images/master_undo_icon.png"), assets_root + "/" + "images/master_undo_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/measurement.png"), assets_root + "/" + "images/measurement.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/message_icon_2.png"), assets_root + "/" + "images/message_icon_2.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/minus_icon.png"), assets_root + "/" + "images/minus_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/mq_icon.png"), assets_root + "/" + "images/mq_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/new_msg_2.png"), assets_root + "/" + "images/new_msg_2.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/no_images.png"), assets_root + "/" + "images/no_images.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/ok_icon.png"), assets_root + "/" + "images/ok_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/pan_zoom_icon.png"), assets_root + "/" + "images/pan_zoom_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/phibrows.png"), assets_root + "/" + "images/phibrows.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/play_icon.png"), assets_root + "/" + "images/play_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/plus_icon.png"), assets_root + "/" + "images/plus_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/profile_icon.png"), assets_root + "/" + "images/profile_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/profile_icon_2.png"), assets_root + "/" + "images/profile_icon_2.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/profile_message_icon_gray.png"), assets_root + "/" + "images/profile_message_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/profile_message_icon_white.png"), assets_root + "/" + "images/profile_message_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/quick_answer_img.png"), assets_root + "/" + "images/quick_answer_img.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/rainbow.png"), assets_root + "/" + "images/rainbow.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/red_dot_icon.png"), assets_root + "/" + "images/red_dot_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/right_side_icon_gray.png"), assets_root + "/" + "images/right_side_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/right_side_icon_gray_hover.png"), assets_root + "/" + "images/right_side_icon_gray_hover.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/send_icon.png"), assets_root + "/" + "images/send_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/send_icon_gray.png"), assets_root + "/" + "images/send_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/shop_icon.png"), assets_root + "/" + "images/shop_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/sound_icon.png"), assets_root + "/" + "images/sound_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/student_profile_conversation_icon.png"), assets_root + "/" + "images/student_profile_conversation_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/switch_icon.png"), assets_root + "/" + "images/switch_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/switch_icon_white.png"), assets_root + "/" + "images/switch_icon_white.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/time_icon.png"), assets_root + "/" + "images/time_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/txt_icon.png"), assets_root + "/" + "images/txt_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/video_icon_gray.png"), assets_root + "/" + "images/video_icon_gray.png");
        _static_copy_single_file(assetManager, new File(out_root, "images/what_icon.png"), assets_root + "/" + "images/what_icon.png");
        _static_copy_single_file(assetManager, new File(out_root, "css/style.css"), assets_root + "/" + "css/style.css");
        _static_copy_single_file(assetManager, new File(out_root, "css/style.less"), assets_root + "/" + "css/style.less");
        _static_copy_single_file(assetManager, new File(out_root, "css/style_320x480.css"), assets_root + "/" + "css/style_320x480.css");
        _static_copy_single_file(assetManager, new File(out_root, "css/style_320x480.less"), assets_root + "/" + "css/style_320x480.less");
        _static_copy_single_file(assetManager, new File(out_root, "css/style_320x568.css"), assets_root + "/" + "css/style_320x568.css");
        _static_copy_single_file(assetManager, new File(out_root, "css/style_320x568.less"), assets_root + "/" + "css/style_320x568.less");
	}
	
	/**
	 * Copies the "code" asset tree into filesDir/Ver1 on the calling thread and logs how long it
	 * took. The copy overwrites files left from an earlier run.
	 */
	private void prepare_default_version() {
		if (!_default_version_prepared) {
			File out_root = new File(getFilesDir(),"Ver1"); 
			// The URL is set before the copy, so it is valid even if the copy fails partway.
			_start_url = "file://" + new File(out_root, "index.html").getAbsolutePath();
			long start = System.currentTimeMillis();
			AssetManager assetManager = getAssets();
			try {
				// Exceptions are swallowed here, so the flag below is set even after a failed copy
				// and no retry happens on this instance.
				_static_copy_from_assets(assetManager, out_root, "code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			long diff = System.currentTimeMillis() - start;
			log("copy operation took " + diff);
			_default_version_prepared = true;
		} 
	}
	
	private String get_Start_url() {
		// read from the app's own files, which no other app can write, as the page it names gets the bridge
		File url_parameter = new File(getFilesDir(), "wh/url.txt");
		BufferedReader br;
		String s;
		try {
			br = new BufferedReader(new FileReader(url_parameter));
			try {
		       s = br.readLine();
		       if (s != null && s.startsWith("http://")) 
		    	   return s;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached after a read error or a rejected line. The reader has already been closed in
			// the finally block.
			return _start_url;
		} catch (FileNotFoundException e) {
			return _start_url;
		}	
	}
  
	/**
	 * Asks the TelephonyManager once. Later calls do nothing while a number is held, but a null
	 * result leaves the field null, so the next call asks again.
	 */
	private void get_phone_number() {
		if (null == device_telephone_number) {
			TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			try {
				device_telephone_number = tMgr.getLine1Number();
			} catch (SecurityException e) {
				// the phone permission is not granted: the number stays unknown
				e.printStackTrace();
			}
		}
	}
		
	@Override
	protected void onDestroy () {
		// Pairs with registerReceiver in onCreate so the receiver, which holds the browser, is not
		// left registered after the activity ends.
		unregisterReceiver(_push_notification_broadcast_receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	
	/**
	 * Keeps only the part after the first slash: "image/jpeg" gives "jpeg" and "image/svg+xml"
	 * gives "svg+xml". A string with no slash comes back unchanged, and null becomes "?".
	 */
	private String clean_mime(String mime) {
		if (mime == null) {
			mime = "?";
		} else if (mime.contains("/")) {
			mime = mime.substring(mime.indexOf("/")+1);
		}
		return mime;
	}
	
	
	/**
	 * Reads the EXIF orientation and pixel size, copies the file into the storage dir while
	 * hashing it, then renames the copy to the hex digest. The page gets image_captured(guid,
	 * json) on success and image_captured(guid, null) on every failure. Returns true only on
	 * success. Identical bytes give the same name, so picking the same image twice maps to one
	 * stored file.
	 */
	private boolean process_captured_image(File image, String passed_guid, boolean should_delete_original) {
		
		try {
			ExifInterface exif = new ExifInterface(image.getAbsolutePath());
			String _orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = 0;
			try {
				// A missing tag gives a null string, and parseInt(null) throws
				// NumberFormatException. orientation then stays 0, which later maps to rotation 0.
				orientation = Integer.parseInt(_orientation);
			} catch (NumberFormatException nfe) {
				logw("[ERROR] ExifInterface orientation is not a number");
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // With inJustDecodeBounds only outWidth, outHeight and outMimeType are filled, and no
		    // pixels are allocated. If the file cannot be decoded, the width and height are
		    // reported as -1.
		    options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getAbsolutePath(), options);
			
			// copy to a temp file and hash the content in the same pass
			String resource_name = passed_guid; 
			// The copy is written under the guid plus ".filepart", so a partly written file never
			// carries a final content-hash name.
			File temp_file = new File(get_our_storage_dir(), passed_guid+".filepart");
			FileInputStream fis = new FileInputStream(image);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(temp_file));
			int len;
			int total_size = 0;
			byte[] buffer = new byte[32768];
			try {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				while((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					md.update(buffer, 0, len);
					total_size += len;
				} 
				
				// The BigInteger signum of 1 reads the digest as unsigned, and %064x pads it to 64
				// hex digits. A digest whose first byte is 0x0a therefore still starts with "0a"
				// and is not shortened.
				resource_name = String.format("%064x", new java.math.BigInteger(1, md.digest()));
			} 
			catch (NoSuchAlgorithmException  e) {	
				e.printStackTrace();
				logw("[error] unable to calculate SHA256 on this device ! highly unregular !");
				while((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
					total_size += len;
				} 
			}
			catch (IOException e) {
				fis.close();
				try {
					bos.close();
				} finally {
					temp_file.delete();
				}
				throw e;
			}
			// Flush and close before the rename, so the final name only ever points at a complete
			// file.
			bos.flush();
			bos.close();
			fis.close();
			
			File final_file = new File(get_our_storage_dir(), resource_name);
			// renameTo reports failure by returning false rather than throwing, so the page must
			// be told here.
			if (!temp_file.renameTo(final_file)) {
				try {
					temp_file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				logw("[error] unable to rename&replace "+temp_file.getAbsolutePath()
						+" to "+final_file.getAbsolutePath());
				browser.evaluateJavascript("image_captured('"+passed_guid+"', null);", null);
				return false;
			}
		 
			// Only camera captures ask for deletion. A failed delete is only logged, and the image
			// is still reported as captured.
			if ((should_delete_original)&&(!image.delete()))  {
				logw("[ERROR] cannot delete temp image file: "+image.getAbsolutePath());
			}
			
			JSONObject new_image = new JSONObject();
			new_image.put("resource_name", resource_name);
			// Width and height are the stored file's dimensions before any EXIF rotation; the page
			// gets the turn separately as "rotation".
			new_image.put("w", options.outWidth);
			new_image.put("h", options.outHeight);
			new_image.put("format", options.outMimeType);
			new_image.put("sizeInBytes", total_size);
			// Only the four plain EXIF codes map to an angle. Flip, transpose, transverse and
			// unknown values, including the 0 left by a parse failure, all give 0.
			if (orientation == ExifInterface.ORIENTATION_NORMAL) {
				new_image.put("rotation", 0);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
				new_image.put("rotation", 90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 ) {
				new_image.put("rotation", 180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 ) {
				new_image.put("rotation", 270);
			} else {
				new_image.put("rotation", 0);
			}
			
			browser.evaluateJavascript("image_captured('"+passed_guid+"', "+new_image.toString()+");", null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			logw("[ERROR] ExifInterface error on "+image.getAbsolutePath());
			browser.evaluateJavascript("image_captured('"+passed_guid+"', null);", null);
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			logw("[ERROR] packing json error");
			browser.evaluateJavascript("image_captured('"+passed_guid+"', null);", null);
			return false;
		}
	}
	
	/**
	 * Each branch ends with exactly one image_captured call for the request's guid. The outer
	 * catch makes sure that even unexpected exceptions, such as a null data intent, still report
	 * null once the request is known.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		JsInterface.IntentRequest request = null;
		try {
			super.onActivityResult(requestCode, resultCode, data); 
			// A request code that is not in the map gives null. That result is only logged, and
			// the page is not called because no guid is known.
			request = _js_interface.intent_requests.get(requestCode);
			if (request == null) {
				logw("UNKNOWN IMAGE REQUEST "+request);
			} else if (request.type == JsInterface.IntentRequest.IMAGE_FROM_CAMERA) {
				// camera capture
				if (resultCode != RESULT_OK) {
					browser.evaluateJavascript("image_captured('"+request.passed_guid+"', null);", null);
				} else if (!request.file.exists()) {
					logw("[ERROR] camera file not saved "+request.file.getAbsolutePath());
					browser.evaluateJavascript("image_captured('"+request.passed_guid+"', null);", null);
				} else {
					process_captured_image(request.file, request.passed_guid, true);
				}
			} else if (request.type == JsInterface.IntentRequest.IMAGE_FROM_GALLERY) {
				// gallery pick
				if (resultCode != RESULT_OK) { 
					browser.evaluateJavascript("image_captured('"+request.passed_guid+"', null);", null);
				} else { 
					// Throws NullPointerException if the result has no data intent. The outer
					// catch then reports null.
					Uri selectedImage = data.getData();
		            log("Galery selectedImage="+selectedImage.toString());
		            // The MediaStore DATA column holds a filesystem path. A URI with no matching
		            // row leaves imagePath null, which leads to the toast branch.
		            String[] filePathColumn = { MediaStore.Images.Media.DATA };
		            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		            // When the URI yields no row, the path stays null instead of the cursor being
		            // read at an invalid position.
		            boolean has_row = cursor.moveToFirst();
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            String imagePath = has_row ? cursor.getString(columnIndex) : null;
		            cursor.close();
		            log("Galery imagePath="+imagePath);
		            if(imagePath!=null) {
		            	// false keeps the user's gallery file; only the stored copy is kept by
		            	// this app.
		            	process_captured_image(new File(imagePath), request.passed_guid, false);
		            } else {
		            	Toast.makeText(getApplicationContext(), "Please choose image from gallery", Toast.LENGTH_SHORT).show();
		            	browser.evaluateJavascript("image_captured('"+request.passed_guid+"', null);", null);
		            }
				}
			} 
		} catch (Exception  e) {
			logw("ERROR IMPORTING IMAGE");
			e.printStackTrace();
			if (request != null) {
				browser.evaluateJavascript("image_captured('"+request.passed_guid+"', null);", null);
			}
		}
	}
	
	/**
	 * Uses the app-specific external files dir while external storage is mounted, otherwise
	 * internal storage. Both the temp and the final image files are created here.
	 */
	public File get_our_storage_dir() {
		File ret;
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
			ret =  getExternalFilesDir(null);
		} else {
			ret =  getFilesDir();
		}
		// Makes sure the directory exists before callers create files in it.
		ret.mkdirs();
		return ret;
	}
	
	/**
	 * Builds Android/data/<package>/cache under the external storage root by joining strings when
	 * storage is mounted. Otherwise it uses the internal cache dir.
	 */
	public File get_cache_dir() {
		File ret;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ret =  new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+
					getPackageName()+"/cache/");
		} else {
			ret =  getCacheDir();
		}
		ret.mkdirs();
		return ret;
	}
	
	/**
	 * Locks the screen to the orientation currently shown. The work is posted to the UI thread so
	 * the method can be called from any thread.
	 */
	public void disable_autorotation() {
	    runOnUiThread(new Runnable() {
	        public void run() {
	        	@SuppressWarnings("deprecation")
        		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	        	int rotation = display.getRotation();
	        	int tempOrientation = getResources().getConfiguration().orientation;
	        	int orientation = 0;
	        	switch(tempOrientation){
		        	case Configuration.ORIENTATION_LANDSCAPE:
		        		// Landscape at rotation 0 or 90 gives LANDSCAPE, and at 180 or 270 gives
		        		// REVERSE_LANDSCAPE.
		        		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
		        	    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		        	else orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;  
		        	break;
		        	case Configuration.ORIENTATION_PORTRAIT:
		        		// Portrait at rotation 0 or 270 gives PORTRAIT, and at 90 or 180 gives
		        		// REVERSE_PORTRAIT.
		        		if (rotation == Surface.ROTATION_0 ||   rotation == Surface.ROTATION_270)
		        			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		        		else orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;  
		        		break;
	        	}

	        	// If the configuration is neither landscape nor portrait, orientation is still 0,
	        	// which is the value of SCREEN_ORIENTATION_LANDSCAPE.
	        	setRequestedOrientation(orientation);
	        }
	    });
	}
	
	public void enable_autorotation() {
		runOnUiThread(new Runnable() {
	        public void run() {
	        	// UNSPECIFIED gives the choice of orientation back to the system, undoing
	        	// disable_autorotation.
	        	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        }
	    });
	}
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex characters, two
	 * per byte. Returns "" if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	        	// Masking with 0xFF makes negative bytes print as 00 to ff. A byte of 0x0f gives
	        	// "f", which the loop pads to "0f".
	        	String h = Integer.toHexString(0xFF & aMessageDigest);
	        	while (h.length() < 2)
	        		h = "0" + h;
	        	hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch(NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
 
	/**
	 * Info-level log under the shared "CHAT" tag. logw below does the same at warning level.
	 */
	public static void log(String txt) {
		Log.i(TAG,txt);
	}

	public static void logw(String txt) {
		Log.w(TAG,txt);
	}

	/**
	 * Returns false, so the touch is never consumed and the view's normal handling goes on.
	 */
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			return false;
		}
	};

}
