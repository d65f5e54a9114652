/*
 * Holds the table and column names of the local database as string constants, grouped into one
 * nested class per table. Each nested class has an integer TABLE_ID from 1 to 10, and no two
 * tables share a value. The nested classes are inner rather than static, but every field is a
 * compile-time constant, so callers read them as MasterMetaData.Table.FIELD without creating any
 * object. Several tables reuse identical column strings.
 */
package com.ralvatix.ice.contentprovider;

/**
 * <p>
 * MasterMetaData
 * </p>
 * <p>
 * This class containing the table names and there column names as
 * constants
 * </p>
 */
public class MasterMetaData{
	/**
	 * Nothing needs an instance, since every member is a static constant; the nested classes are
	 * not static, so instantiating one would need an enclosing MasterMetaData object.
	 */
	public MasterMetaData() {
	}

	/**
	 * Timetable table whose plural ARRIVAL_TIMES and DEPARTURE_TIMES columns differ from the
	 * singular ARRIVAL_TIME and DEPARTURE_TIME of Current_Train_details.
	 */
	public class All_Trains_Details {
		/**
		 * Under older Java language rules, an inner class may declare static fields only as
		 * compile-time constants, so these values should stay literal.
		 */
		public final static String TABLE_NAME = "all_trains_details";
		public final static String TRAIN_NUMBER = "train_number";
		public final static String TRAIN_NAME = "train_name";
		public final static String STATIONS_COVERING = "stations_covering";
		public final static String ARRIVAL_TIMES = "arrival_times";
		public final static String DEPARTURE_TIMES = "departure_times";
		public final static int TABLE_ID = 1;
	}


	/**
	 * Its four column strings equal the station columns of Current_Train_details.
	 */
	public class All_Stations_Details {
		public final static String TABLE_NAME = "all_stations_details";
		public final static String STATION_CODE = "station_code";
		public final static String STATION_NAME = "station_name";
		public final static String STATION_LATITUDE = "station_latitude";
		public final static String STATION_LONGITUDE = "station_longitude";
		public final static int TABLE_ID = 2;
	}


	/**
	 * One row per station of a train: the train columns match All_Trains_Details, the station
	 * columns match All_Stations_Details, and IS_STATION_COVERED adds a per-station flag.
	 */
	public class Current_Train_details {
		public final static String TABLE_NAME = "current_train_details";
		public final static String TRAIN_NUMBER = "train_number";
		public final static String TRAIN_NAME = "train_name";
		public final static String STATION_CODE = "station_code";
		public final static String STATION_NAME = "station_name";
		public final static String STATION_LATITUDE = "station_latitude";
		public final static String STATION_LONGITUDE = "station_longitude";
		public final static String ARRIVAL_TIME = "arrival_time";
		public final static String DEPARTURE_TIME = "departure_time";
		public final static String IS_STATION_COVERED = "is_station_covered";
		public final static int TABLE_ID = 3;
	}
	
	/**
	 * Alarm rows identified by client MAC and IP address, each naming an alarm type and a station.
	 */
	public class Client_Alarm_Details {
		public final static String TABLE_NAME = "client_alarm_details";
		public final static String CLIENT_MAC_ADDRESS = "client_mac_address";
		public final static String CLIENT_IP_ADDRESS = "client_ip_address";
		
		public final static String ALARM_TYPE = "alarm_type";
		public final static String ALARM_STATION = "alarm_station";
		
		public final static int TABLE_ID = 4;
	}

	
	/**
	 * Movie, music and book tables share the CONTENT_ID, CONTENT_TITLE and thumbnail_image_name
	 * column strings, so those three columns can be read by the same names from any of them.
	 */
	public class Movie_details {
		public final static String TABLE_NAME = "movie_details";
		public final static String CONTENT_ID = "content_id";
		public final static String CONTENT_TITLE = "content_title"; 
		
		public final static String NAME_OF_MOVIE = "name_of_movie";
		public final static String FILE_PATH_OF_MOVIE = "file_path_of_movie";
		public final static String DIRECTOR_OF_MOVIE = "director_of_movie";
		public final static String TYPE_LANGUAGE_OF_MOVIE = "type_language_of_movie";
		public final static String SIZE_OF_MOVIE = "size_of_movie";
		public final static String LENGTH_OF_MOVIE = "length_of_movie";
		public final static String ACTOR_ACTRESS_OF_MOVIE = "actor_actress_of_movie";
		public final static String THUMNAIL_IMAGE_NAME = "thumbnail_image_name";
		
		public final static int TABLE_ID = 5;
	}
	
	/**
	 * Beyond the movie-style fields, music rows add MOVIE_FROM and an audio or video type column.
	 */
	public class Music_details {
		public final static String TABLE_NAME = "music_details";
		public final static String CONTENT_ID = "content_id";
		public final static String CONTENT_TITLE = "content_title";
		
		public final static String NAME_OF_MUSIC = "name_of_music";
		public final static String FILE_PATH_OF_MUSIC = "file_path_of_music";
		public final static String SINGER_OF_MUSIC = "singer_of_music";
		public final static String TYPE_LANGUAGE_OF_MUSIC = "type_language_of_music";
		public final static String SIZE_OF_MUSIC = "size_of_music";
		public final static String LENGTH_OF_MUSIC = "length_of_music";
		public final static String ACTOR_ACTRESS_OF_MUSIC = "actor_actress_of_music";
		public final static String MOVIE_FROM = "movie_from";
		public final static String THUMNAIL_IMAGE_NAME = "thumbnail_image_name";
		public final static String TYPE_AUDIO_VIDEO_OF_MUSIC = "type_audio_video_of_music";
		
		public final static int TABLE_ID = 6;
	}
	
	
	/**
	 * NUMBER_OF_PAGES stands where the movie and music tables keep a length column.
	 */
	public class Book_Details {
		public final static String TABLE_NAME = "book_details";
		public final static String CONTENT_ID = "content_id";
		public final static String CONTENT_TITLE = "content_title";
		
		public final static String NAME_OF_BOOK = "name_of_book";
		public final static String FILE_PATH_OF_BOOK = "file_path_of_book";
		public final static String AUTHER_OF_BOOK = "author_of_book";
		public final static String TYPE_LANGUAGE_OF_BOOK = "type_language_of_book";
		public final static String SIZE_OF_BOOK = "size_of_book";
		public final static String NUMBER_OF_PAGES = "number_of_pages";
		public final static String PUBLISHER_OF_BOOK = "publisher_of_book";
		public final static String TYPE_MAGAZINE_NOVEL_OF_BOOK = "type_magazine_novel_of_book";
		public final static String THUMNAIL_IMAGE_NAME = "thumbnail_image_name";
		
		
		public final static int TABLE_ID = 7;
		
	}
	
	/**
	 * AD_ID and AD_NAME match the AdDetails strings, and the AD_DETAILS column string equals
	 * AdDetails.TABLE_NAME.
	 */
	public class AdTracking {
		public final static String TABLE_NAME = "ad_tracking";
		public final static String CLIENT_MAC_OR_INSTANCE_ID = "client_mac_or_instance_id";
		public final static String CLIENT_PASS_KEY = "client_pass_key";
		public final static String CLIENT_NUMBER = "client_number";
		public final static String AD_DETAILS = "ad_details";
		public final static String AD_ID = "ad_id";
		public final static String AD_NAME = "ad_name";
		public final static String AD_ACCESS_TIME = "ad_access_time";
		public final static String IS_UPLOADED_T0_SERVER="is_uploaded_to_server";
		
		public final static int TABLE_ID = 8;
		
	}
	
	public class AdDetails {
		public final static String TABLE_NAME = "ad_details";
		public final static String AD_ID = "ad_id";
		public final static String AD_NAME = "ad_name";		
		public final static String AD_TYPE = "ad_type";
		public final static String AD_FILE_TYPE="ad_file_type";
		
		public final static int TABLE_ID = 9;
	}
	
	/**
	 * Messages grouped by CHAT_SESSION_ID, with flags for own message, active chat and sent state.
	 */
	public class ChatMessages {
		public final static String TABLE_NAME = "chat_messages";
		public final static String CHAT_SESSION_ID = "chat_session_id";
		public final static String MESSAGE = "message";
		public final static String TIME = "time";
		public final static String IS_MY_MESSAGE = "is_my_message";
		public final static String IS_ACTIVE_CHAT = "is_active_chat";	
		public final static String IS_MESSAGE_SENT="is_message_sent";
		
		public final static int TABLE_ID = 10;
	}
	
}
