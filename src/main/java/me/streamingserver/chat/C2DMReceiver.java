/*
 * Relays an incoming push broadcast: its "data" string extra is copied into a new
 * PUSH_NOTIFICATION broadcast that is limited to this app's own package.
 */
package me.streamingserver.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMReceiver extends BroadcastReceiver {
    public static final String PUSH_NOTIFICATION = "me.streamingserver.chat.PUSH_NOTIFICATION";

    @Override
    public void onReceive( Context context, Intent intent ) {
        String data = intent.getStringExtra( "data" );
        context.sendBroadcast( new Intent( PUSH_NOTIFICATION ).setPackage( context.getPackageName() ).putExtra( "data", data ) );
    }
}
