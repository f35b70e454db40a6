/*
 * Shared compile-time constants for the app: string keys for extras, cached data and preferences;
 * integer codes for messages, sounds, animations, music choices and game operations; and map,
 * distance and text-size settings. Fields in an interface are implicitly public, static and final,
 * so any class reads them as Constant.NAME. Because they are compile-time constants, their values
 * are copied into each class that uses them, and those classes must be rebuilt after a value here
 * changes.
 */
package com.draronix.android.Marcher.Util;

public interface Constant {
	
	boolean DEBUG = false;
	
	/**
	 * JSONFileCreater also uses this to build its storage path under the app's data directory, so
	 * it must match the application's package.
	 */
	String PACKAGE_NAME = "com.draronix.android.Marcher";
	
	/**
	 * Keys match by exact string, so changing a value no longer finds anything stored or passed
	 * under the old string.
	 */
	String KEY_MISSION = "MISSION";
	String KEY_MISSION_ID = "MISSION_ID";
	String KEY_MISSION_STATE = "MISSION_STATE";
	
	String KEY_FB_LOGOUT = "FB_LOGOUT";
	
	String KEY_IMAGE_INDEX = "INDEX:IMAGE";
	String KEY_CAST_CREW_ID = "CAST_CREW_ID";
	String KEY_CAST_CREW_NAME = "CAST_CREW_NAME";
	String KEY_CAST_CREW_DESC = "CAST_CREW_DESC";
	String KEY_CAST_CREW_URL = "CAST_CREW_URL";
	String KEY_CLIP_ID = "CLIP_ID";
	
	String KEY_URL = "KEY:URL";
	String KEY_URL_VIDEO = "KEY:VIDEO_URL";

	String KEY_CACHE_DATA_MEDIA = "CACHE:MEDIA";
	String KEY_CACHE_DATA_STRINGS = "CACHE:STRINGS";
	String KEY_CACHE_CASTGALLERY = "CACHE:CASTGALLERY";
	String KEY_CACHE_CLIPGALLERY = "CACHE:CLIPGALLERY";
	String KEY_CACHE_IMAGEGALLERY = "CACHE:IMAGEGALLERY";
	String KEY_CACHE_GAMEMISSION = "CACHE:GAMEMISSION";
	String KEY_CACHE_FB_USER = "CACHE:FB_USER";
	String KEY_CACHE_SCORE = "CACHE:SCORE";
	String KEY_CACHE_LEADERBOARD = "CACHE:LEADERBOARD";
	String KEY_CACHE_GAME_DECRYPTED_COUNT = "CACHE:GAME_DECRYPTED_COUNT";
	String KEY_CACHE_COUNTRIES = "CACHE:COUNTRIES";
	
	String KEY_PREFERENCES_FB_UID = "PREFERENCES:FB_UID";
	String KEY_PREFERENCES_REWARD_ASSET_PATH = "PREFERENCES:REWARD_ASSET";
	String KEY_PREFERENCES_MISSION_ID = "PREFERENCES:MISSION_ID";
	String KEY_PREFERENCES_SCORE = "PREFERENCES:SCORE";
	String KEY_PREFERENCES_SHARE_SCORE = "PREFERENCES:SHARE_SCORE";
	
	String HASH_SALT = "HASH_SALT_PLACEHOLDER";
	String HASH_REWARD = "HASH_REWARD_PLACEHOLDER";
	
	int COUNTRY_RANK = 65;
	int WORLD_RANK = 64;
	
	String LANGUAGE_DEFAULT = "en";
	
	String URL_BOURNE_DVDRELEASE = "https://www.movie.example/dvd/index.html";
	String URL_BOURNE_TWITTER = "https://m.twitter.com/ExampleStudio/";
	String URL_BOURNE_FB = "https://m.facebook.com/ExampleFilmSeries";
	String URL_BOURNE_GPLUS = "https://plus.google.com/000000000000000000000/posts";
	String URL_BOURNE_SHOWTIMES = "http://mobile.fandango.com/moviedetails?fmovieid=moviesearch147179";
	
	String URL_GPLUS_DIRECT_SHARE = "https://plus.google.com/share?url=";
	String URL_FB_DIRECT_SHARE = "https://m.facebook.com/sharer.php?u=";
	String URL_TW_DIRECT_SHARE = "http://mobile.twitter.com/home?status=";
	String URL_YOUTUBE_SHARE_LINK = "http://www.youtube.com/watch?v=";

	int REQUEST_CODE_TOGGLEGPS = 96;
	int REQUEST_CODE_TOGGLENETWORK = 97;
	
	/**
	 * Codes are only unique within their own group: 0x80 to 0x89 for button, flicker and sound
	 * events, 0x90 and 0x91 for launch, and 0x180 to 0x183 for stealth and click sounds.
	 */
	int OPERATION_LAUNCH = 0x90;
	int OPERATION_LAUNCH_NO_NETWORK = 0x91;
	
	int BUTTON_CLOSED = 0x80;
	int BUTTON_OPEN = 0x81;
	
	int TITLE_FLICKER = 0x82;
	int SOUND_CHECKPOINT = 0x83;
	int SOUND_COUNTDOWN = 0x84;
	int SOUND_DECRYPTING = 0x85;
	int SOUND_WARNING = 0x86;
	int SOUND_FAIL = 0x87;
	int SOUND_SUCCESS = 0x88;
	int SOUND_LOCATED = 0x89;

	/**
	 * These reuse 0x110, 0x111 and 0x112, the same values as OPERATION_GAME_WARNING,
	 * OPERATION_GAME_DANGER and OPERATION_GAME_DECRYPTION, so a single switch cannot tell the two
	 * groups apart.
	 */
	int MAIN_TITLE_ANIMATION = 0x110;
	int MAIN_BLACKBLOCKS_ANIMATION = 0x111;
	int CLASSIFIED_BLACKBLOCKS_ANIMATION = 0x112;
	
	int BUTTON_CLICK = 0x182;
	int SOUND_STEALTH_START = 0x180;
	int SOUND_STEALTH_END = 0x181;
	int SOUND_STATIC_AUDIO = 0x183;
	
	/**
	 * AudioPlayer's constructor loads a clip only for 0x51 to 0x54 and for 0x58. The intro,
	 * stealth, start and stop codes fall to its default case and get no clip.
	 */
	int AUDIO_INTRO_MUSIC = 0x50;
	int AUDIO_BACKGROUND_MUSIC = 0x51;
	int AUDIO_STATIC_MUSIC = 0x52;
	int AUDIO_WARNING_MUSIC = 0x53;
	int AUDIO_DANGER_MUSIC = 0x54;
	int AUDIO_STEALTH_MUSIC = 0x55;
	int AUDIO_START = 0x56;
	int AUDIO_STOP = 0x57;
	int AUDIO_INTRO_AND_STEALTH_MUSIC = 0x58;
	
	int STATIC_MUSIC_INTERVAL = 100;
	int STATIC_MUSIC_INTERVAL_MIN = 500;
	int STATIC_MUSIC_INTERVAL_MAX = 12000;
    
  //gps
	int DEFAULT_MISSION = 0;
	int DEFAULT_ZOOMLEVEL_HDPI = 19;
	int DEFAULT_ZOOMLEVEL_MDPI = 18;
	int DEFAULT_ZOOMLEVEL_LDPI = 18;
	
	float THRESHOLD_VELOCITY = 1000.0f;
	
	float LOCATION_UPDATE_DISTANCE_INTERVAL = 1;
	float MAP_ACCURACY = 75;
	
	int DANGER_DISTANCE = 15; //meters
	int WARNING_DISTANCE = 100; //meters

	/*
	 * Game operation codes
	 */
	final String NEXT_SCREEN_CLASS_NAME = "nextScreenClassName";
	/**
	 * The final static modifiers add nothing here, since every interface field already has them.
	 */
	final static int OPERATION_GAME_STEALTH = 0x108;
	final static int OPERATION_GAME_MOVING_ENEMY = 0x109;

	final static int OPERATION_GAME_DANGER = 0x111;
	final static int OPERATION_GAME_WARNING = 0x110;
	final static int OPERATION_GAME_DECRYPTION = 0x112;
	final static int OPERATION_GAME_COMPLETED = 0x113;

	final static int OPERATION_GAME_COUNTDOWN = 0x106;
	final static int OPERATION_GAME_START = 0x107;

	final static int OPERATION_GAME_ADD_LOCATION = 0x101;
	final static int OPERATION_GAME_SCAN_LOCATION = 0x100;    
	final static int OPERATION_GAME_ADD_ENEMY = 0x103;
	final static int OPERATION_GAME_SCAN_ENEMY = 0x102;
	final static int OPERATION_GAME_ADD_CHECKPOINT = 0x105;
	final static int OPERATION_GAME_SCAN_CHECKPOINT = 0x104;
	
	String KEY_RANK_TYPE = "RANK_TYPE"; 

	/*
	 * Route
	 */
	String ROUTE_DRIVING = "";
	String ROUTE_WALKING = "w";
	String ROUTE_BIKING = "b";
	String ROUTE_PUBLIC_TRANSIT = "r";
	String ROUTE_AVOID_HIGHWAYS = "h";
	String ROUTE_AVOID_TOLLS = "t";
	
	int MAXIMUM_ALTITUDE_FRACTION_DIGITS = 3;

	int REROUTE_INTERVAL = 20;

	int SWIPE_MIN_DISTANCE = 40;
    
	/**
	 * Each _LARGE variant is equal to or larger than its base size, for example 23 and 27 for the
	 * main menu.
	 */
	float TEXT_SIZE_SCREEN_HEADER = 22.0f;
	float TEXT_SIZE_BRIEIFING_BUTTON = 20.0f;
	float TEXT_SIZE_BRIEIFING_BUTTON_LARGE = 24.0f;
	float TEXT_SIZE_GAME_INTRO_CAPTION = 12.0f;
	float TEXT_SIZE_GAME_BUTTON = 20.0f;
	float TEXT_SIZE_GAME_BUTTON_LARGE = 24.0f;
	float TEXT_SIZE_GAME_MODE_BUTTON = 12.0f;
	float TEXT_SIZE_GAME_HEADER = 19.0f;
	float TEXT_SIZE_GAME_MESSAGE = 14.0f;
	float TEXT_SIZE_GAME_MESSAGE_BOX = 19.0f;
	float TEXT_SIZE_GAME_MISSION_TEXT = 14.0f;
	
	float TEXT_SIZE_MAIN_MENU = 23.0f;
	float TEXT_SIZE_MAIN_MENU_MISSION = 25.0f;
	float TEXT_SIZE_MAIN_MENU_LARGE = 27.0f;
	float TEXT_SIZE_MAIN_MENU_MISSION_LARGE = 27.0f;
	float TEXT_SIZE_CLASSIFIED = 23.0f;
	float TEXT_SIZE_CLASSIFIED_LARGE = 27.0f;

	float TEXT_SIZE_AGENT_RANKINGS_PROFILE = 20.0f;
	float TEXT_SIZE_AGENT_RANKINGS_DETAILS = 17.0f;
	float TEXT_SIZE_AGENT_RANKINGS_NUMBER = 18.0f;
	float TEXT_SIZE_AGENT_RANKINGS_MESSAGE = 14.0f;
	float TEXT_SIZE_AGENT_RANKINGS_BUTTON = 20.0f;
	float TEXT_SIZE_AGENT_RANKINGS_BUTTON_LARGE = 24.0f;
	
	float TEXT_SIZE_STORY_PAGE = 14.0f;

	float TEXT_SIZE_CLIP_DESCRIPTION = 13.0f;
	float TEXT_SIZE_CLIP_TIME = 13.0f;
	
	/**
	 * Equatorial Earth radius in meters. RandomPoint divides a distance in meters by it to get the
	 * angle that distance spans, so 100 m gives about 1.57e-5 radians.
	 */
	double EARTHRADIUS = 6378137.0;
	
}
