package me.streamingserver.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( Context context, Intent intent ) {
        String data = intent.getStringExtra( "data" );
    }
}
