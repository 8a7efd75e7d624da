/*
 * Converts between 0–100 slider percentages and the raw values MKConfig stores, and reads and
 * writes string and integer settings through MKConfig. Every method is static synchronized, so
 * calls run one at a time on the class lock. saveVol maps a percentage into an option's [min, max]
 * range and loadVol maps it back. saveFuncPos writes an integer and calls MKConfig.save(), while
 * saveFunc only calls setStringValue. The public static String fields are the option keys and
 * values passed to these methods and on to MKPlayer.
 */
package com.belnolia.HappyKTVM;

import com.belnolia.HappyKTVM.module.MKConfig;

public class MKConfigManager {

    /* @param PLY_CMD_SETVOL_XXX 设置音量,范围:0-100
     * @param total   总音量.
     * @param accom   原唱(MIDI)伴奏音量.
     * @param voice   原唱(MIDI)人声音量.
     * @param rhythm  节奏音量.
     * @param tone    单旋律音量.
     * @param tempo   速度.
     * @param rec     麦克风录音音量.
     * @param echo    耳返音量.
     * @param reverb  混响.
     * */
    public static String  PLY_CMD_SETVOL_TOTAL = "total";
    /**
     * These keys and values are public static but not final, so an assignment anywhere changes
     * what MKActivityPlayerInterface compares against and stores.
     */
    public static String  PLY_CMD_SETVOL_ACCOM = "accom";
    public static String  PLY_CMD_SETVOL_VOICE = "voice";
    public static String  PLY_CMD_SETVOL_RHYTHM = "rhythm";
    public static String  PLY_CMD_SETVOL_TONE = "tone";
    public static String  PLY_CMD_SETVOL_TEMPO = "tempo";
    public static String  PLY_CMD_SETVOL_REC = "rec";
    public static String  PLY_CMD_SETVOL_ECHO = "echo";
    public static String  PLY_CMD_SETVOL_MICL = "mic1";
    public static String  PLY_CMD_SETVOL_MICR = "mic2";
    public static String  PLY_CMD_SETVOL_WMICL = "wmic1";
    public static String  PLY_CMD_SETVOL_WMICR = "wmic2";
    public static String  PLY_CMD_SETVOL_REVERB = "reverb";
    public static String  PLY_CMD_ADDBUFFSONGNUM = "songsavebufnum";

    public static String  PLY_CMD_TESTLATENCY  = "testlatency";
    public static String  PLY_CMD_SETVOCAL_VOCAL = "vocal";
    public static String  PLY_CMD_SETVOCAL_VOCAL_ON = "on";
    public static String  PLY_CMD_SETVOCAL_VOCAL_OFF = "off";
    public static String PLY_CMD_SETVOCAL_VOCAL_AUTO = "auto";
    public static String UI_CMD_MAINPAGESOUND = "mainpagesound";
    public static String UI_CMD_MAINPAGESOUND_ON = "on";
    public static String UI_CMD_MAINPAGESOUND_OFF = "off";
    public static String PLY_CMD_SOUNDQUALITY = "soundquality";
    public static String PLY_CMD_SOUNDQUALITY_HIGH = "high";
    public static String PLY_CMD_SOUNDQUALITY_STANDARD = "standard";
    public static String PLY_CMD_VOICEPROCESS = "voiceprocess";
    public static String PLY_CMD_VOICEPROCESS_ON = "on";
    public static String PLY_CMD_VOICEPROCESS_OFF = "off";
    public static String UI_CMD_UISKINTYPE = "uiskintype";
    public static String UI_CMD_UISKINTYPE_1 = "1";
    public static String UI_CMD_UISKINTYPE_2 = "2";
    public static String UI_CMD_UISKINTYPE_3 = "3";
    public static String UI_CMD_UISKINTYPE_4 = "4";
    public static String UI_CMD_UISKINTYPE_5 = "5";
    public static String UI_CMD_UISKINTYPE_6 = "6";
    public static String PLY_CMD_SONGSAVEBUF = "songsavebuf";
    public static String PLY_CMD_SONGSAVEBUF_50 = "50";
    public static String PLY_CMD_SONGSAVEBUF_100 = "100";
    public static String PLY_CMD_SONGSAVEBUF_200 = "200";
    public static String PLY_CMD_SONGSAVEBUF_400 = "400";
    public static String PLY_CMD_SONGSAVEBUF_INFINITE = "infinite";


    //保存音量，范围：保存对应的实际数值
    public static synchronized int saveVol(final String option,final int vol, boolean save) {
        // Maps a percentage linearly as vol*(max-min)/100+min, with integer division truncating
        // toward zero. With min 0, max 200 and vol 50 it gives 100; with min -10, max 10 and vol
        // 25 it gives 25*20/100-10 = -5. vol is not clamped, so 150 lands above max. It stores
        // nothing and returns 0 when save is false or max is not above min, so save=false yields
        // 0, not the mapped value.
        int ret = 0;

        int volmax = MKConfig.getMaxValue(option);
        int volmin = MKConfig.getMinValue(option);

        if (save && volmax>volmin) {
            ret = vol*(volmax-volmin)/100+volmin;
            MKConfig.setValue(option, ret);
            MKConfig.save();
        }

        return ret;
    }
    //载入音量，范围：保存对应的实际数值
    public static synchronized int loadVol(final String option){
        // Inverse of saveVol: (vol-min)*100/(max-min). Truncation in both directions can make a
        // round trip drift: with min 0 and max 3, saving 50 stores 1, and loading 1 returns 33.
        // Returns 0 when max is not above min.
        int volmax = 0;
        int volmin = 0;
        int vol = 0;

        vol = MKConfig.getValue(option);
        volmax = MKConfig.getMaxValue(option);
        volmin = MKConfig.getMinValue(option);
        if (volmax > volmin)
            vol = (vol-volmin)*100/(volmax-volmin);
        else
            vol = 0;

        return  vol;

    }

    //保存功能设置
    public static synchronized String saveFunc(final String option, final String value){
        // Same as the three-argument form with save set to true.
        return saveFunc(option, value, true);
    }
    public static synchronized String saveFunc(final String option, final String value, boolean save){

        // Writes through setStringValue only; unlike saveFuncPos, no MKConfig.save() call happens
        // here. The value comes back unchanged either way, so callers can pass it straight to the
        // player.
        if (save)
            MKConfig.setStringValue(option, value);

        return  value;

    }

    //功能设置，保存位置
    public static synchronized int saveFuncPos(final String option, final int value){
        return saveFuncPos(option,value, true);
    }
    public static synchronized int saveFuncPos(final String option, final int value, boolean save){

        // Stores the value, then calls MKConfig.save(). The given value is returned whether or not
        // it was saved.
        if (save) {
            MKConfig.setValue(option, value);
            MKConfig.save();
        }
        return value;
    }


    //读取功能设置
    public static synchronized String loadFunc(final String option){
        String result = "";

        // Returns whatever MKConfig.getStringValue gives; the empty initial value is always
        // overwritten.
        result = MKConfig.getStringValue(option);

        return result;
    }

    //读取功能设置位置
    public static synchronized int loadFuncPos(final String option){

        int result = 0;
        // Returns the raw stored integer with no percentage conversion, unlike loadVol.
        result = MKConfig.getValue(option);
        return  result;
    }

}
