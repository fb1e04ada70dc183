/*
 * Collects shared constants: file suffixes and storage paths, key names for stored settings and
 * passed data, numeric codes, lookup tables for steps, resolutions and codecs, and enums for
 * camera, playback, alarm and pan-tilt states. The three resolution tables run in parallel, so one
 * index gives a width/height pair, its text label and its pixel count. The arrays are public and
 * not final, so any caller can replace them or change their entries.
 */
package com.lorviro;

public class ConstantValue {
	
	// file suffixes and storage paths
	public static final String SUFFIX_JPG = ".jpg";
	public static final String SUFFIX_3GP = ".3gp";
	public static final String SUFFIX_MOV = ".mov";
	public static final String SUFFIX_AVI = ".avi";
	public static final String DCIM_PATH = "/mnt/sdcard/DCIM";
	public static final String SOSOCAM_PATH = "/mnt/sdcard/DCIM/UCCAM/";
	
	public static final int  BIT_TO_BYTE = 1024;
	/**
	 * The product 1024 × 1024 = 1,048,576 is computed in int and then widened to long.
	 */
	public static final long SIZE_M = BIT_TO_BYTE*BIT_TO_BYTE;
	public static final int AUDIO_BUFFER_SIZE = 640;
	public static final int AUDIO_BUF_SIZE = 50;


	public static final String STR_NAME_LIST = "name_list";
	public static final String STR_MODE = "mode";
	public static final String STR_PATH = "path";
	public static final String STR_ID = "id";
	public static final String STR_INTENT = "intent";
	public static final String STR_POSITION = "position";
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_PATH = "image_path";
	
	public static final String STR_SET_INFO	= "set_info";
	public static final String STR_STREAM =	"stream";
	public static final String STR_VIDEO_MODE = "video_mode";
	public static final String STR_VIDEO_SPEED_QUALITY = "video_speed_quality";
	
	public static final String STR_CAMERA = "camera";
	public static final String STR_SSID	= "camera_ssid";
	public static final String STR_KEY = "key";
	public static final String STR_KEY_TYPE = "key_type";
	public static final String STR_MANUAL_ADD = "munual_add";
	
	public static final String STR_SATURATION =	"saturation";
	public static final String STR_BRIGHT =	"brightness";
	public static final String STR_CONTRAST	= "contrast";
	public static final String STR_HUE =	"hue";
	public static final String STR_SHARPNESS = "sharpness";
	public static final String STR_BUFFER_TIMER = "buffer_time";
	
	public static final String STR_DDNS_HOST = "ddns_host";
	public static final String STR_DDNS_PORT = "ddns_port";
	public static final String STR_PWD = "pwd";
	public static final String STR_HOST = "host";
	public static final String STR_USER = "user";
	public static final String STR_PORT = "port";
	public static final String STR_UID = "uid";
	public static final String STR_ALIAS = "alias";
	public static final String STR_MODEL = "model";
	public static final String STR_VERSION = "version";
	public static final String STR_CLASS = "class";
	public static final String STR_SSL = "ssl";
	
	public static final String STR_REC_MSG = "rec_msg";		// play rec option
	public static final String STR_REC_MSG_BACKGROUND = "background_rec_msg"; // play rec option
	public static final String STR_INTERNET_MODE = "internet_mode";
	
	/**
	 * Two property names, each ended by a NUL character, form a NUL-separated list: "model", NUL,
	 * "resolution_capability", NUL.
	 */
	public static final String STR_INIT_PROPERTIES = "model" +	'\0' +
			"resolution_capability" + '\0';

	public static final String STR_SEARCHED_INFO = "searched_info";
	public static final String STR_VALUE_LIST =	"value_list";
	public static final String STR_GUIDE_TYPE = "guide";
	public static final String STR_QR_INFO = "content";
    public static final String WIFI_TEXT = "wifi_text";
    public static final String SSID="ssid";
    public static final String STR_WIFI = "wifi";
    public static final String STR_WIFI_PWD = "wifi_pwd";
    public static final String STR_MOBLE_RECONNABLE="mobile_reconnable";
    public static final String STR_WIFI_RECONNABLE="wifi_reconnable";
    public static final String STR_TF_FILE="tf_file";
	
	public static final String STR_TITLE = "title";
	public static final String STR_ACCOUNT = "accout";
	public static final String STR_SID = "sid";
	/**
	 * Equals 2,147,483,647, the largest int value.
	 */
	public static final  int SEQ_MAX_VALUE = Integer.MAX_VALUE;
    public static final String REMEBER_PWD="remeber_pwd";
    public static final String ENCRYPTION="encryption";
    public static final String REMEBER_USERNAME="remeber_username";
    public static final String STR_ACCOUNT_INFO ="account_info";
    
    
    /**
     * Guide codes take 0 to 3 and the message codes below take 100 to 106, so the two sets never
     * share a value.
     */
    public static final int GUIDE_AP		=	0;
	public static final int GUIDE_WPS		= 	1;
	public static final int GUIDE_LINE 		=	2;
	public static final int GUIDE_QRCODE 	=	3;	
	public static final int MONITORED_STATUS_CHANGED	=100;
	public static final int CAMERA_STATISTIC	=101;
	public static final int SET_PARAMETERS_RESULT	=102;
	public static final int GET_PARAMETERS_RESULT	=103;
	public static final int GET_PROPERTISE_RESULT	=104;
	public static final int MONITORED_STATUS_RESULT	=105;
	public static final int PTZ_CONTROL_RESULT	=106;
	
	
    public static int index_adjust[] = {-1, -1, -1, -1, 2, 4, 6, 8};
	
	/**
	 * Holds 89 strictly rising values from 7 to 32767, the largest signed 16-bit number, so valid
	 * indexes are 0 to 88.
	 */
	public static int step_table[] = { 7,     8,     9,    10,    11,    12,    13,   14,    16,    17,    
		19,    21,    23,    25,    28,    31,    34,    37,    41,    45,     
		50,    55,    60,    66,    73,    80,    88,    97,   107,   118,     
		130,   143,   157,   173,   190,   209,   230,   253,   279,   307,
		337,   371,   408,   449,   494,   544,   598,   658,   724,   796,
		876,   963,  1060,  1166,  1282,  1411,  1552,  1707,  1878,  2066,  
		2272,  2499,  2749,  3024,  3327,  3660,  4026,  4428,  4871,  5358,  
		5894,  6484,  7132,  7845,  8630,  9493, 10442, 11487, 12635, 13899,  
		15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	/**
	 * Twenty {width, height} pairs. Index i here matches RESOLUTION_TABLE[i] and
	 * RESOLUTION_TABLE_INT[i], so an entry added or moved in one table must be added or moved in
	 * all three.
	 */
	public static int [][] width_heigth_talble ={
		{128,96},{160,112},{160,120},{176,144},{320,240},{352,288},{640,480},
		{704,576},{720,576},{800,600},{1024,768},{1280,720},{256,144},
		{384,216},{512,288},{640,360},{768,432},{896,504},{1024,576},{1280,960},
	};
	
	/**
	 * Labels for the pairs above, matched by index. The spacing varies between entries, as in "176
	 * * 144" and " 384*216".
	 */
	public static String [] RESOLUTION_TABLE={
		"128*96",
		"160*112",
		"160*120",		
		"176 * 144",
		"320*240",	
		"352*288",	
		"640*480",	
		"704*576",	
		"720*576",	
		"800*600",
		"1024*768",	
		"1280*720",
		"256*144",
		" 384*216",
		"512* 288 ",
		"640*360",
		"768*432",
		"896* 504",
		"1024*576 ",
		"1280*960"
	};
	
	/**
	 * Each value is the width × height of the pair at the same index, for example 1280 × 720 =
	 * 921,600 and 1280 × 960 = 1,228,800. The list follows table order, not size, so 36,864 comes
	 * after 921,600.
	 */
	public static int []RESOLUTION_TABLE_INT={
		12288,		
		17920,
		19200,		
		25344,
		76800,	
		101376,	
		307200,	
		405504,	
		414720,	
		480000,
		786432,	
		921600,
		36864,
		82944,
		147456,
		230400,
		331776,
		451584,
		589824,
		1228800
	};

	/**
	 * Names in the same order as VIDEO_CODEC, so VIDEO_CODEC.H264.ordinal(), which is 2, indexes
	 * "H264".
	 */
	public static String []VIDEO_CODE_TABLE={
		"MJPEG",
		"MPEG",
		"H264"
	};
	
	/**
	 * Ordinals 0 to 11 match the first twelve rows of the resolution tables; for example, VGA has
	 * ordinal 6 and width_heigth_talble[6] is {640,480}. The last eight table sizes have no
	 * constant here.
	 */
	public enum RESOLUTION{
		SQCIF,			//128*96	
		QQVGA_H112,		//160*112
		QQVGA,			//160*120
		QCIF,			//176*144
		QVGA,			//320*240
		CIF,			//352*288
		VGA,			//640*480
		D1_W704,		//704*576
		D1,				//720*576
		SVGA,			//800*600
		XGA,			//1024*768
		H720P			//1280*720
	}
	
	public enum VIDEO_CODEC{
		MJPG,	//MJPG
		MP4S,	//MP4s (MPEG)
		H264	//H264
	}
	

	public enum CAMERA_STATUS{
		DISCONNECTED,
		CONNECTING,
		VERIFYING,
		CONNECTED
	}
	
	/**
	 * Without public, this enum and ALARM_STATUS and CAMERA_SET_RESULT are visible only inside
	 * com.lorviro.
	 */
	enum PLAY_STATUS{
		STOPPED,
		REQUESTING,
		PLAYING
	}
	
	public enum CAM_ERROR{
		ERROR_OK
	}
	
	enum ALARM_STATUS{
		NONE,
		MOTION_DETECTING,
		TRIGGER_DETECTING,
		SOUND_DETECTING,
		TEMPERATURE_DETECTING,
		COMM_DETECTING
	}
	
	/**
	 * Ordinals follow declaration order, from T_STOP at 0 to F_FAR at 28, so inserting or moving a
	 * constant shifts every later ordinal.
	 */
	public enum PTZ_COMMAND{
		T_STOP,
		T_UP,
		T_DOWN,
		P_STOP,
		P_LEFT,
		P_RIGHT,
		PT_STOP,
		PT_UP_LEFT,
		PT_UP_RIGHT,
		PT_DOWN_LEFT,
		PT_DOWN_RIGHT,
		PT_CALIBRATION,
		PT_CENTER,
		T_PATROL,
		P_PATROL,
		TRACK_PATROL,
		SET_PRESET,
		GO_PRESET,
		Z_STOP,
		Z_WIDE,
		Z_TELE,
		I_STOP,
		I_OPEN,
		I_CLOSE,
		IR_SWITCH,
		ALARM_IOOUT,
		F_STOP,
		F_NEAR,
		F_FAR,
	}
	
	enum CAMERA_SET_RESULT{
		SET_OK,
		SET_VERIFY_FAIL,
		SET_NO_PERMISSION,
		SET_PARAM_ERROR,
		SET_NO_RESPONE,
		SET_NET_ERROR
	}
	
	public static enum CAMERA_MODEL{
		RC9264,
		RC2409M,
		RC2409H
	}
	
	public static enum CAMERA_CONNECT_MODE{
		CONNECT_TO_CAMERA,
		CONNECT_BY_CAMERA,
		P2P
	}

}
