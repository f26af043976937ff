/*
 * Serves image files from the activity's storage directory to an XWalkView by intercepting
 * requests whose URL contains the marker "a/l/e/x/". The text after the marker names a file under
 * the storage directory. A query of t=true asks for a thumbnail, which is read from the cache
 * directory or, if it is not there yet, made by scaling the original to the activity's maximum
 * thumbnail size and saving it there as JPEG. is_inside checks both paths against their base
 * directories, splitQuery reads the query, and calculate_dimensions fits the size. Unmatched URLs
 * and caught failures return null, so the view loads those itself.
 */
package me.streamingserver.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.WebResourceResponse;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class StoredFileServing extends XWalkResourceClient
{
	private FullscreenActivity _activity;
	
	public StoredFileServing(XWalkView view, FullscreenActivity activity) {
		super(view);
		_activity = activity;
	}
	
	/**
	 * Changes _size in place, keeping its aspect ratio: width is fitted first, then height. For
	 * example, 1000x3000 into 800x800 becomes 800x2400, then 266x800, because the int cast
	 * truncates 266.67. The float cast makes the product a float, so it is not truncated before
	 * the division.
	 */
	private void calculate_dimensions (Dimensions _size, Dimensions _max)
	{
		FullscreenActivity.log ("resize start=" + _size.w + "x" + _size.h);
		if (_size.w > _max.w)
		{
			int w = _max.w;
			int h = (int)((float)_max.w * _size.h / _size.w);
			_size.w = w;
			_size.h = h;
		}
		if (_size.h > _max.h)
		{
			int h = _max.h;
			int w = (int)((float)_max.h * _size.w / _size.h);
			_size.w = w;
			_size.h = h;
		}
		FullscreenActivity.log ("resize final=" + _size.w + "x" + _size.h);
	}
	
	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url)
	{
		// The marker may appear anywhere in the URL, not only at the start of the path.
		if (
			url.contains("a/l/e/x/")
		)
		{
			FullscreenActivity.log ("intercepting url=" + url);
			WebResourceResponse response = null;
			try {
				
				int pos = url.indexOf("a/l/e/x/");
				// 8 is the length of the marker. Putting a local host in front lets java.net.URL
				// split the path from the query, so getPath leaves out the query.
				URL _url = new URL("http://127.0.0.1/" + url.substring(pos + 8));
				String filename = _url.getPath ();
				if (filename.startsWith ("/")) filename = filename.substring(1);
				
				File f = new File (_activity.get_our_storage_dir (), filename);
				// is_inside compares canonical paths, so a name whose "../" steps resolve outside
				// the storage directory is refused.
				if (!is_inside (new File (_activity.get_our_storage_dir (), "."), f))
				{
					FullscreenActivity.logw ("[image error] file outside storage dir " + filename);
					return null;
				}
				if (!f.exists ())
				{
					FullscreenActivity.logw ("[image error] file does not exists " + filename);
					return null;
				}
				
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				// Only the size and MIME type are read here, without loading pixels. The MIME type
				// is given to every response below but the thumbnails, which are JPEG.
				BitmapFactory.decodeFile(f.getAbsolutePath(), o);
				
				Map<String, String> params = splitQuery (_url);
				// Only the exact value "true" asks for a thumbnail. Any other value, or none,
				// serves the original.
				String is_thumbnail = params.get("t");
				
				if ("true".equals(is_thumbnail))
				{
					File cf = new File (_activity.get_cache_dir (), filename);
					if (!is_inside (new File (_activity.get_cache_dir (), "."), cf))
					{
						FullscreenActivity.logw ("[image error] file outside cache dir " + filename);
						return null;
					}
					if (!cf.exists ())
					{
						int real_w = o.outWidth;
						int real_h = o.outHeight;
						// An original that already fits is served as it is, with its own MIME
						// type, and no cache file is written. Each later thumbnail request for it
						// repeats this check.
						if (_activity.max_thumbnail_width >= real_w && _activity.max_thumbnail_height >= real_h)
						{
							FullscreenActivity.logw ("[image] no-scaling serving original " + filename);
							FileInputStream in = new FileInputStream (f);
							response = new WebResourceResponse(o.outMimeType, "octet-stream", in);
						}
						else
						{
							Bitmap bb = BitmapFactory.decodeFile(f.getAbsolutePath());
							
							Dimensions size = new Dimensions (bb.getWidth (), bb.getHeight ());
							calculate_dimensions (size, new Dimensions (_activity.max_thumbnail_width, _activity.max_thumbnail_height));
							Bitmap scaled = Bitmap.createScaledBitmap(bb, size.w, size.h, true);
							bb.recycle();
							bb = scaled;
							
							// The thumbnail is written to the cache and then reopened for serving,
							// so later requests take the branch that reads the cached file.
							BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream (cf));
							bb.compress (Bitmap.CompressFormat.JPEG, _activity.thumbnail_quality, bos);
							bb.recycle();
							// A failed close is only logged, and the cache file is still opened
							// and served.
							try {
								bos.close ();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							FullscreenActivity.logw ("[image] serving created thumbnail " + filename);
							FileInputStream in = new FileInputStream (cf);
							response = new WebResourceResponse("image/jpeg", "octet-stream", in);
						}
					}
					else
					{
						FullscreenActivity.logw ("[image] serving thumbnail " + filename);
						FileInputStream in = new FileInputStream (cf);
						response = new WebResourceResponse("image/jpeg", "octet-stream", in);
					}
				}
				else
				{
					FullscreenActivity.logw ("[image] serving original " + filename);
					FileInputStream in = new FileInputStream (f);
					response = new WebResourceResponse(o.outMimeType, "octet-stream", in);
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace ();
			}
			catch (MalformedURLException e) {
				// not a usable URL: let the view load it itself
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return response;
		}
		else
		{
			FullscreenActivity.log ("NOT intercepting url=" + url);
		}
		return null;
	}
	
	private static boolean is_inside (File base, File f)
	{
		try {
			String b = base.getCanonicalPath ();
			String p = f.getCanonicalPath ();
			// The separator is added so that a sibling such as "/data/store2" does not match the
			// base "/data/store", and the base path itself does not count as inside.
			String prefix = b.endsWith (File.separator) ? b : b + File.separator;
			return p.startsWith (prefix);
		} catch (IOException e) {
			// A path that cannot be made canonical is treated as outside.
			return false;
		}
	}
	
	public static Map<String, String> splitQuery (URL url) throws UnsupportedEncodingException
	{
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    
	    String query = url.getQuery ();
	    if (query == null) return query_pairs;
	    // If a key repeats, the last value wins. A pair without "=" is that key with an empty
	    // value, so a query of only "?" yields one empty pair.
	    String[] pairs = query.split("&");
	    for (String pair : pairs) {
	        if (!pair.contains("=")) pair += "=";
	        int idx = pair.indexOf("=");
	        // The split is at the first "=", so "a=b=c" gives key "a" and value "b=c". Both parts
	        // are decoded as UTF-8.
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }
	    return query_pairs;
	}
	
	/**
	 * A mutable width and height pair, passed to calculate_dimensions to be updated in place.
	 */
	public static class Dimensions
	{
		public int w;
		public int h;
		
		public Dimensions (int _w, int _h)
		{
			w = _w;
			h = _h;
		}
	}
}
