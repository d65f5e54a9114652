/*
 * Keeps the app's local SQLite database and exposes it through one shared MasterDB object: the
 * current train's station timetable and per-station alarm flags, catalogues of movies, music and
 * books, ad-view tracking and chat messages. Each public method of MasterDB forwards to the
 * matching method of the inner DataBaseHelper, which opens the database, runs its query or write,
 * and closes it again. Opening the helper's database in the constructor makes SQLiteOpenHelper run
 * onCreate or onUpgrade once, before any other call. Filtered media queries are turned into JSON
 * text and placed in MainActivity.mCatalogue_details, the shared map the user interface reads.
 */
package com.ralvatix.ice.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvatix.ice.details.ChatMessagesPojo;
import com.ralvatix.ice.details.CurrentTrainAlarmPojo;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ParamDefaults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; callers obtain it through getInstance rather than constructing it.
 */
public class MasterDB {

    /**
     * Holds the context passed to the latest getInstance call; it is replaced on every call, even
     * when the singleton already exists.
     */
    private static Context mContext;
    /**
     * The single instance; it is created lazily inside the synchronized getInstance.
     */
    private static MasterDB masterDB = null;
    private DataBaseHelper dbHelper;
    private String DB_NAME = "master_ice_client.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade run against databases
     * created with a lower version.
     */
    private int DB_VERSION = 5;
    List<List<String>> train_details = new ArrayList<List<String>>();
    private String TAG = "MasterDB";

    private MasterDB(Context context) {
        // The helper is built with the application context, so the singleton does not keep an
        // activity alive.
        dbHelper = new DataBaseHelper(context, DB_NAME, null, DB_VERSION);
        // Forces the database to be created or upgraded here, so the schema is ready before the
        // first query.
        dbHelper.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances; only the first
     * caller's context decides which database helper is built.
     */
    public synchronized static MasterDB getInstance(Context context) {
        //If we want to have the singleton implemented with context, need to maintain
        // only application context.
        mContext = context;
        if (masterDB != null) {
            return masterDB;
        } else {
            masterDB = new MasterDB(context.getApplicationContext());
            return masterDB;
        }

    }

    public void initialize_current_train_details(String train_number, String train_name, String station_code, String station_name, String arrival_time, String departure_time) {
        if (dbHelper != null) {
            dbHelper.initialize_current_train_details_toTable(train_number, train_name, station_code, station_name, arrival_time, departure_time);
        }
    }

    public void delete_current_train_table_content(){
        if (dbHelper != null) {
            dbHelper.delete_current_train_table_content_fromTable();
        }
    }

    public void delete_media_table_content(){
        if (dbHelper != null) {
            dbHelper.delete_media_table_content_fromTable();
        }
    }

    public void reset_all_alarm_data(){
        if (dbHelper != null) {
            dbHelper.reset_all_alarm_data_fromTable();
        }
    }

    public String get_train_number(){
        if (dbHelper != null) {
            return dbHelper.get_train_number_from_table();
        } else {
            return null;
        }
    }

    public String get_alarm_status(String alarm_code, String station_code){
        if (dbHelper != null) {
            return dbHelper.get_alarm_status_fromTable(alarm_code, station_code);
        } else {
            return null;
        }
    }

    public ArrayList<CurrentTrainAlarmPojo> get_station_list(){
        if (dbHelper != null) {
            return dbHelper.get_station_list_fromTable();
        } else {
            return null;
        }
    }

    public void set_alarm_details(ArrayList<CurrentTrainAlarmPojo> station_list) {
        if (dbHelper != null) {
            dbHelper.set_alarm_details_toTable(station_list);
        }
    }

    public void insert_movie_details(JSONObject current_key) throws JSONException {
        if (dbHelper != null) {
            dbHelper.insert_movie_details_toTable(current_key);
        }
    }

    public void insert_music_details(JSONArray jsonArray) throws JSONException {
        if (dbHelper != null) {
            dbHelper.insert_music_details_toTable(jsonArray);
        }
    }

    public void insert_book_details(String book_name, String book_language, String book_type, String book_size, String number_of_pages, String book_path, String book_author, String book_publisher, String book_thumbnail) {
        if (dbHelper != null) {
            dbHelper.insert_book_details_toTable(book_name, book_language, book_type, book_size, number_of_pages, book_path, book_author, book_publisher, book_thumbnail);
        }
    }

    public String[] getDistinctMediaValues (String tableName, String columnName) {
        if (dbHelper != null) {
            return dbHelper.getDistinctMediaValues_FromTable(tableName, columnName);
        } else {
            return null;
        }
    }

    public void updateMediaJSON_OnFilter(String tableName, String columnName, String[] currentSelectionList) {
        if (dbHelper != null) {
            dbHelper.updateMediaJSON_OnFiltering(tableName, columnName, currentSelectionList);
        }
    }

    /**
     * Passing "all" as the column selects every row of the table; the one-element selection list
     * only feeds the join in updateMediaJSON_OnFiltering and is not placed in the query.
     */
    public void resetMediaJSON_OnFilter(String tableName) {
        String[] currentSelectionList = {""};
        if (dbHelper != null) {
            dbHelper.updateMediaJSON_OnFiltering(tableName, "all", currentSelectionList);
        }
    }

    public void update_Ad_tracking_Table(String adId, String adName) {
        if (dbHelper != null) {
            dbHelper.update_Ad_tracking_Table(adId, adName);
        }
    }

    public JSONArray get_ad_tracking_details() {
        if (dbHelper != null) {
            return dbHelper.get_ad_tracking_details();
        } else {
            return null;
        }
    }

    public ArrayList<ChatMessagesPojo> getActiveChatMessages() {
        if (dbHelper != null) {
            return dbHelper.getActiveChatMessages();
        } else {
            return null;
        }
    }

    public void AddNewChatMessage(ChatMessagesPojo chatMsg) {
        if (dbHelper != null) {
            dbHelper.AddNewChatMessage(chatMsg);
        }
    }

    public void disablePreviousChatMessage() {
        if (dbHelper != null) {
            dbHelper.disablePreviousChatMessage();
        }
    }

    public void updateChatMessageSentStatus(int isMessageSent) {
        if (dbHelper != null) {
            dbHelper.updateChatMessageSentStatus(isMessageSent);
        }
    }

    /**
     * Inner helper that owns the schema and does all SQL work; an open counter lets closeDatabase
     * close the connection only when no opener is still using it.
     */
    private class DataBaseHelper extends SQLiteOpenHelper {
        /**
         * Raised by openDatabase and lowered by closeDatabase; closeDatabase closes the connection
         * only when this count reaches zero.
         */
        private int activeDatabaseCount = 0;

        public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table uses IF NOT EXISTS, so running the script over an existing database
            // leaves existing tables untouched; an SQLException is only printed, so any table
            // after the failing statement is not created.
            try {
                // Column order matters: other methods read this table by position (0 train_number,
                // 2 station_code, 3 station_name, 4 arrival_time, 6 and 7 the two alarm flag
                // columns).
                db.execSQL("CREATE TABLE IF NOT EXISTS current_train_details (train_number TEXT, train_name TEXT, station_code TEXT PRIMARY KEY, station_name TEXT, arrival_time TEXT, departure_time TEXT, station_latitude TEXT, station_longitude TEXT, is_station_covered TEXT );");
                db.execSQL("CREATE TABLE IF NOT EXISTS client_alarm_details (client_mac_address TEXT PRIMARY KEY, client_ip_address TEXT, alarm_station TEXT, alarm_type TEXT );");
                // content_id is UNIQUE, but SQLite allows many NULLs in a unique column, so rows
                // inserted without a content_id do not clash with each other.
                db.execSQL("CREATE TABLE IF NOT EXISTS movie_details (name_of_movie TEXT PRIMARY KEY, type_language_of_movie TEXT, size_of_movie TEXT," +
                        " length_of_movie TEXT, actor_actress_of_movie TEXT, file_path_of_movie TEXT, director_of_movie TEXT, thumbnail_image_name TEXT, " +
                        "content_id INTEGER, content_title TEXT , " +
                        " UNIQUE (content_id ));");
                db.execSQL("CREATE TABLE IF NOT EXISTS music_details (name_of_music TEXT PRIMARY KEY, type_language_of_music TEXT, type_audio_video_of_music TEXT, " +
                        "size_of_music TEXT, length_of_music TEXT, actor_actress_of_music TEXT, file_path_of_music TEXT, singer_of_music TEXT, " +
                        "movie_from TEXT, thumbnail_image_name TEXT, content_id INTEGER, content_title TEXT, " +
                        " UNIQUE (content_id ));");
                db.execSQL("CREATE TABLE IF NOT EXISTS book_details (name_of_book TEXT PRIMARY KEY, type_language_of_book TEXT, " +
                        "type_magazine_novel_of_book TEXT, size_of_book TEXT, number_of_pages TEXT, file_path_of_book TEXT, " +
                        "author_of_book TEXT, publisher_of_book TEXT, thumbnail_image_name TEXT, content_id INTEGER, content_title TEXT, " +
                        " UNIQUE (content_id ));");
                db.execSQL("CREATE TABLE IF NOT EXISTS ad_tracking (ad_id TEXT, ad_name TEXT, ad_details TEXT, ad_access_time TEXT, is_uploaded_to_server TEXT DEFAULT 0);");
                db.execSQL("CREATE TABLE IF NOT EXISTS ad_details (ad_name TEXT, ad_id TEXT, ad_type TEXT DEFAULT 0, ad_file_type TEXT );");
                db.execSQL("CREATE TABLE IF NOT EXISTS chat_messages (chat_session_id long, message TEXT, time TEXT, is_my_message TEXT, is_message_sent TEXT, is_active_chat TEXT );");

            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades run only when moving forward; a call with a lower new version does nothing.
            if (newVersion > oldVersion) {
                // The chat table was added in version 5, so databases at version 4 or below get it
                // here.
                if (newVersion == 5 && oldVersion <= 4) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS chat_messages (chat_session_id long, message TEXT, time TEXT, is_my_message TEXT, is_message_sent TEXT, is_active_chat TEXT );");
                }
                if (newVersion > 3) {
                    // SELECT * is used only to list the table's current columns; getColumnIndex
                    // returns -1 for a column that does not exist yet.
                    Cursor cursor = db.rawQuery("SELECT * FROM movie_details", null);
                    int movie_index = cursor.getColumnIndex("content_id");
                    if (movie_index < 0) {
                        // no content_id in movies - so add previous new columns
                        db.execSQL("ALTER TABLE movie_details ADD COLUMN content_id INTEGER ");
                        // The unique index is created only together with the new column, so a
                        // second upgrade over a table that already has content_id does not try to
                        // create it again.
                        db.execSQL("CREATE UNIQUE INDEX unique_movie_id ON movie_details (content_id  )");
                    }
                    movie_index = cursor.getColumnIndex("content_title");
                    if (movie_index < 0) {
                        // no content_title in movies - so add previous new columns
                        db.execSQL("ALTER TABLE movie_details ADD COLUMN content_title TEXT ");
                    }
                    cursor.close();
                    cursor = db.rawQuery("SELECT * FROM music_details", null);
                    int music_index = cursor.getColumnIndex("content_id");
                    if (music_index < 0) {
                        // no content_id in music - so add previous new columns
                        db.execSQL("ALTER TABLE music_details ADD COLUMN content_id INTEGER ");
                        db.execSQL("CREATE UNIQUE INDEX unique_music_id ON music_details (content_id  )");
                    }
                    music_index = cursor.getColumnIndex("content_title");
                    if (music_index < 0) {
                        // no content_title in music - so add previous new columns
                        db.execSQL("ALTER TABLE music_details ADD COLUMN content_title TEXT ");
                    }
                    cursor.close();
                    cursor = db.rawQuery("SELECT * FROM book_details", null);
                    music_index = cursor.getColumnIndex("content_id");
                    if (music_index < 0) {
                        // no content_id in books - so add previous new columns
                        db.execSQL("ALTER TABLE book_details ADD COLUMN content_id INTEGER ;");
                        db.execSQL("CREATE UNIQUE INDEX unique_book_id ON book_details (content_id  )");
                    }
                    music_index = cursor.getColumnIndex("content_title");
                    if (music_index < 0) {
                        // no content_title in books - so add previous new columns
                        db.execSQL("ALTER TABLE book_details ADD COLUMN content_title TEXT ");
                    }
                    cursor.close();
                }
            }
        }

        /**
         * Each argument except train number and name holds one value per stop, joined with '$';
         * the split uses an escaped '$' because split takes a regular expression. For "A$B$C"
         * three rows are written, one per code. The name and time lists must have at least as many
         * parts as the code list.
         */
        public void initialize_current_train_details_toTable(String train_number, String train_name, String station_code, String station_name, String arrival_time, String departure_time) {
            String[] station_name_array = station_name.split("\\$");
            String[] station_code_array = station_code.split("\\$");
            String[] arrival_time_array = arrival_time.split("\\$");
            String[] departure_time_array = departure_time.split("\\$");
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            // The same ContentValues object is reused; every key is put again on each pass, so no
            // value from the previous stop remains.
            for (int j = 0; j < station_code_array.length; j++) {
                contentValues.put("train_number", train_number);
                contentValues.put("train_name", train_name);
                contentValues.put("station_code", station_code_array[j]);
                contentValues.put("station_name", station_name_array[j]);
                contentValues.put("arrival_time", arrival_time_array[j]);
                contentValues.put("departure_time", departure_time_array[j]);
                // The latitude and longitude columns hold the 5 km and 10 km alarm flags, not
                // coordinates; "false" here does not equal "1", so get_station_list_fromTable
                // reads a new row as unselected.
                contentValues.put("station_latitude", "false");
                contentValues.put("station_longitude", "false");
                // Only the first stop of the list starts out as covered.
                if (j == 0) {
                    contentValues.put("is_station_covered", "true");
                } else {
                    contentValues.put("is_station_covered", "false");
                }
                try {
                    // station_code is the primary key, so a repeated code throws; the exception is
                    // caught per row and the loop goes on with the next stop.
                    database.insertOrThrow("current_train_details", null, contentValues);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        /**
         * Column 0 is train_number, and every row of the table carries the same train number, so
         * reading the first row is enough. An empty table gives "" rather than null.
         */
        public String get_train_number_from_table() {
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query("current_train_details", null, null, null,
                    null, null, null);
            String train_number = "";
            if (cursor.moveToFirst()) {
                train_number = cursor.getString(0);
            }
            cursor.close();
            if (database != null) {
                database.close(); // Closing database connection
            }
            return train_number;
        }

        /**
         * The 5 km flag lives in column 6 and the 10 km flag in column 7. Any alarm_code other
         * than exactly "5KM" returns the 10 km flag. An unknown station gives "".
         */
        public String get_alarm_status_fromTable(String alarm_code, String station_code) {
            SQLiteDatabase database = openDatabase();
            // String.valueOf turns a null station code into the text "null", so a null code simply
            // matches no row.
            Cursor cursor_alarm = database.rawQuery("SELECT * FROM current_train_details WHERE station_code=?", new String[] {String.valueOf(station_code)});
            String station_latitude = "";
            String station_longitude = "";
            if (cursor_alarm.moveToFirst()) {
                station_latitude = cursor_alarm.getString(6);
                station_longitude = cursor_alarm.getString(7);
            }
            cursor_alarm.close();
            if (database != null) {
                database.close();
            }
            if (alarm_code.equals("5KM")) {
                return station_latitude;
            } else {
                return station_longitude;
            }
        }

        /**
         * Builds one display entry per stored stop, in the order the query returns them. An empty
         * table returns null, not an empty list.
         */
        public ArrayList<CurrentTrainAlarmPojo> get_station_list_fromTable() {
            SQLiteDatabase database = openDatabase();
            Cursor cursor = database.query("current_train_details", null, null, null,
                    null, null, null);
            ArrayList<CurrentTrainAlarmPojo> station_list = null;
            if (cursor.moveToFirst()) {
                station_list = new ArrayList<>();
                do {
                    CurrentTrainAlarmPojo currentTrainPojo = new CurrentTrainAlarmPojo();
                    // Getting alarm codes details
                    boolean isChecked5Km = false;
                    boolean isChecked10Km = false;
                    // A flag counts as set only when the stored text is exactly "1"; booleans
                    // written by set_alarm_details_toTable are stored as 1 or 0 and read back as
                    // "1" or "0".
                    if(cursor.getString(6).equals("1")){
                        isChecked5Km = true;
                    }
                    if (cursor.getString(7).equals("1")){
                        isChecked10Km = true;
                    }

                    // Getting station code details
                    if (cursor.getString(3).equals("Station Name Not Found")){
                        currentTrainPojo.setStationName(cursor.getString(2));
                        currentTrainPojo.setArrival_time(cursor.getString(4));
                        currentTrainPojo.setSelected5Km(isChecked5Km);
                        currentTrainPojo.setSelected10Km(isChecked10Km);
                    } else {
                        currentTrainPojo.setStationName(cursor.getString(3)+" ("+cursor.getString(2)+")");
                        currentTrainPojo.setArrival_time(cursor.getString(4));
                        currentTrainPojo.setSelected5Km(isChecked5Km);
                        currentTrainPojo.setSelected10Km(isChecked10Km);
                    }
                    station_list.add(currentTrainPojo);
                } while (cursor.moveToNext());
            } else {
                station_list = null;
            }
            cursor.close();
            if (database != null) {
                database.close();
            }
            return station_list;
        }

        /**
         * Writes each entry's two alarm flags back to the row whose station_code is recovered from
         * the display name built by get_station_list_fromTable.
         */
        public void set_alarm_details_toTable(ArrayList<CurrentTrainAlarmPojo> station_list) {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            for (int i = 0; i < station_list.size(); i++) {
                CurrentTrainAlarmPojo currentTrainAlarmPojo = station_list.get(i);
                String[] station_code = null;
                // Names longer than seven characters are taken to be "Name (CODE)": for "Central
                // (CEN)", splitting on '(' gives "CEN)", and splitting that on ')' gives "CEN".
                // Names of seven characters or fewer are used whole as the code, so such a name
                // must be a bare code, and a longer name must contain a code in parentheses.
                if(currentTrainAlarmPojo.getStationName().length()>7){
                    station_code = currentTrainAlarmPojo.getStationName().split("\\(")[1].split("\\)");
                } else {
                    station_code = new String[] {currentTrainAlarmPojo.getStationName()};
                }
                // Booleans go into the flag columns; SQLite keeps them as 1 or 0, which is what
                // the "1" check when reading back expects.
                contentValues.put("station_latitude", currentTrainAlarmPojo.isSelected5Km());
                contentValues.put("station_longitude", currentTrainAlarmPojo.isSelected10Km());
                try{
                    database.update("current_train_details", contentValues, "station_code = ?", new String[] {station_code[0]});
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Goes through closeDatabase, so the connection is closed only when no other opener
            // still holds it.
            closeDatabase(database);
        }

        public void delete_current_train_table_content_fromTable(){
            SQLiteDatabase database = openDatabase();
            // A null where clause deletes every row, clearing the timetable before a new train is
            // loaded.
            database.delete("current_train_details", null, null);
            database.close();
        }

        public void delete_media_table_content_fromTable(){
            SQLiteDatabase database = openDatabase();
            database.delete("movie_details", null, null);
            database.delete("music_details", null, null);
            database.delete("book_details", null, null);
            database.close();
        }

        /**
         * Clears both alarm flags on every stop; "0" is read back as unselected because only "1"
         * counts as set.
         */
        public void reset_all_alarm_data_fromTable() {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("station_latitude", "0");
            contentValues.put("station_longitude", "0");
            database.update("current_train_details", contentValues, null, null);
            database.close();
        }

        /**
         * The seven fields read with getString are required; a missing one throws JSONException
         * before anything is written. Thumbnail and title are optional and default to "".
         * content_id is not set, so it stays NULL.
         */
        public void insert_movie_details_toTable(JSONObject movie_object) throws JSONException {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            String movie_name = movie_object.getString("name_of_movie");
            String movie_language = movie_object.getString("type_language_of_movie");
            String movie_size = movie_object.getString("size_of_movie");
            String movie_length = movie_object.getString("length_of_movie");
            String movie_actors = movie_object.getString("actor_actress_of_movie");
            String movie_filepath = movie_object.getString("file_path_of_movie");
            String movie_director = movie_object.getString("director_of_movie");
            String movie_thumbnail = "";
            if(movie_object.has("thumbnail_image_name")) {
                movie_thumbnail = movie_object.getString("thumbnail_image_name");
            }
            String movie_title = "";
            if(movie_object.has("content_title")) {
                movie_title = movie_object.getString("content_title");
            }

            contentValues.put("name_of_movie", movie_name);
            contentValues.put("type_language_of_movie", movie_language);
            contentValues.put("size_of_movie", movie_size);
            contentValues.put("length_of_movie", movie_length);
            contentValues.put("actor_actress_of_movie", movie_actors);
            contentValues.put("file_path_of_movie", movie_filepath);
            contentValues.put("director_of_movie", movie_director);
            contentValues.put("thumbnail_image_name", movie_thumbnail);
            contentValues.put("content_title", movie_title);

            try{
                // name_of_movie is the primary key, so inserting a title that is already stored
                // fails; the failure is logged and the existing row is kept.
                database.insertOrThrow("movie_details", null, contentValues);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("MasterDB" ,"Exception while entering movie details for"+movie_name);
            } finally {
                contentValues.clear();
                if (database != null)
                    database.close();
            }

        }

        /**
         * Inserts every element of the array as one music row, each with its own ContentValues.
         */
        public void insert_music_details_toTable(JSONArray music_array) throws JSONException {
            SQLiteDatabase database = null;
            try {
                database = openDatabase();
                // There is no transaction: items inserted before a failure stay in the table.
                for(int i=0; i<music_array.length(); i++) {
                    String music_name = "";
                    String music_language = "";
                    String music_type = "";
                    String music_size = "";
                    String music_length = "";
                    String music_actors = "";
                    String music_filepath = "";
                    String music_singer = "";
                    String music_movie = "";
                    String music_thumbnail = "";
                    String music_title = "";
                    JSONObject music_object = music_array.getJSONObject(i);
                    // A missing required key throws JSONException, which the outer catch takes, so
                    // the loop stops at that item and the rest of the array is not inserted.
                    music_name = music_object.getString("name_of_music");
                    music_language = music_object.getString("type_language_of_music");
                    music_type = music_object.getString("type_audio_video_of_music");
                    music_size = music_object.getString("size_of_music");
                    music_length = music_object.getString("length_of_music");
                    music_actors = music_object.getString("actor_actress_of_music");
                    music_filepath = music_object.getString("file_path_of_music");
                    music_singer = music_object.getString("singer_of_music");
                    music_movie = music_object.getString("movie_from");
                    if(music_object.has("thumbnail_image_name")) {
                        music_thumbnail = music_object.getString("thumbnail_image_name");
                    }
                    if(music_object.has("content_title")) {
                        music_title = music_object.getString("content_title");
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name_of_music", music_name);
                    contentValues.put("type_language_of_music", music_language);
                    contentValues.put("type_audio_video_of_music", music_type);
                    contentValues.put("size_of_music", music_size);
                    contentValues.put("length_of_music", music_length);
                    contentValues.put("actor_actress_of_music", music_actors);
                    contentValues.put("file_path_of_music", music_filepath);
                    contentValues.put("singer_of_music", music_singer);
                    contentValues.put("movie_from", music_movie);
                    contentValues.put("thumbnail_image_name", music_thumbnail);
                    contentValues.put("content_title", music_title);

                    try {
                        // A failed insert of one item, such as a repeated name_of_music, is logged
                        // and the loop moves on to the next item.
                        database.insertOrThrow("music_details", null, contentValues);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Log.e("MasterDB", "Exception while entering music details for" + music_name);
                    } finally {
                        contentValues.clear();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MasterDB" ,"Exception while entering music details for");
            } finally {
                if (database != null)
                    database.close();
            }

        }

        /**
         * Inserts one book row from separate arguments; content_id and content_title are left
         * unset.
         */
        public void insert_book_details_toTable(String book_name, String book_language, String book_type, String book_size, String number_of_pages, String book_filepath, String book_author, String book_publisher, String book_thumbnail) {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("name_of_book", book_name);
            contentValues.put("type_language_of_book", book_language);
            contentValues.put("type_magazine_novel_of_book", book_type);
            contentValues.put("size_of_book", book_size);
            contentValues.put("number_of_pages", number_of_pages);
            contentValues.put("file_path_of_book", book_filepath);
            contentValues.put("author_of_book", book_author);
            contentValues.put("publisher_of_book", book_publisher);
            contentValues.put("thumbnail_image_name", book_thumbnail);

            try{
                // name_of_book is the primary key, so a repeated name fails here and is only
                // logged.
                database.insertOrThrow("book_details", null, contentValues);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("MasterDB" ,"Exception while entering book details for "+book_name);
            } finally {
                contentValues.clear();
                if (database != null)
                    database.close();
            }

        }

        /**
         * Returns the distinct values of one column, splitting combined values on '/' and dropping
         * repeats while keeping the order in which they are first seen. For the stored values
         * "Hindi/English" and "English" the result is ["Hindi", "English"].
         */
        public String[] getDistinctMediaValues_FromTable(String tableName, String columnName) {
            SQLiteDatabase database = openDatabase();
            // Table and column names are pasted into the SQL text, so they must be real
            // identifiers of this schema.
            Cursor cursor = database.rawQuery("SELECT DISTINCT "+columnName+" FROM "+tableName,null);
            String[] distinctLanguageList = new String[cursor.getCount()];
            int i = 0;
            List<String> stringList = new ArrayList<String>();
            if(cursor.moveToFirst()) {
                do {
                    distinctLanguageList[i] = cursor.getString(0);
                    String[] sTemp = cursor.getString(0).split("/");
                    // A value with no '/' gives a one-element split and is added whole, unless it
                    // is already in the list.
                    if(sTemp.length > 1) {
                        for(int j=0; j<sTemp.length; j++) {
                            if(!stringList.contains(sTemp[j])) {
                                stringList.add(sTemp[j]);
                            }
                        }
                    } else if(!stringList.contains(cursor.getString(0))) {
                        stringList.add(cursor.getString(0));
                    }
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            if(database != null) {
                database.close();
            }
            // The returned array is rebuilt from the deduplicated list, so its length is the
            // number of distinct parts, not the number of rows.
            distinctLanguageList = new String[stringList.size()];
            stringList.toArray(distinctLanguageList);
            return distinctLanguageList;
        }

        /**
         * Builds a query from the filter arguments, turns the matching rows into a JSON array and
         * stores it, as text, in the shared catalogue map under "Movies" or "Music". For movie and
         * music tables each entry of currentSelectionList is an SQL condition; for other tables it
         * is a list of values.
         */
        public void updateMediaJSON_OnFiltering(String tableName, String columnName, String[] currentSelectionList) {
            String selectQuery = "";
            SQLiteDatabase database = openDatabase();
            // Wraps each selected value in single quotes and joins them with commas, for example
            // {"Hindi","Tamil"} becomes 'Hindi','Tamil', for use in the IN clause further down.
            String insertedArguments = "'" + TextUtils.join("','", currentSelectionList) + "'";
            if(!columnName.equals("all")) {
                if(tableName.equals("movie_details")) {
                    // The first three entries of the selection list are movie conditions joined
                    // with AND, so the list must hold at least three.
                    selectQuery = "SELECT * FROM " + tableName + " WHERE (( " +
                            currentSelectionList[0] + ") AND ( " +
                            currentSelectionList[1] + ") AND ( " +
                            currentSelectionList[2] + "))";
                } else if(tableName.equals("music_details")) {
                    // Music conditions come after the movie ones in the same list, so they start
                    // at the number of movie filter categories. If that number is 3, entries 3 to
                    // 7 are used.
                    int listSize = ParamDefaults.MOVIE_FILTER_CATEGORY.length;
                    selectQuery = "SELECT * FROM " + tableName + " WHERE (( " +
                            currentSelectionList[listSize] + ") AND ( " +
                            currentSelectionList[listSize+1] + ") AND ( " +
                            currentSelectionList[listSize+2] + ") AND ( " +
                            currentSelectionList[listSize+3] + ") AND ( " +
                            currentSelectionList[listSize+4] + "))";
                } else {
                    // For any other table, rows match when the column holds one of the selected
                    // values.
                    selectQuery = "SELECT * FROM " + tableName + " WHERE " + columnName + " IN ( " + insertedArguments + ")";
                }
            } else {
                // The "all" column name skips filtering and returns every row, which is how
                // resetMediaJSON_OnFilter restores the full list.
                selectQuery = "SELECT * FROM " + tableName;
            }
            Cursor cursor = database.rawQuery(selectQuery, null);
            JSONArray contentArray = new JSONArray();
            if(cursor.moveToFirst()) {
                do {
                    JSONObject currentJsonObject = new JSONObject();
                    // Only a subset of columns is copied to JSON for display; book rows match no
                    // branch and add nothing to the array.
                    if(tableName.equals("movie_details")) {
                        try {
                            currentJsonObject.put("name_of_movie", cursor.getString(cursor.getColumnIndex("name_of_movie")));
                            currentJsonObject.put("length_of_movie", cursor.getString(cursor.getColumnIndex("length_of_movie")));
                            currentJsonObject.put("size_of_movie", cursor.getString(cursor.getColumnIndex("size_of_movie")));
                            currentJsonObject.put("thumbnail_image_name", cursor.getString(cursor.getColumnIndex("thumbnail_image_name")));
                            currentJsonObject.put("file_path_of_movie", cursor.getString(cursor.getColumnIndex("file_path_of_movie")));
                            currentJsonObject.put("content_title", cursor.getString(cursor.getColumnIndex("content_title")));
                            contentArray.put(currentJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "updateMediaJSON_OnFiltering() returned: name_of_movie");
                        }
                    } else if(tableName.equals("music_details")) {
                        try {
                            currentJsonObject.put("name_of_music", cursor.getString(cursor.getColumnIndex("name_of_music")));
                            currentJsonObject.put("length_of_music", cursor.getString(cursor.getColumnIndex("length_of_music")));
                            currentJsonObject.put("size_of_music", cursor.getString(cursor.getColumnIndex("size_of_music")));
                            currentJsonObject.put("thumbnail_image_name", cursor.getString(cursor.getColumnIndex("thumbnail_image_name")));
                            currentJsonObject.put("file_path_of_music", cursor.getString(cursor.getColumnIndex("file_path_of_music")));
                            currentJsonObject.put("content_title", cursor.getString(cursor.getColumnIndex("content_title")));
                            contentArray.put(currentJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d(TAG, "updateMediaJSON_OnFiltering() returned: name_of_movie");
                        }
                    } else if(tableName.equals("book_details")) {

                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            closeDatabase(database);


            // The old entry is removed and the new array is stored as a string; only movie and
            // music tables update the map, so a book query leaves it as it was.
            if(tableName.equals("movie_details")) {
                MainActivity.mCatalogue_details.remove("Movies"); //entering movie details into the hashmap
                MainActivity.mCatalogue_details.put("Movies", String.valueOf(contentArray));
            } else if(tableName.equals("music_details")) {
                MainActivity.mCatalogue_details.remove("Music"); //entering music details into the hashmap
                MainActivity.mCatalogue_details.put("Music", String.valueOf(contentArray));
            }
        }

        /**
         * Records one ad view with the current local time; is_uploaded_to_server takes its default
         * 0, which marks the row as not yet sent.
         */
        public void update_Ad_tracking_Table(String adId, String adName) {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();

            Calendar c = Calendar.getInstance();
            // Time is formatted as day/month/year with a 24-hour clock, for example "05/03/2021
            // 14:07:09".
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            contentValues.put("ad_id", adId);
            contentValues.put("ad_access_time", formattedDate);
            contentValues.put("ad_name", adName);

            try{
                database.insertOrThrow("ad_tracking", null, contentValues);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("MasterDB" ,"Exception while entering Ad Tracking details for "+adId);
            } finally {
                contentValues.clear();
                if (database != null)
                    database.close();
            }

        }

        /**
         * Returns the ad views not yet sent and then marks them as sent, so a second call returns
         * only views recorded since the first.
         */
        public JSONArray get_ad_tracking_details() {
            SQLiteDatabase database = null;
            JSONArray contentArray = new JSONArray();
            try {
                database = openDatabase();
                String selectQuery = "SELECT * FROM ad_tracking WHERE is_uploaded_to_server='0'";
                Cursor cursor = database.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject currentJsonObject = new JSONObject();
                        try {
                            currentJsonObject.put("ad_id", cursor.getString(cursor.getColumnIndex("ad_id")));
                            currentJsonObject.put("ad_name", cursor.getString(cursor.getColumnIndex("ad_name")));
                            currentJsonObject.put("ad_access_time", cursor.getString(cursor.getColumnIndex("ad_access_time")));
                            contentArray.put(currentJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    } while (cursor.moveToNext());
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("is_uploaded_to_server", "1");
                // A null where clause marks every row as uploaded, which includes the rows just
                // read.
                database.update("ad_tracking", contentValues, null, null);
                cursor.close();
                contentValues.clear();
                if (database != null)
                    database.close();
            } catch (IllegalStateException e) {
                // On an exception the method still returns the array, holding whatever rows were
                // read before the failure.
                Log.e(TAG, "IllegalStateException while update Adtracking table - need to fix");
            } catch (Exception exception) {
                Log.e(TAG, "Exception while update Adtracking table");
            }

            return contentArray;
        }

        /**
         * Returns the messages of the current chat, those whose is_active_chat is '1'; when there
         * are none the list is empty rather than null.
         */
        public ArrayList<ChatMessagesPojo> getActiveChatMessages() {
            ArrayList<ChatMessagesPojo> chatMessagesArray = new ArrayList<ChatMessagesPojo>();
            SQLiteDatabase database = openDatabase();
            // Integers written to this TEXT column are stored as text by SQLite's column affinity,
            // so an active flag of 1 matches '1'.
            String selectQuery = "SELECT * FROM chat_messages WHERE is_active_chat='1'";
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            ChatMessagesPojo currentChatMessage = new ChatMessagesPojo();
                            currentChatMessage.setChatSessionId(cursor.getLong(cursor.getColumnIndex("chat_session_id")));
                            currentChatMessage.setIsActiveChat(cursor.getInt(cursor.getColumnIndex("is_active_chat")));
                            currentChatMessage.setIsMyMessage(cursor.getInt(cursor.getColumnIndex("is_my_message")));
                            currentChatMessage.setMessageText(cursor.getString(cursor.getColumnIndex("message")));
                            currentChatMessage.setTime(cursor.getString(cursor.getColumnIndex("time")));
                            currentChatMessage.setIsMessageSent(cursor.getInt(cursor.getColumnIndex("is_message_sent")));
                            chatMessagesArray.add(currentChatMessage);
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
            if (database != null)
                closeDatabase(database);
            return chatMessagesArray;
        }

        /**
         * Stores one chat message; is_active_chat comes from the message, so only messages whose
         * flag is 1 show up in getActiveChatMessages.
         */
        public void AddNewChatMessage(ChatMessagesPojo chatMsg) {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("message", chatMsg.getMessageText());
            contentValues.put("time", chatMsg.getTime());
            contentValues.put("is_my_message", chatMsg.getIsMyMessage());
            contentValues.put("is_active_chat", chatMsg.getIsActiveChat());
            contentValues.put("chat_session_id", chatMsg.getChatSessionId());
            contentValues.put("is_message_sent", chatMsg.getIsMessageSent());

            try {
                database.insertOrThrow("chat_messages", null, contentValues);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Marks every stored message as inactive, so getActiveChatMessages returns an empty list
         * until new active messages are added.
         */
        public void disablePreviousChatMessage() {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_active_chat", 0);
            database.update("chat_messages", contentValues, null, null);
            closeDatabase(database);
        }

        /**
         * Sets the sent status on every chat message, not only the latest one.
         */
        public void updateChatMessageSentStatus(int isMessageSent) {
            SQLiteDatabase database = openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_message_sent", isMessageSent);
            database.update("chat_messages", contentValues, null, null);
            closeDatabase(database);
        }

        // ********* Helper method to open database instance. *********
        public synchronized SQLiteDatabase openDatabase() {
            // getWritableDatabase hands back the helper's cached connection, so each caller shares
            // one database object and the counter tracks how many are using it.
            SQLiteDatabase database = getWritableDatabase();
            activeDatabaseCount++;
            return database;
        }

        // ********* Helper method to close database instance. *********
        public synchronized void closeDatabase(SQLiteDatabase database) {
            // The connection is closed only when the last opener releases it, so a close here does
            // not end a query still running for another caller that opened it through
            // openDatabase.
            activeDatabaseCount--;
            if (activeDatabaseCount == 0) {
                if (database != null && database.isOpen()) {
                    database.close();
                    Log.i("OneMasterT" , "In MasterDB : closeDatabase : DB closed");
                }
            }
        }

    }
}
