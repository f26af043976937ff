package me.streamingserver.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import org.xwalk.core.XWalkView;

/**
 * Tells the page when the soft keyboard shows or hides: on each layout of the activity's content
 * view, the height left visible is compared with the full height, and more than a quarter covered
 * counts as a keyboard.
 */
public class KeyboardNotification {
	
	private boolean _keyboard_shown = false;
	
	public KeyboardNotification (Activity activity, final XWalkView browser) {
		final View content = activity.findViewById(android.R.id.content);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout () {
				Rect visible = new Rect();
				content.getWindowVisibleDisplayFrame(visible);
				int full_height = content.getRootView().getHeight();
				int covered = full_height - visible.height();
				boolean shown = covered > full_height / 4;
				if (shown == _keyboard_shown) return;
				_keyboard_shown = shown;
				if (shown) {
					browser.evaluateJavascript("keyboard_shown(" + covered + ");", null);
				} else {
					browser.evaluateJavascript("keyboard_hidden();", null);
				}
			}
		});
	}
}
