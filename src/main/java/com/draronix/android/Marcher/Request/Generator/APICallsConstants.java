/*
 * Holds the string constants shared by the request code: local file names for cached data, JSON
 * key names, tree node type names, the DataManager keys that hold file paths, and request and
 * response field names. Because this is an interface, every field is implicitly public, static and
 * final, and callers reach them as APICallsConstants.NAME. RequestGenerator reads the Path: keys
 * from DataManager to build the URLs that download the trees, blocks, definitions, strings, media
 * and date markers files.
 */
package com.draronix.android.Marcher.Request.Generator;

/**
 * Function - Provides constants specific to usage of apis
 */
public interface APICallsConstants {

	public static final String BASE_URL = "";
	
	//File names and paths
	public static final String FILE_CACHE_FILE_LOCATION_JSON = "cacheFileLocation.txt";
	public static final String FILE_MISSIONS_STATES_JSON = "missionsStates.txt";
	public static final String FILE_DATE_MARKERS_JSON = "dataMarkers.txt";
	public static final String FILE_DEFINITIONS_JSON = "definitions.txt";
	public static final String FILE_TREES_JSON = "trees.txt";
	public static final String FILE_BLOCKS_JSON = "blocks.txt";
	public static final String FILE_LOCAL_STRINGS_JSON = "localStrings.txt";
	public static final String FILE_LOCAL_MEDIA_JSON = "localMedia.txt";
	
	//key name for json objects
    public static final String KEY_NAME_CODE = "code";
    public static final String KEY_NAME_FILE = "file";
    public static final String KEY_NAME_FILE_YOUTUBE = "file_youtube";
    public static final String KEY_NAME_IMAGE = "image";
    public static final String KEY_NAME_LABEL = "label";
    public static final String KEY_NAME_RELEASED = "released";
    public static final String KEY_NAME_RELEASE_DATE = "release_date";
    public static final String KEY_NAME_RELEASE_DATE_TS = "release_date_ts";
    public static final String KEY_NAME_THUMBNAIL = "thumbnail";
    public static final String KEY_NAME_TIMESTAMP = "timestamp";
    
    //Parent types that can appear in the tree
    public static final String KEY_TYPE_GAME = "Game";
    public static final String KEY_TYPE_GAMEMISSION = "GameMission";
    public static final String KEY_TYPE_IMAGEGALLERY = "ImageGallery";
    public static final String KEY_TYPE_CLIPGALLERY = "ClipGallery";
    public static final String KEY_TYPE_COUNTRIES = "Countries";
    public static final String KEY_TYPE_COUNTRY = "Country";
    public static final String KEY_TYPE_CLIPGALLERYITEM = "ClipGalleryItem";
    public static final String KEY_TYPE_IMAGEGALLERYITEM = "ImageGalleryItem";
    public static final String KEY_TYPE_MOBILEAPP = "MobileApp";
    
    //Generic paths for client
    public static final String KEY_CDN = "PATH:cdn"; 
    /**
     * RequestGenerator looks up each Path: key in DataManager, casts the stored value to String
     * and replaces every "./" in it with its cdn base before setting it as the URL. For example, a
     * stored "./data/trees.json" becomes that base followed by "data/trees.json". If the key holds
     * nothing, the cast gives null and the replace throws. The exception is caught and logged, and
     * the request is returned without a URL.
     */
    public static final String KEY_TREES_PATH = "Path:trees";
    public static final String KEY_BLOCKS_PATH = "Path:blocks";
    public static final String KEY_DEFINITIONS_PATH = "Path:definitions";
    public static final String KEY_STRINGS_PATH = "Path:strings";
    public static final String KEY_MEDIA_PATH = "Path:media";
    public static final String KEY_DATE_MARKERS_PATH = "Path:date_markers"; 
    
    /**
     * This key uses a Key: prefix instead of Path:, and RequestGenerator does not read it when it
     * builds URLs.
     */
    public static final String KEY_DATE_MARKERS_OFFSET = "Key:Date_Markers_offset";
    
	/**
	 * This String shares its simple name with the int ResultType.SUCCESS. A class that implements
	 * both interfaces must qualify the name, because an unqualified SUCCESS would be an ambiguous
	 * reference and would not compile.
	 */
	public final static String SUCCESS = "success";
	public final static String REQUEST_ID = "request_id";
	public final static String MESSAGES = "messages";
	
	public final static String ID = "id";
	/**
	 * The plain "cdn" field name is a different string from the DataManager key KEY_CDN
	 * ("PATH:cdn"), so the two cannot be swapped for each other.
	 */
	public final static String CDN = "cdn";
	public final static String TYPE = "type";
	public final static String NAME = "name";
	public final static String FULL = "full";
	
	/**
	 * The leading '#' is part of each key string, so lookups must include it.
	 */
	public final static String HASH_VALUE  = "#value";
	public final static String HASH_LANG  = "#lang";
	public final static String HASH_ID  = "#id";

	public final static String PROPERTIES="properties";
	
	//Symbol string values
	public final static String FOREGROUND = "foreground";
	public final static String BACKGROUND = "background";
	public final static String FOOTER = "footer";
	public final static String CLIPS = "clips";
	
	
	/////////////////////////////////////////////////////////////////////
	/////////////// Params/////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
    //Parameters
	public final static String PATHS = "paths";
	public final static String PATH = "path";
	public final static String PREFIX = "prefix";
	public final static String SUFFIX = "suffix";
	public final static String LOCALISATION = "localisation";
	
	public final static String ROOT = "root";
	public final static String TREES = "trees";
	public final static String BLOCKS = "blocks";
	public final static String DEFINITIONS = "definitions";
	public final static String STRINGS = "strings";
	public final static String MEDIA = "media";
	public final static String CHILD_BLOCKS="child_blocks";
	
	public final static String DATE_MARKERS = "date_markers";
	public final static String VALUES = "values";	
	
	//leaderboard
	public final static String LEADERBOARD = "leaderboard";
	public final static String RANK = "rank";
	public final static String GLOBAL_RANK = "global_rank";
	public final static String COUNTRY_RANK = "country_rank";
	public final static String FB_NAME = "fb_name";
	public final static String FB_UID = "fb_uid";
	public final static String SCORE = "score";
	
	//score
	public final static String MODE = "mode";
	public final static String STATES = "states";
	/**
	 * THUMBNAIL, CODE and LABEL hold the same strings as KEY_NAME_THUMBNAIL, KEY_NAME_CODE and
	 * KEY_NAME_LABEL. If one of a pair is changed alone, the two names will stop matching the same
	 * JSON key.
	 */
	public final static String THUMBNAIL = "thumbnail";
	public final static String CODE = "code";
	public final static String LABEL= "label";
	
	//missions
	public final static String MISSIONS = "missions";
	public final static String MISSION_COUNT = "mission_count";
	
	public final static String COUNTRIES = "countries";
	public final static String COUNTRY_ID = "country_id";
	
	//rewards
	public final static String ASSET = "asset";
	
	public final static String DATA = "data";
	public final static String MESSAGE = "message";
	public final static String YOUTUBE = "youtube";
	public final static String IMAGES = "images";
	public final static String TOTAL_SCORE = "total_score";
	public final static String OFFSET = "offset";
	public final static String YOUTUBE_ID = "youtube_id";
	public final static String BLOCK_ID = "block_id";
	public final static String OUTPUT_MODE = "output_mode";
}
