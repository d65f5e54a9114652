package com.ralvatix.ice.utilities;

import android.os.Environment;

/**
 * Constants shared by the app: content folders, catalogue names, filter columns, ad timing and
 * the names of the request parameters.
 */
public class ParamDefaults {

    /** The app's content folder on external storage; LoginActivity creates DFOE there. */
    public static final String CONTENTDIRECOTY = Environment.getExternalStorageDirectory().getPath() + "/DFOE/";
    /** The catalogue zip that MultipleSocketServer saves, unzips and deletes. */
    public static final String ZIP_FILE_CONTENTDIRECOTY = CONTENTDIRECOTY + "images.zip";
    public static final String ADS_DIRECOTY = CONTENTDIRECOTY + "ads/";
    public static final String BIG_ADS_DIRECTORY = CONTENTDIRECOTY + "big_ads/";

    /** Indexed by catalogue type: 0 opens the video player, 3 the audio player. */
    public static final String[] catelogList = {"Movies", "Games", "Books", "Music"};

    public static final String[] MOVIE_FILTER_CATEGORY = {"Language", "Actor / Actress", "Director"};
    public static final String[] MUSIC_FILTER_CATEGORY = {"Audio / Video", "Language", "Actor / Actress", "Singer", "Movie"};
    /** The filter columns in MainActivity's category order: three for movies, then five for music. */
    public static final String[] mediaFilterColum_name = {"type_language_of_movie", "actor_actress_of_movie",
            "director_of_movie", "type_audio_video_of_music", "type_language_of_music", "actor_actress_of_music",
            "singer_of_music", "movie_from"};

    /** Time between ads, in ms. */
    public static final long Threshold_Time_for_Ads = 30000;
    public static final long Threshold_Time_for_Ads_In_Movies = 30 * 60 * 1000;
    public static final long Threshold_Time_for_Ads_In_Music = 15 * 60 * 1000;

    /** Default SharedPreferences key of the address the server discovery is sent to. */
    public static final String BROADCAST_ADDRESS_KEY = "broadcast_address";
    public static final String BROADCAST_ADDRESS = "255.255.255.255";

    /** Default SharedPreferences key of the sign-in service's address, which ends in "/". */
    public static final String SIGN_IN_ADDRESS_KEY = "sign_in_address";
    public static final String SIGN_IN_ADDRESS = "http://signin.ice.example/";

    public static final String OS_TYPE = "Android";
    public static final String DEVICE_DETAILS = "device_details";
    public static final String REQUEST_PARAMS_OS_VERSION = "os_version";

    /** Free internal memory the app needs, in bytes (200 MB). */
    public static final long MINIMUM_SIZE_REQUIRED = 209715200L;

    public static long ConvertFileSize_MBToBytes(double mb) {
        return (long) (mb * 1024 * 1024);
    }

    public static long ConvertFileSize_GBToBytes(double gb) {
        return (long) (gb * 1024 * 1024 * 1024);
    }

    public static String getMinimumSizeRequiredInSDCard() {
        return (MINIMUM_SIZE_REQUIRED / (1024 * 1024)) + " MB";
    }
}
