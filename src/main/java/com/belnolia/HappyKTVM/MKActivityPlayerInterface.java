/*
 * Holds the integer message codes, Bundle keys and command and event strings that the player
 * screen and the playback module exchange, plus the shared vocal-track mode. The static field
 * curvocalstatus records the last chosen vocal mode. setVocal and sendCmdVocalChange update it,
 * store the matching on/off string through MKConfigManager.saveFunc, and pass that same string to
 * MKPlayer.setVocal. getCurPlayStatus asks MKPlayer for its state string on each call instead of
 * relying on a cached value. All members are static, so this state is shared by every caller and
 * no instance is needed.
 */
package com.belnolia.HappyKTVM;

import com.belnolia.HappyKTVM.module.MKPlayer;

public class MKActivityPlayerInterface {

    /**
     * Starts at 1, which equals music_vocal_off, so the first sendCmdVocalChange call switches the
     * vocal track on. It is public and non-final, so code outside the setters can change it
     * without MKPlayer being told.
     */
    public static int curvocalstatus = 1;
	/**
	 * Vocal mode codes. Only on and off ever reach MKPlayer: setVocal(int) sends "off" for follow,
	 * idle or any other value that is not music_vocal_on.
	 */
	public static final int music_vocal_on = 0;
	public static final int music_vocal_off = 1;
	public static final int music_vocal_follow = 2;
	public static final int music_vocal_idle = -1;
	/**
	 * Timer periods: the function refresh uses 200, shorter than the 500 shared by the UI refresh
	 * and the long function refresh.
	 */
	public static final int m_ui_reflash_interval = 500;    //UI重画时间间隔
	public static final int m_func_reflash_interval = 200;
	public static final int m_func_reflash_interval_long = 500;

	//MainActivity与MKUImanager、Music相关全局变量
	public static final int msg_reflash_ui = 1; //主Activity定时器刷新指令
	/**
	 * Message codes are not in numeric order (msg_init_ui_toplayer is 6 and
	 * msg_reflash_playbackbar is 9). Every code in this class is distinct, so one handler can
	 * switch on all of them, and a new code must avoid the values already taken.
	 */
	public static final int msg_init_ui = 2;    //刷新指令
	public static final int msg_init_ui_toplayer = 6;
	public static final int msg_play_song = 3;  //开始播放点歌
	public static final int msg_play_rec = 4;
	public static final int msg_stop_song = 5;  //停止
	public static final int msg_get_totaltime = 7;  //获取时间
	public static final int msg_play_nextsong = 10; //下一首歌
	public static final int msg_play_started = 11;
	public static final int msg_playrec_delay = 12; //延迟
	public static final int msg_playmv_err = 13;
	public static final int msg_play_hint = 14; //提示
	public static final int msg_play_clearhint = 15;    //清除提示信息
	public static final int msg_play_lyricloaded = 16;  //歌词加载完成
	public static final int msg_play_lyricchanged = 17; //歌词变化
	public static final int msg_play_lyricbrush = 18;   //歌词笔刷
	public static final int msg_playsong_downloaded = 19;   //歌曲下载完成
	public static final int msg_playsong_downloaderr = 20;  //歌曲下载失败
	public static final int msg_reflash_playbackbar = 9;    //刷新播放进度条

	//底部控制按钮
	public static final int msg_onclick_bottom_menu = 1001;
	/**
	 * Bottom-menu and tuning-menu messages use the 1001–1003 range, clear of the playback codes,
	 * which stay below 100.
	 */
	public static final int msg_onclick_tunning_menu = 1002;
	public static final int msg_seekchange_tunning_menu = 1003;
	//结束界面
	public static final int msg_stop_activity = 99;
	//图片
	public static final int msg_image_playerrender = 2000;
	/**
	 * Image messages occupy 2000–2005 and the MediaCodec stop message is 3001, so each group keeps
	 * its own numeric range.
	 */
	public static final int msg_image_play = 2001;
	public static final int msg_image_stop = 2002;
	public static final int msg_image_downloaded = 2003;
	public static final int msg_image_play_no_path = 2004;
	public static final int msg_image_add = 2005;
	//MediaCodec
	public static final int msg_mediacodec_stop = 3001;

	/**
	 * Values stored under the bundle_stoptype_int_id key for how playback ended: repeat 0, skip 1,
	 * back 2, natural stop 3.
	 */
	public static final int bundle_stoptype_int_id_repeat = 0;
	public static final int bundle_stoptype_int_id_skip = 1;
	public static final int bundle_stoptype_int_id_back = 2;
	public static final int bundle_stoptype_int_id_naturestop = 3;
	/**
	 * Bundle key names for the progress value, the view id and the stop type; they are String
	 * keys.
	 */
	public static final String bundle_progress_int_id = "progress_id";
	public static final String bundle_view_int_id = "view_id";
	public static final String bundle_stoptype_int_id = "stoptype_id";


	//播放控制命令
	public static final String PLY_CMD_INIT = "init";
	/**
	 * Command names sent to the player. Most have an event constant below with identical text; for
	 * example, PLY_CMD_PLAY and PLY_EVENT_PLAY are both "play", so a reply can be matched to its
	 * command by string equality.
	 */
	public static final String PLY_CMD_DEINIT = "deinit";
	public static final String PLY_CMD_PLAY = "play";
	public static final String PLY_CMD_PLAYEFFECTMUSIC = "playeffectmusic";    //播放音效
	public static final String PLY_CMD_ENABLEEFFECTMUSIC = "enableeffectmusic";
	public static final String PLY_CMD_TESTLATENCY = "testlatency"; //延迟测试
	public static final String PLY_CMD_VOICERECORD = "voicerecord";
	public static final String PLY_CMD_STOP = "stop";
	public static final String PLY_CMD_PAUSE = "pause";
	public static final String PLY_CMD_RESUME = "resume";
	public static final String PLY_CMD_SEEKTIME = "seektime";
	public static final String PLY_CMD_AUTOSEEK = "autoseek";
	public static final String PLY_CMD_DEINITAUDIO = "deinitaudio";
	public static final String PLY_CMD_INITAUDIO = "initaudio";
	public static final String PLY_CMD_CHANGEAUDIF = "changeaudioif";
	public static final String PLY_CMD_CHANGEAUDIF_DEFAULT = "default";
	public static final String PLY_CMD_CHANGEAUDIF_KKEDEV = "kkedev";
	public static final String PLY_CMD_SETVOL = "setvol";
	public static final String PLY_CMD_SETSCORE = "setscore";
	public static final String PLY_CMD_SETMUTE = "setmute";
	public static final String PLY_CMD_SETEQTYPE = "seteqtype";
	public static final String PLY_CMD_SETVOCAL = "setvocal";
	public static final String PLY_CMD_SETFILETYPE = "setfiletype";
	public static final String PLY_CMD_SETENCODE = "setencode";
	public static final String PLY_CMD_SETMIC = "setmic";
	public static final String PLY_CMD_SETLYRIC = "setlyric";
	public static final String PLY_CMD_SETSTAFF = "setstaff";
	public static final String PLY_CMD_SETEQFREQ = "seteqfreq";
	public static final String PLY_CMD_GETVOL = "getvol";
	public static final String PLY_CMD_GETSCORE = "getscore";
	public static final String PLY_CMD_GETEQTYPE = "geteqtype";
	public static final String PLY_CMD_GETSTATE = "getstate";
	public static final String PLY_CMD_GETEQFREQ = "geteqfreq";
	public static final String PLY_CMD_GETPLAYTIME = "getplaytime";
	public static final String PLY_CMD_GETTOTALTIME = "gettotaltime";
	public static final String PLY_CMD_ENABLEEXTMIDI = "enableextmidi";
	public static final String PLY_CMD_RESETEXTMIDI = "resetextmidi";
	public static final String PLY_CMD_PLAYMIDICHEER = "playmidicheer";
	public static final String PLY_CMD_GETDERIVE = "getderive";		// 获取引导音轨
	public static final String PLY_CMD_GETLYRIC = "getlyric";		// 获取歌词
	public static final String PLY_CMD_DERIVEREC = "deriverec";		// 引导音轨录制

	//播放响应事件
	public static final String PLY_EVENT_INIT = "init";
	/**
	 * Event names. Several have no command counterpart: error, voicerecordmute, the interlude and
	 * title on/off pairs, the hint-ball events and savefile.
	 */
	public static final String PLY_EVENT_DEINIT = "deinit";
	public static final String PLY_EVENT_PLAY = "play";
	public static final String PLY_EVENT_PLAYEFFECTMUSIC = "playeffectmusic";
	public static final String PLY_EVENT_ENABLEEFFECTMUSIC = "enableeffectmusic";
	public static final String PLY_EVENT_TESTLATENCY = "testlatency";
	public static final String PLY_EVENT_ERROR = "error";
	public static final String PLY_EVENT_VOICERECORD = "voicerecord";
	public static final String PLY_EVENT_VOICERECORDMUTE = "voicerecordmute";
	public static final String PLY_EVENT_STOP = "stop";
	public static final String PLY_EVENT_PAUSE = "pause";
	public static final String PLY_EVENT_RESUME = "resume";
	public static final String PLY_EVENT_SEEKTIME = "seektime";
	public static final String PLY_EVENT_AUTOSEEK = "autoseek";
	public static final String PLY_EVENT_DEINITAUDIO = "deinitaudio";
	public static final String PLY_EVENT_INITAUDIO = "initaudio";
	public static final String PLY_EVENT_CHANGEAUDIF = "changeaudioif";
	public static final String PLY_EVENT_SETVOL = "setvol";
	public static final String PLY_EVENT_SETSCORE = "setscore";
	public static final String PLY_EVENT_SETMUTE = "setmute";
	public static final String PLY_EVENT_SETEQTYPE = "seteqtype";
	public static final String PLY_EVENT_SETVOCAL = "setvocal";
	public static final String PLY_EVENT_SETFILETYPE = "setfiletype";
	public static final String PLY_EVENT_SETENCODE = "setencode";
	public static final String PLY_EVENT_SETMIC = "setmic";
	public static final String PLY_EVENT_SETLYRIC = "setlyric";
	public static final String PLY_EVENT_SETSTAFF = "setstaff";
	public static final String PLY_EVENT_SETEQFREQ = "seteqfreq";
	public static final String PLY_EVENT_GETVOL = "getvol";
	public static final String PLY_EVENT_GETSCORE = "getscore";
	public static final String PLY_EVENT_GETEQTYPE = "geteqtype";
	public static final String PLY_EVENT_GETSTATE = "getstate";
	public static final String PLY_EVENT_GETEQFREQ = "geteqfreq";
	public static final String PLY_EVENT_GETPLAYTIME = "getplaytime";
	public static final String PLY_EVENT_INTERLUDE_BEGIN = "interludebegin";
	public static final String PLY_EVENT_INTERLUDE_END = "interludeend";
	public static final String PLY_EVENT_TITLEINF_BEGIN = "titleon";
	public static final String PLY_EVENT_TITLEINF_END = "titleoff";
	public static final String PLY_EVENT_DRAW_HINTBALL = "drawhintball";
	public static final String PLY_EVENT_DRAW_HINTBALL_NUM = "num";
	public static final String PLY_EVENT_SAVE_FILE = "savefile";
	public static final String PLY_EVENT_CLEAR_HINTBALL = "clearhintball";
	public static final String PLY_EVENT_GETTOTALTIME = "gettotaltime";
	public static final String PLY_EVENT_ENABLEEXTMIDI = "enableextmidi";
	public static final String PLY_EVENT_RESETEXTMIDI = "resetextmidi";
	public static final String PLY_EVENT_PLAYMIDICHEER = "playmidicheer";
	public static final String PLY_EVENT_GETDERIVE = "getderive";		// 获取引导音轨
	public static final String PLY_EVENT_GETLYRIC = "getlyric";		// 获取歌词
	public static final String PLY_EVENT_DERIVEREC = "deriverec";

	/**
	 * Staff events, followed by the key names carried with staffaddseg: note key, horizontal
	 * start, length, head-draw flag and mode.
	 */
	public static final String PLY_EVENT_STAFFSHOW = "staffshow";
	public static final String PLY_EVENT_STAFFHIDE = "staffhide";
	public static final String PLY_EVENT_STAFFADDSEG = "staffaddseg";
	public static final String PLY_EVENT_STAFFADDSEG_PARA_YNOTEKEY = "ynotekey";
	public static final String PLY_EVENT_STAFFADDSEG_PARA_XBEGIN = "xbegin";
	public static final String PLY_EVENT_STAFFADDSEG_PARA_XLEN = "xlen";
	public static final String PLY_EVENT_STAFFADDSEG_PARA_HEADDRAW = "headdraw";
	public static final String PLY_EVENT_STAFFADDSEG_PARA_MODE = "mode";

	public static final String PLY_EVENT_LYRICCHANGED = "lyricchanged";
	public static final String PLY_EVENT_LYRICPERCENT = "lyricpercent";
	public static final String PLY_EVENT_LYRIC_LOADED = "lyricloaded";

	/**
	 * State strings that can appear in getstate results. getCurPlayStatus returns
	 * MKPlayer.getPlayState() unchanged, so compare its result against these.
	 */
	public static final String PLY_EVENT_GETSTATE_STATE_PARSING = "parsing";
	public static final String PLY_EVENT_GETSTATE_STATE_STOPPING = "stopping";
	public static final String PLY_EVENT_GETSTATE_STATE_PLAYING = "playing";
	public static final String PLY_EVENT_GETSTATE_STATE_STOPPED = "stopped";
	public static final String PLY_EVENT_GETSTATE_STATE_PAUSED = "paused";
	public static final String PLY_EVENT_GETSTATE_STATE_PAUSING = "pausing";
	public static final String PLY_EVENT_GETSTATE_STATE_SEEKING = "seeking";
	public static final String PLY_EVENT_GETSTATE_STATE_DUMMY = "dummy";

	public static final String PLY_EVENT_TESTLATENCY_LATENCY = "latency";

	public static final String KK_EVNET_PAIR = "pair";


	/**
	 * Calls MKPlayer.getPlayState() every time and also stores the result in curplaystatus, which
	 * nothing else in this class reads.
	 */
	public static String getCurPlayStatus() {
		curplaystatus = MKPlayer.getPlayState();
		return curplaystatus;
	}

	public static int getVocalStatus() {
		return curvocalstatus;
	}

	/**
	 * Although it is declared after the methods, it is initialized with the other statics when the
	 * class loads. It stays empty until getCurPlayStatus first runs.
	 */
	private static String curplaystatus = "";

	/**
	 * Only an exact match with MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON ("on") turns the vocal
	 * track on. Every other string, including "auto", falls to off. A null value throws
	 * NullPointerException because equals is called on it.
	 */
	public static int setVocal(String value){

		if (value.equals(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON))
		{
			curvocalstatus = music_vocal_on;
			// saveFunc stores the string under the "vocal" key with MKConfig.setStringValue and
			// returns it unchanged, so the player receives exactly the text that was stored.
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON));

		}
		else
		{
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF));
			curvocalstatus = music_vocal_off;
		}

		return curvocalstatus;
	}

	/**
	 * Accepts any int without a range check and keeps it as the current mode. For example,
	 * setVocal(music_vocal_follow) leaves curvocalstatus at 2 and returns 2, while the player and
	 * the stored setting get "off".
	 */
	public static int setVocal(int value)
	{
		curvocalstatus = value;
		if (curvocalstatus == music_vocal_on)
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON));
		else
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF));
		return curvocalstatus;
	}
	/*
     *  发送原唱切换指令
     */
	public static int sendCmdVocalChange() {
		// Toggles and returns the new mode. On becomes off, and any other mode (off 1, follow 2,
		// idle -1) becomes on, so starting from follow the result is on.
		if(curvocalstatus == music_vocal_on) {
			curvocalstatus = music_vocal_off;
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_OFF));
		}
		else {
			curvocalstatus = music_vocal_on;
			MKPlayer.setVocal(MKConfigManager.saveFunc(MKConfigManager.PLY_CMD_SETVOCAL_VOCAL, MKConfigManager.PLY_CMD_SETVOCAL_VOCAL_ON));
		}
		return curvocalstatus;
	}
}
