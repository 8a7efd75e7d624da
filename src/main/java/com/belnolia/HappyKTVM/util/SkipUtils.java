/*
 * Copies fields from share, rank, song, record and product objects into a new Bundle and merges it
 * into the caller's Intent with putExtras. No method sets a target or starts anything, so the
 * caller builds the Intent, calls one of these, then launches it. The string keys are the only
 * contract with the receiving screen and are case-sensitive, so "userId" in readyToPlaySong and
 * "userid" in watchSongInfo are different extras. Record methods also choose a song path and a
 * play type, "normal" or "playrec", from the resume flag.
 */
package com.belnolia.HappyKTVM.util;

import android.content.Intent;
import android.os.Bundle;

import com.belnolia.HappyKTVM.dataservice.IMKSystem;
import com.belnolia.HappyKTVM.domain.Product;
import com.belnolia.HappyKTVM.domain.RankItem;
import com.belnolia.HappyKTVM.domain.RecordSongItem;
import com.belnolia.HappyKTVM.domain.ShareSongItem;
import com.belnolia.HappyKTVM.domain.SongItem;

import java.util.ArrayList;

public class SkipUtils {
    /**
     * 跳转至readyToPlaySong
     *
     * @param intent
     * @param item
     */
    public static void readyToPlaySong(Intent intent, ShareSongItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("picUrl", item.getM_PicUrl());
        bundle.putString("url", item.getM_Url());
        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putInt("shareindex", item.getM_ShareSongIndex());
        bundle.putInt("userId", item.getM_UserId());
        bundle.putString("songname", item.getM_SongName());
        bundle.putInt("score", item.getM_Score());
        bundle.putInt("tim", item.getM_Tim());
        bundle.putString("nickname", item.getM_NickName());
        bundle.putString("describe", item.getM_Describe());
        bundle.putInt("commentcount", item.getM_CommentCount());
        bundle.putInt("flowers", item.getM_Flowers());
        bundle.putInt("share", item.getM_Share());
        // For shared songs resume is always false, unlike the record methods where the caller
        // passes it.
        bundle.putBoolean("resume", false);
        bundle.putInt("competitorflag", item.getM_CompetitorFlag());
        bundle.putInt("vote", item.getM_Vote());
        intent.putExtras(bundle);
    }

    public static void skipToCampaign(Intent intent,RankItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("name", item.getM_RankName());
        // The end time is put as a long, so the receiver must read "endtime" with getLong.
        bundle.putLong("endtime", item.getM_EndTime());
        bundle.putInt("rankid", item.getM_RankId());
        bundle.putInt("ranktype", item.getM_RankType());
        // Only the first tip's title and content lines are forwarded, so the tip list must hold at
        // least one entry.
        RankItem.RankTip tip = item.getM_RankTip().get(0);
        // The content is cast to ArrayList because putStringArrayList accepts only that type.
        ArrayList tips = (ArrayList<String>) tip.m_Content;
        bundle.putString("title", tip.m_Title);
        bundle.putStringArrayList("tip", tips);
        intent.putExtras(bundle);
    }

    /**
     * 跳转至watchSongInfo
     *
     * @param intent
     * @param item
     */
    public static void watchSongInfo(Intent intent, ShareSongItem item) {

        Bundle bundle = new Bundle();

        bundle.putString("singername", item.getM_NickName());
        bundle.putInt("userid", item.getM_UserId());
        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putString("picUrl", item.getM_PicUrl());
        bundle.putString("songname", item.getM_SongName());
        bundle.putString("url", item.getM_Url());
        bundle.putInt("vip", item.getM_Vip());
        bundle.putInt("chours", item.getM_Chours());
        bundle.putInt("shareindex", item.getM_ShareSongIndex());
        intent.putExtras(bundle);
    }

    /**
     * 跳转至PointSongFlow
     *
     * @param intent
     * @param item
     */
    public static void redayToPointPlaySong(Intent intent, SongItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("songname", item.getM_SongName());
        bundle.putString("singername", item.getM_SingerName());
        // A plain song point has no share, so shareindex is fixed at 0 and playtype at "normal".
        bundle.putString("playtype", "normal");
        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putInt("shareindex", 0);
        intent.putExtras(bundle);
    }

    /**
     * 跳转至jumpActivity PointSongFlow
     *
     * @param intent
     * @param item
     * @param resume
     */
    public static void redayToPointPlaySong(Intent intent, RecordSongItem item, boolean resume) {

        Bundle bundle = new Bundle();
        bundle.putString("songname", item.getM_SongName());
        bundle.putString("singername", item.getM_SingerName());

        // Song index 100000000 alone is routed to demo.mus under IMKSystem.ResFilePath instead of
        // the record's own mus path.
        if (item.getM_SongIndex() == 100000000) {
            bundle.putString("songpath", IMKSystem.ResFilePath + "/demo.mus");
        } else {
            bundle.putString("songpath", item.getM_RecordMusPath());
        }

        // Resuming sends playtype "normal" with no recpath, while otherwise "playrec" also passes
        // the recorded file path.
        if (resume) {
            bundle.putString("playtype", "normal");
        } else {
            bundle.putString("playtype", "playrec");
            bundle.putString("recpath", item.getM_RecordFilePath());
        }

        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putInt("shareindex", 0);
        intent.putExtras(bundle);
    }

    /**
     * 跳转至WatchPointPlaySong
     *
     * @param intent
     * @param item
     * @param resume
     */
    public static void watchToPointPlaySong(Intent intent, RecordSongItem item, boolean resume) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("watchsound", true);
        bundle.putString("songname", item.getM_SongName());
        bundle.putString("singername", item.getM_SingerName());
        // mp3path is always sent, and the same value also serves as the songpath fallback below.
        bundle.putString("mp3path", item.getM_RecordMp3Path());

        if (item.getM_SongIndex() == 100000000) {
            bundle.putString("songpath", IMKSystem.ResFilePath + "/demo.mus");
        } else {
            String path = item.getM_RecordMusPath();
            // An empty mus path falls back to the record's mp3 path as songpath.
            if (path.equals("")) {
                String demoPath = item.getM_RecordMp3Path();
                bundle.putString("songpath", demoPath);
            } else {
                bundle.putString("songpath", path);
            }
        }
        if (resume) {
            bundle.putString("playtype", "normal");
        } else {
            bundle.putString("playtype", "playrec");
            String recPath = item.getM_RecordFilePath();
            // Only an uppercase .AAC suffix is rewritten by cutting four characters, e.g.
            // "/rec/s1.AAC" becomes "/rec/s1.REC", while ".aac" or other endings pass unchanged.
            if (recPath.endsWith(".AAC")) {
                recPath = recPath.substring(0, recPath.length() - 4) + ".REC";
            }
            bundle.putString("recpath", recPath);
            // Mix settings go only in the playrec branch, so a resumed watch gets no volume, echo,
            // reverb or tone extras.
            bundle.putInt("accomvol", item.getM_AccomVol());
            bundle.putInt("vocalvol", item.getM_VocalVol());
            bundle.putInt("echo", item.getM_Echo());
            bundle.putInt("reverb", item.getM_Reverb());
            bundle.putInt("tone", item.getM_Tone());
        }
        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putInt("recindex", item.getM_RecIndex());
        bundle.putInt("shareindex", 0);
        bundle.putInt("score", item.getM_Score());
        bundle.putInt("iscamera", item.getM_CameraFlag());
        bundle.putInt("ismtv", item.getM_MtvFlag());
        // Time and duration are narrowed by an int cast, so the receiver reads them with getInt.
        bundle.putInt("time", (int) item.getM_Time());
        bundle.putInt("duration", (int) item.getM_Duration());
        bundle.putInt("duetfrom", item.getM_DuetFrom());
        intent.putExtras(bundle);
    }

    /**
     * 跳转至ChorusPointSongFlow
     *
     * @param intent
     * @param item
     */
    public static void readyToChorusPointPlay(Intent intent, ShareSongItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("songpath", item.getM_Url());
        bundle.putString("songname", item.getM_SongName());
        bundle.putInt("songindex", item.getM_SongIndex());
        bundle.putString("singername", item.getM_NickName());
        // A chorus join passes the shared URL as songpath with playtype "together". It keeps the
        // share index, where the point methods send 0.
        bundle.putString("playtype", "together");
        bundle.putInt("shareindex", item.getM_ShareSongIndex());
        intent.putExtras(bundle);
    }

    /**
     * 跳转至Follows
     *
     * @param intent
     * @param isShop 是否带钻石
     */
    public static void redayToFollows(Intent intent, boolean isShop) {

        Bundle bundle = new Bundle();
        // The current user's id comes from UserUtil.m_UserId and is narrowed to int, while
        // songType is fixed at 1.
        bundle.putInt("userId", (int) UserUtil.m_UserId);
        bundle.putInt("songType", 1);
        bundle.putBoolean("isShop", isShop);
        intent.putExtras(bundle);
    }

    /**
     * 跳转至PayMethod  产品  付款
     *
     * @param intent
     * @param item   产品
     * @param userid 用户id
     */
    public static void redayToPayMethod(Intent intent, Product item, final int userid) {

        Bundle bundle = new Bundle();
        bundle.putString("name", item.getName());
        // Price and validity are passed as the product's strings unchanged, and its id travels
        // under "propId".
        bundle.putString("price", item.getPrice());
        bundle.putString("validity", item.getValidity());
        bundle.putInt("propId", item.getId());
        bundle.putInt("userid", userid);
        intent.putExtras(bundle);
    }
}
