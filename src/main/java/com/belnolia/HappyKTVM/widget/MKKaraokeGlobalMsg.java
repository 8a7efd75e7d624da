/*
 * Holds shared string constants: m_msg_cur_* key names plus the allowed values for play type, play
 * command and song path type. Each key's text is MK_ followed by the field name without its m_
 * prefix, in upper case, so all keys are distinct. The values are lower-case words, so no value
 * equals a key string.
 */
package com.belnolia.HappyKTVM.widget;

public class MKKaraokeGlobalMsg {
    public static final String m_msg_cur_username = "MK_MSG_CUR_USERNAME";

    public static final String m_msg_cur_playname = "MK_MSG_CUR_PLAYNAME";
    public static final String m_msg_cur_songpath = "MK_MSG_CUR_SONGPATH";
    public static final String m_msg_cur_songpathtype ="MK_MSG_CUR_SONGPATHTYPE";
    public static final String m_msg_cur_songcachepath ="MK_MSG_CUR_SONGCACHEPATH";
    public static final String m_msg_cur_recpath = "MK_MSG_CUR_RECPATH";
    public static final String m_msg_cur_recindex = "MK_MSG_CUR_RECINDEX";
    public static final String m_msg_cur_bg = "MK_MSG_CUR_BG";
    public static final String m_msg_cur_playcmd = "MK_MSG_CUR_PLAYCMD";
    public static final String m_msg_cur_playtype = "MK_MSG_CUR_PLAYTYPE";
    public static final String m_msg_cur_playshareindex = "MK_MSG_CUR_PLAYSHAREINDEX";
    public static final String m_msg_cur_playindex = "MK_MSG_CUR_PLAYINDEX";

    public static final String m_msg_cur_rectone = "MK_MSG_CUR_RECTONE";
    public static final String m_msg_cur_recreverb = "MK_MSG_CUR_RECREVERB";
    public static final String m_msg_cur_rececho = "MK_MSG_CUR_RECECHO";

    public static final String m_msg_cur_recvocalvol = "MK_MSG_CUR_RECVOCALVOL";
    public static final String m_msg_cur_recaccomvol = "MK_MSG_CUR_RECACCOMVOL";

    //播放类型
    public static final String PLAYTYPE_MUS = "normal";
    public static final String PLAYTYPE_REC = "playrec";
    public static final String PLAYTYPE_TOGETHER = "together";

    //播放指令
    public static final String PLAYCMD_PLAY = "play";

    //歌曲路径类型
    public static final String SONGPATHTYPE_LOCAL = "local";
    public static final String SONGPATHTYPE_NET = "net";

}
