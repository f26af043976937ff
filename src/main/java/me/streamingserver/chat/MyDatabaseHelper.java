/*
 * Keeps the page's records in one SQLite table, triplets, where each row holds a JSON string under
 * a (kind, id) pair, and answers the calls JsInterface forwards from the page. Single reads,
 * writes and deletes run synchronously on the caller's thread and return their result. Bulk reads
 * run on a new thread: they walk the rows of a kind and hand them to the page in batches through
 * load_all_result, pausing between batches. Every evaluateJavascript call is posted to the UI
 * thread through the activity.
 */
package me.streamingserver.chat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xwalk.core.XWalkView;

public class MyDatabaseHelper
        extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    /**
     * Database file name given to SQLiteOpenHelper; onCreate runs only when no database of this
     * name exists yet.
     */
    private static final String DATABASE_NAME = "storage";
    private FullscreenActivity _activity;

    public MyDatabaseHelper( FullscreenActivity activity ) {
        super( activity, DATABASE_NAME, null, DATABASE_VERSION );
        _activity = activity;
    }

    @Override
    public void onCreate( SQLiteDatabase database ) {
        database.execSQL( "CREATE TABLE IF NOT EXISTS triplets(kind TEXT, id TEXT, json BLOB);" );
        // The unique index allows at most one row per (kind, id). save's INSERT OR IGNORE depends
        // on it to skip an existing pair, and load reads only the first row.
        database.execSQL( "CREATE UNIQUE INDEX IF NOT EXISTS idx_kind_id ON triplets(kind, id);" );
        database.execSQL( "CREATE INDEX IF NOT EXISTS idx_kind ON triplets(kind);" );
    }

    @Override
    public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion ) {
    }


    /**
     * Upserts in two statements: the insert is ignored when the pair already exists, and the
     * update then writes the json either way, so on a new pair it rewrites the same value. Errors
     * are caught, reported to the page through save_error and returned as false.
     */
    public boolean save( final String kind, final String id, final String json_string ) {
        SQLiteDatabase _db = getWritableDatabase();
        boolean success = true;

        try {
            // insert the row if missing, then overwrite its json
            _db.execSQL( "INSERT OR IGNORE INTO triplets(kind,id,json) VALUES(?,?,?);", new Object[] { kind, id, json_string });
            _db.execSQL( "UPDATE triplets SET json=? WHERE kind=? AND id=?;", new Object[] { json_string, kind, id });
        } catch( Exception e ) {
            e.printStackTrace();
            success = false;

            _activity.runOnUiThread( new Runnable() {
                public void run () {
                    _activity.browser.evaluateJavascript( "save_error('" + kind + "', '" + id + "');", null );
                }
            });
        }

        return success;
    }

    /**
     * Returns the stored JSON string, or null when no row matches the pair.
     */
    public String load( String kind, String id ) {
        String json_string = null;
        SQLiteDatabase _db = getReadableDatabase();

        Cursor result = _db.query( "triplets", new String[] { "json" }, "id=? AND kind=?", new String[] { id, kind }, null, null, null, null );
        if( result.getCount() == 0 ) {
            // object does not exist
        } else {
            result.moveToFirst();
            json_string = result.getString( 0 );
        }
        result.close();

        return json_string;
    }

    /**
     * The list is joined raw into an array literal, so each stored string must already be valid
     * JavaScript, such as a JSON object. The join runs later on the UI thread, which is why
     * callers hand over a list and then start a new one instead of clearing it.
     */
    private void send_array_to_js( final String kind, final ArrayList<String> array, final XWalkView browser ) {
        _activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                String array_contents = TextUtils.join( ",", array );
                browser.evaluateJavascript( "load_all_result('" + kind + "', [" + array_contents + "])", null );
            }
        });
        Log.i( FullscreenActivity.TAG, "load multiple kind=" + kind + " count=" + array.size() );
    }

    /**
     * Processes each kind in order on one background thread and sends its rows in batches.
     * Afterwards it always posts multiple_objects_loaded with the kind names as a JSON array and
     * the ticket_id. An error on one kind is logged and the loop moves to the next kind. Every
     * message is posted from this thread to the UI thread, so the final call is queued after all
     * batches.
     */
    public void loadAllMiltiplekind( final XWalkView browser, final String[] kind_list, final String ticket_id, final int batch_size, final int sleep_interval ) {
        Thread t = new Thread( new Runnable() {
            public void run() {
                for( int kind_index = 0; kind_index < kind_list.length; ++kind_index ) {
                    final String kind = kind_list[kind_index];
                    Cursor result = null;
                    try {
                        SQLiteDatabase _db = getReadableDatabase();

                        result = _db.query( "triplets", new String[]{ "id", "json" }, "kind=?", new String[]{ kind }, null, null, null, null );
                        // A kind with no rows still sends one empty array, so the page hears about
                        // every kind.
                        if( result.getCount() == 0 ) {
                            // object does not exist, send empty array
                            send_array_to_js( kind, new ArrayList<String>(), browser );
                        } else {
                            ArrayList<String> array = new ArrayList<String>();
                            for( int i = 0; i < result.getCount(); ++i ) {
                                boolean valid = result.moveToPosition( i );
                                if( !valid ) {
                                    FullscreenActivity.logw( "invalid cursor pos=" + i + " count=" + result.getCount() );
                                    break;
                                }
                                String json = result.getString( 1 );
                                array.add( json );

                                // With 250 rows and batch_size 100, the page gets 100, then 100,
                                // then 50 from the flush below, with a sleep after each full
                                // batch. A batch_size of 0 or less sends each row alone.
                                if( array.size() >= batch_size ) {
                                    // trigger JS processor for this batch
                                    send_array_to_js( kind, array, browser );

                                    // A new list is needed here because the posted Runnable reads
                                    // the old one later on the UI thread.
                                    array = new ArrayList<String>();
                                    Thread.sleep( sleep_interval ); // keep the overall app working, the javascript is going to think about this batch for a while
                                }

                            }
                            if( array.size() > 0 ) {
                                // flush remaining items
                                send_array_to_js( kind, array, browser );
                            }
                        }
                    } catch( Exception e ) {
                        e.printStackTrace();
                    } finally {
                        if( result != null ) result.close();
                    }
                }

                _activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        JSONArray kind_list_json = new JSONArray();
                        for( int kind_index = 0; kind_index < kind_list.length; ++kind_index ) {
                            kind_list_json.put( kind_list[kind_index] );
                        }
                        browser.evaluateJavascript( "multiple_objects_loaded(" + kind_list_json.toString() + ", '" + ticket_id + "')", null );
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Single-kind form of the loop above. It returns true at once and sends no completion message,
     * only load_all_result batches, or one empty array when the kind has no rows.
     */
    public boolean loadAll( final XWalkView browser, final String kind, final int batch_size, final int sleep_interval ) {
        Thread t = new Thread( new Runnable() {
            public void run() {
                Cursor result = null;
                try {
                    if( kind.equals( "transfer_tasks" ) ) {
                        FullscreenActivity.log( "transfer task loadd all" );
                    }

                    SQLiteDatabase _db = getReadableDatabase();
                    result = _db.query( "triplets", new String[]{ "id", "json" }, "kind=?", new String[]{ kind }, null, null, null, null );
                    if( result.getCount() == 0 ) {
                        send_array_to_js( kind, new ArrayList<String>(), browser );
                    } else {
                        ArrayList<String> array = new ArrayList<String>();
                        for( int i = 0; i < result.getCount(); ++i ) {
                            boolean valid = result.moveToPosition( i );
                            if( !valid ) {
                                FullscreenActivity.logw( "invalid cursor pos=" + i + " count=" + result.getCount() );
                                break;
                            }
                            String json = result.getString( 1 );
                            array.add( json );

                            if( array.size() >= batch_size ) {
                                // trigger JS processor for this batch
                                send_array_to_js( kind, array, browser );

                                array = new ArrayList<String>();

                                Thread.sleep( sleep_interval ); // keep the overall app working, the javascript is going to think about this batch for a while
                            }
                        }
                        if( array.size() > 0 ) {
                            // flush remaining items
                            send_array_to_js( kind, array, browser );
                        }
                    }
                } catch( InterruptedException e ) {
                    // Only an interrupted sleep is caught here; the cursor is closed in the
                    // finally block either way.
                    e.printStackTrace();
                } finally {
                    if( result != null ) result.close();
                }
            }
        });
        t.start();

        return true;
    }

    public boolean destroy( String kind, String id ) {
        // Returns true only when a row was actually deleted; deleting a missing pair returns
        // false.
        boolean success = false;
        SQLiteDatabase _db = getWritableDatabase();

        int rows = _db.delete( "triplets", "kind=? AND id=?", new String[] { kind, id } );
        if( rows > 0 ) {
            success = true;
        }

        return success;
    }

    public int destroy_kind( String kind ) {
        SQLiteDatabase _db = getWritableDatabase();

        // Returns the number of rows removed, which is 0 when the kind had none.
        int rows = _db.delete( "triplets", "kind=?", new String[] { kind } );

        return rows;
    }
}
