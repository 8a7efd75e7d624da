/*
 * Sets up the app's file layout and starts the native modules at launch, then shuts them down on
 * exit. Init builds the private resource paths under the app data folder and the public song
 * folders on external storage, reads the package info, can add a loading view, and calls
 * SystemInit. SystemInit runs the rest on a one-shot Timer thread: ReleaseRes extracts bundled
 * resources when version marker files are missing, then config, local database, system, device,
 * network, player and recorder modules start in a fixed order while progress text is posted to the
 * caller's Handler. Uninit stops those modules again, and most paths are public static fields that
 * other classes read once Init has run.
 */
package com.belnolia.HappyKTVM.dataservice;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.belnolia.HappyKTVM.MKConfigManager;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.module.MKConfig;
import com.belnolia.HappyKTVM.module.MKKKEDev;
import com.belnolia.HappyKTVM.module.MKLocalDB;
import com.belnolia.HappyKTVM.module.MKNetService;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.module.MKRecEncoder;
import com.belnolia.HappyKTVM.module.MKSystem;
import com.belnolia.HappyKTVM.util.MKLog;
import com.belnolia.HappyKTVM.util.MKZipUtils;
import com.belnolia.HappyKTVM.util.MUtils;
import com.belnolia.HappyKTVM.util.SystemUtil;
import com.belnolia.HappyKTVM.util.UserUtil;
import com.belnolia.HappyKTVM.widget.MKLoading;
import com.belnolia.HappyKTVM.widget.MKLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipException;

public class IMKSystem {

    private String TAG = "IMKSystem";

    /**
     * Folder under the app data directory that holds all extracted resources; RootFilePath is
     * ApkDataPath plus this name.
     */
    private static final String ChildRootPath = "/Belnolia";
    private static final String ChildSecondDataPath = "";
    private static final String ChildCannotCopyPath = "/51karapk";

    /** 渲染分辨率 */
    public static int resWidth = 1280;
    public static int resHeight = 720;
    /**
     * Real display size in pixels, filled in on the timer thread during SystemInit, so it stays 0
     * until that task reaches the module start-up.
     */
    public static int screenWidth;
    public static int screenHeight;

    /** 歌曲存放根目录 */
    public static String KaraokeFilePath;// 根目录路径
    /**
     * The public song tree is external storage plus this name, and each SongSaveSecond name below
     * is a subfolder that setKaraokePath creates.
     */
    public static final String SongSaveFirstPath = "/51karapk";// 根目录名字
    public static final String SongSaveSecondSongPath = "/Song";// 白名单歌曲存放路径名字
    public static final String SongSaveSecondLocalSongPath = "/LocalSong";// 便捷下载歌曲存放路径名字
    public static final String SongSaveSecondBgPicPath = "/BgPic";// 白名单歌曲背景图存放路径名字
    public static final String SongSaveSecondRecPath = "/Rec";// 录音文件存放路径名字
    public static final String SongSaveSecondMergeDBPath = "/mergedb";// 合并数据库存放文件夹名字
    public static final String SongSaveSecondFavPath = "/fav";// 收藏数据库存放文件夹名字
    /**
     * Set in Init right after setKaraokePath, as KaraokeFilePath plus /mergedb.
     */
    public static String MergedDBPath;// 合并数据存放路径

    /**
     * Name of the resource folder: ResFilePath is RootFilePath plus this, and ReleaseRes also
     * looks for it under RootFilePath/assets after extraction.
     */
    private static final String ChildCanCopyPath = "/Res";
    private static final String ChildSecondPlayerPath = "/Player";// 播放器路径名字
    private static final String ChildSecondUserPicPath = "/UserPic";// 用户图片存放路径
    private static final String ChildSecondPlayerBGPath = "/PlayerBG";// 背景图片存放路径

    private static final String ChildThirdMergeDBFilePath = "/skymBig.db";// 合并数据库文件名字
    private static final String ChildThirdDBFilePath = "/skym.db";// DB文件名字
    private static final String ChildThirdPlayerResPath = "/player720p.res";// 播放器资源包文件名字
    private static final String ChildThirdConfigtxtPath = "/config.xml";// config文件名字
    private static final String ChildThirdPlayerFontPath = "/font.ttf";// 播放器字体文件名字
    private static final String ChildThirdPlayerAudioTestPath = "/audiotest.bin";// 播放器音效文件名字
    private static final String ChildThirdTmpLyircPath = "/lyric.bin";// 播放器临时歌词文件名字

    public static final String TmpSongSavePath = "/KrkTmpSong";// 歌曲存放的临时目录
    public static final String TmpSongSavePathConfig = "/.multakconfig";// 歌曲存放的临时配置文件

    /** 系统限定 */
    public static String ResConfigPath;// 配置文件路径
    public static String ResFilePath;// 小包解压缩路径
    private static String ResDataPath;// 大包解压缩路径
    private static String ResPlayerPath;// 播放器路径
    public static String ResUserPicPath;// 用户照片路径
    public static String ResPlayerBgPath;// 播放器背景图路径
    public static String RootFilePath;// 系统根路径
    public static String ResPlayerResPath;// 播放器资源包文件路径
    private static String ResPlayerFontPath;// 字体文件路径
    public static String ResPlayerAudioTestPath;// 音效文件路径
    public static String ResPlayerTmpLyricPath;// 临时歌词文件路径

    /**
     * Parent of getFilesDir(), the app's data directory; it is the base for RootFilePath and for
     * the free-space check in ReleaseRes.
     */
    private static String ApkDataPath = null;// 根文件路径
    int exit_updateTask = 0;

    /**
     * Command codes passed to MKLocalDB.devListCmd, where SystemInit first adds KaraokeFilePath
     * and then sets it as the root.
     */
    static final int DEV_LIST_ADD_ONE = 2;
    static final int DEV_LIST_SET_ROOT = 4;

    /**
     * Caller's Handler; SystemInit posts to it from the timer thread, using what=1 for progress
     * text and what=0 to hand over the loading view.
     */
    Handler mHandler;

    /**
     * Kept static so the timer task and ReleaseRes can reach resources and the package code path.
     */
    private static Activity mcontext;

    /**
     * Package info read from the installed APK in Init. ReleaseRes names the resource marker file
     * after its versionName, so it must be set before SystemInit runs.
     */
    private static PackageInfo info = null;
    /**
     * Name of the marker file kept in KaraokeFilePath; unlike the resource marker, it does not
     * follow the app version.
     */
    private static String karaokeverName = "1.00";

    public static MKLoading mLoadingView;
    public static UserUtil mUserUtil = null;
    public static UrlControl mUrlControl = new UrlControl();

    private int m_bNeedUpdate = 0;
    private int m_UploadEnd = 0;
    private int m_getEnd = 0;
    private int m_shouldUpload = 0;
    private String m_uploadUrl = "";

    /**
     * Creates the public song tree. KaraokeFilePath is external storage plus /51karapk, or
     * RootFilePath plus it when the storage path is null, so RootFilePath must already be set.
     * mkdir creates only one level, which is why the root folder is made before its subfolders;
     * existing folders are left as they are.
     */
    private void setKaraokePath() {
        // 文件路径
        if (Environment.getExternalStorageDirectory().getPath() != null) {
            KaraokeFilePath = Environment.getExternalStorageDirectory().getPath() + SongSaveFirstPath;
        } else {
            KaraokeFilePath = RootFilePath + SongSaveFirstPath;
        }
        File dir = new File(KaraokeFilePath);// 创建karaok文件夹
        if (!dir.exists()) {
            dir.mkdir();
        }

        dir = new File(KaraokeFilePath + SongSaveSecondRecPath);// 创建录音文件存放路径
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(KaraokeFilePath + SongSaveSecondSongPath);// 创建歌曲存放路径
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(KaraokeFilePath + SongSaveSecondBgPicPath);// 创建背景图存放处路径
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(KaraokeFilePath + SongSaveSecondLocalSongPath);// 创建便捷下载存放处路径
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(KaraokeFilePath + SongSaveSecondMergeDBPath);// 转存合并数据库路径
        if (!dir.exists()) {
            dir.mkdir();
        }
        dir = new File(KaraokeFilePath + SongSaveSecondFavPath);// 创建收藏数据库路径
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Must run before any static path is read. Paths, song folders and package info are set up
     * first because the timer task started by SystemInit reads them all. The loading view and
     * progress messages are used only when both loadingListener and mainview are non-null, and
     * showPercent only decides whether the initial 0 percent text is drawn. Init returns as soon
     * as the task is scheduled, so the modules may still be starting.
     */
    public void Init(Activity context, MKLoadingListener loadingListener, LinearLayout mainview, Handler m_Handler,
            boolean showPercent) {
        mHandler = m_Handler;
        mcontext = context;
        // For example, a files dir of /data/data/pkg/files gives ApkDataPath /data/data/pkg and
        // RootFilePath /data/data/pkg/Belnolia.
        ApkDataPath = context.getFilesDir().getParent();
        RootFilePath = ApkDataPath + ChildRootPath;

        // 播放器的路径
        ResFilePath = RootFilePath + ChildCanCopyPath;
        ResDataPath = ResFilePath + ChildSecondDataPath;
        ResPlayerPath = ResFilePath + ChildSecondPlayerPath;
        ResUserPicPath = ResFilePath + ChildSecondUserPicPath;
        ResPlayerBgPath = ResFilePath + ChildSecondPlayerBGPath;
        // These files sit directly in ResFilePath, so ResConfigPath is
        // /data/data/pkg/Belnolia/Res/config.xml in the example above.
        ResPlayerResPath = ResFilePath + ChildThirdPlayerResPath;
        ResPlayerFontPath = ResFilePath + ChildThirdPlayerFontPath;
        ResConfigPath = ResFilePath + ChildThirdConfigtxtPath;
        ResPlayerAudioTestPath = ResFilePath + ChildThirdPlayerAudioTestPath;
        ResPlayerTmpLyricPath = ResFilePath + ChildThirdTmpLyircPath;

        setKaraokePath();

        // Computed after setKaraokePath because it depends on KaraokeFilePath.
        MergedDBPath = KaraokeFilePath + SongSaveSecondMergeDBPath;

        // Reads the info of the APK the app runs from; only versionName is used in this class.
        info = context.getPackageManager().getPackageArchiveInfo(context.getPackageCodePath(),
                PackageManager.GET_ACTIVITIES);// 创建包信息

        if (loadingListener != null && mainview != null) {// 添加加载动画
            mLoadingView = new MKLoading(context);
            mLoadingView.setLoadingListener(loadingListener);
            mLoadingView.setCircle(R.drawable.setting_icon_load, (int) (this.mcontext.getResources().getDimension(
                    R.dimen.px132)), (int) (this.mcontext.getResources().getDimension(R.dimen.px132)), (int) (this.mcontext
                    .getResources().getDimension(R.dimen.px894)), (int) (this.mcontext.getResources().getDimension(
                    R.dimen.px650)));
            // The label starts at 0 percent, and SystemInit raises it in steps of 5, 11, 33, 44,
            // 55, 77 and 100.
            int tmpPercent = 0;
            if (showPercent) {
                mLoadingView.setCurPercent(tmpPercent);
                mLoadingView.setText(
                        this.mcontext.getResources().getString(R.string.mkactivityentry_loading) + " " + tmpPercent + " "
                                + this.mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent),
                        (int) (this.mcontext.getResources().getDimension(R.dimen.px960)), (int) (this.mcontext
                                .getResources().getDimension(R.dimen.px820)), (int) (this.mcontext.getResources()
                                .getDimension(R.dimen.px36)));
            }
            mainview.addView(mLoadingView);

            SystemInit(true);
        } else {
            SystemInit(false);
        }
        // Created right after the timer task is scheduled, so it can run while module start-up is
        // still in progress.
        mUserUtil = new UserUtil(mcontext, null, "");

    }

    /**
     * Shuts modules down in roughly the reverse of SystemInit: playback and recording first, then
     * player and audio, network, device, config and system. The local database, which was started
     * first, is shut down last.
     */
    public void Uninit() {
        MKPlayer.stop();
        MKPlayer.stopBgv();// 终止播放器

        MKLog.debug("ActivityMain exit uninit 0");

        // 结束录音
        MKRecEncoder.deinit();// 终止唱歌录音

        MKLog.debug("ActivityMain exit uninit 1");

        MKPlayer.deinit();// 播放器终止

        MKLog.debug("ActivityMain exit uninit 1-");

        MKPlayer.deinitAudio();// 音效终止

        MKLog.debug("ActivityMain exit uninit 2");

        MKNetService.deinit();// 网络服务终止
        MKKKEDev.deinit();// 设备逻辑终止
        MKConfig.unload(true);// 配置unload

        MKSystem.deinit();// 系统终止
        MKLog.debug("ActivityMain exit uninit 3");
        // The loaded database is unloaded before the database module is deinitialised, mirroring
        // init followed by loadLocalDb at start-up.
        MKLocalDB.unloadLocalDb();

        MKLocalDB.deinit();
    }

    /**
     * 从安装包中释放资源文件
     *
     * @return 空间不足时返回false，否则返回true
     */
    private boolean ReleaseRes() {
        MKLog.w(TAG, String.format("ReleaseRes Check ResPosition %s", ResFilePath + "/" + info.versionName + ".txt"));
        // Marker files record a finished extraction: ResFilePath/<versionName>.txt for resources
        // and KaraokeFilePath/1.00.txt for the song tree. When both are readable, nothing is
        // extracted and true is returned. A new app version changes the first name and so triggers
        // a fresh extraction.
        File file = new File(ResFilePath + "/" + info.versionName + ".txt");
        File file2 = new File(KaraokeFilePath + "/" + karaokeverName + ".txt");
        if (file.canRead() == false || file2.canRead() == false) {
            long left = SystemUtil.getAvailSpace(ApkDataPath);// 取得闲置空间
            MKLog.w(TAG, "ReleaseRes left space = " + left);
            // When getAvailSpace reports less than 20000, the method returns false, and SystemInit
            // then starts none of the modules.
            if (left < 20000) {// 闲置空间不足就不释放资源
                return false;
            }

            // The APK is opened as a zip and its assets entries are extracted under RootFilePath.
            // Failures are logged and recorded in unzipped instead of ending the method.
            File KkeTVresfiles = new File(mcontext.getPackageCodePath());
            boolean unzipped = true;
            MKLog.w(TAG, "ReleaseRes KkeTV resources getPackageCodePath = " + mcontext.getPackageCodePath());
            try {
                // 解压文件
                MKZipUtils.unZipSelectedFile(KkeTVresfiles, RootFilePath, "assets");
            } catch (ZipException e) {
                MKLog.e(TAG, "ReleaseRes error!");
                e.printStackTrace();
                unzipped = false;
            } catch (IOException e) {
                MKLog.e(TAG, "ReleaseRes error 2!");
                e.printStackTrace();
                unzipped = false;
            }

            // The resource folder is replaced only when its marker is missing. The extracted copy
            // expected at RootFilePath/assets/Res replaces any old ResFilePath by a delete
            // followed by a rename. The marker is written only if extraction did not fail and,
            // when that folder exists, the rename succeeded, so a failed attempt runs again on the
            // next launch.
            if (file.canRead() == false) {// 先看看是否存在
                File fileSrc = new File(RootFilePath + "/assets" + ChildCanCopyPath);
                File fileDst = new File(ResFilePath);
                if (fileDst.canRead()) {
                    MUtils.deleteDir(fileDst);
                }
                if (fileSrc.canRead()) {
                    unzipped = fileSrc.renameTo(fileDst) && unzipped;
                }

                File version = new File(ResFilePath + "/" + info.versionName + ".txt");
                try {
                    if (unzipped) {
                        version.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The song-tree marker is written whatever the result of the extraction.
            if (file2.canRead() == false) {
                File version2 = new File(KaraokeFilePath + "/" + karaokeverName + ".txt");
                try {
                    version2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Schedules a TimerTask with zero delay and returns 0 at once, so all module start-up happens
     * on the Timer's thread. needLoading turns on progress updates, and each of them also needs
     * mLoadingView to be non-null.
     */
    private int SystemInit(boolean needLoading) {
        // 任务计时器
        Timer aTimer = new Timer();

        /*
		 * 内部类，在计时器线程中完成初始化
		 */
        class aTimerTask extends TimerTask {
            @Override
            public void run() {
                Message msg;
                // setCurPercent is called directly from this thread, while the label text goes
                // through the Handler as a what=1 message.
                if (needLoading && mLoadingView != null) {
                    msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "正在检查更新...";
                    mHandler.sendMessage(msg);
                }

                int tmpPercent = 5;
                if (needLoading && mLoadingView != null) {
                    mLoadingView.setCurPercent(tmpPercent);
                    msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " " + tmpPercent
                            + " " + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                    mHandler.sendMessage(msg);
                }

                if (needLoading && mLoadingView != null) {
                    msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = mLoadingView;
                    mHandler.sendMessage(msg);
                }

                tmpPercent = 11;
                if (needLoading && mLoadingView != null) {
                    mLoadingView.setCurPercent(tmpPercent);
                    msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " " + tmpPercent
                            + " " + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                    mHandler.sendMessage(msg);
                }

                // 释放资源
                MKLog.w(TAG, "ReleaseRes = " + ResFilePath);
                try {
                // When ReleaseRes returns false, none of the modules are started, but the finally
                // block still cancels the timer.
                if (ReleaseRes()) {
                    tmpPercent = 33;
                    if (needLoading && mLoadingView != null) {
                        mLoadingView.setCurPercent(tmpPercent);
                        msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " "
                                + tmpPercent + " "
                                + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                        mHandler.sendMessage(msg);
                    }

                    // 屏幕分辨率
                    screenWidth = mcontext.getResources().getDisplayMetrics().widthPixels;
                    // 屏幕分辨率
                    screenHeight = mcontext.getResources().getDisplayMetrics().heightPixels;

                    // 加载配置
                    MKConfig.load(ResConfigPath);

                    // The local database module is initialised before its data is loaded from
                    // ResFilePath.
                    MKLocalDB.init();
                    MKLocalDB.loadLocalDb(ResFilePath);
                    // 系统初始化
                    MKSystem.init(ResFilePath + "/", resWidth, resHeight);
                    MKKKEDev.init(MKConfig.getStringValue("ChannelNum"));

                    MKNetService.init();
                    MKPlayer.initAudio("JAVA");

                    MKPlayer.init(ResPlayerResPath);

                    // Registers the public song root with the local database, first adding it and
                    // then making it the root.
                    MKLocalDB.devListCmd(DEV_LIST_ADD_ONE, IMKSystem.KaraokeFilePath);
                    MKLocalDB.devListCmd(DEV_LIST_SET_ROOT, IMKSystem.KaraokeFilePath);

                    tmpPercent = 44;
                    if (needLoading && mLoadingView != null) {
                        mLoadingView.setCurPercent(tmpPercent);
                        msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " "
                                + tmpPercent + " "
                                + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                        mHandler.sendMessage(msg);
                    }

                    // The encoder gets 128, the configured latency, and that latency minus 100;
                    // for example, testlatency 300 gives 300 and 200.
                    MKRecEncoder.init(128, MKConfig.getValue("testlatency"), MKConfig
                            .getValue("testlatency") - 100);
                    MKPlayer.setLatency(MKConfig.getValue(MKConfigManager.PLY_CMD_TESTLATENCY));

                    tmpPercent = 55;
                    if (needLoading && mLoadingView != null) {
                        mLoadingView.setCurPercent(tmpPercent);
                        msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " "
                                + tmpPercent + " "
                                + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                        mHandler.sendMessage(msg);
                    }

                    MKLog.w(TAG, "Tester Player ResDataPath = " + ResDataPath);

                    tmpPercent = 77;
                    if (needLoading && mLoadingView != null) {
                        mLoadingView.setCurPercent(tmpPercent);
                        msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " "
                                + tmpPercent + " "
                                + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                        mHandler.sendMessage(msg);
                    }

                    tmpPercent = 100;
                    if (needLoading && mLoadingView != null) {
                        mLoadingView.setCurPercent(tmpPercent);
                        msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = mcontext.getResources().getString(R.string.mkactivityentry_loading) + " "
                                + tmpPercent + " "
                                + mcontext.getResources().getString(R.string.mkactivityentry_loadingpercent);
                        mHandler.sendMessage(msg);
                    }

                }
                } finally {
                    // 删除无用的计时器
                    aTimer.cancel();
                }
            }
        }
        ;

        aTimer.schedule(new aTimerTask(), 0);// 开始定时器并且在0毫秒之后开始执行任务

        return 0;
    }

    public void flashLocalSong() {

    }
}
