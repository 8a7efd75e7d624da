/*
 * Shows a two-row karaoke lyric that follows the player clock. play() passes the song id to
 * loadLyric, whose background thread downloads a text file to the given path, parses it into lists
 * of start times and strings for each row, and then sets lyricLoaded. A 50 ms Timer calls
 * updateLyricInfo, which reads MKPlayer.getPlayTime, picks the current string for each row and
 * posts a redraw that onDraw renders. Both threads use the lists under lyricLock, and stop()
 * blanks the rows and pauses updates until the next play().
 */
package com.belnolia.HappyKTVM.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.module.MKPlayer;
import com.belnolia.HappyKTVM.util.MKLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every constructor casts the context to Activity, so inflating this view with any other Context
 * throws ClassCastException. Each constructor also starts the 50 ms update timer before the view
 * is attached.
 */
public class MKKKLyricView extends View {
    private Context m_owner;
    private boolean lyricLoaded = false;
    /**
     * Times and strings form parallel lists per row: entry i of LyricTimeLine1 is the start time
     * of entry i of LyricStrLine1, and likewise for row 2. All four lists are only read or written
     * while holding lyricLock.
     */
    private ArrayList<Integer> LyricTimeLine1 = new ArrayList<Integer>();
    private ArrayList<Integer> LyricTimeLine2 = new ArrayList<Integer>();
    private ArrayList<String> LyricStrLine1 = new ArrayList<String>();
    private ArrayList<String> LyricStrLine2 = new ArrayList<String>();
    /**
     * These are the strings on screen. The timer thread and play/stop write them, and onDraw reads
     * them.
     */
    private String CurLyricStrLine1 = "";
    private String CurLyricStrLine2 = "";
    private Paint paint = new Paint();
    private boolean playState = false;
    private boolean halfshowflag = false;

    /**
     * onAttachedToWindow creates a new timer only after onDetachedFromWindow has cancelled this
     * one and set it to null, so a re-attached view again has one running timer.
     */
    private Timer lyricUpdateTimer = new Timer();
    private final Object lyricLock = new Object();


    public MKKKLyricView(Context context) {
        super(context);
        m_owner = (Activity)context;
        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50); // 50ms

    }
    public MKKKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_owner = (Activity)context;

        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50); // 50ms
    }
    public MKKKLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_owner = (Activity)context;

        lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50); // 50ms

    }


    /**
     * Runs on the Timer's own thread, not the UI thread, which is why updateLyricInfo redraws with
     * postInvalidate.
     */
    class lyricUpdateTask extends TimerTask {
        @Override
        public void run() {
            updateLyricInfo();
        }
    }

    /**
     * An empty song id does nothing, so any earlier lists and lyricLoaded stay as they were. The
     * id is appended to the URL unescaped. The download finishes later on another thread, so the
     * second log line only means it was started.
     */
    private void loadLyric(String mSongId, String mLyricPath){
        String lyricurl = "";
        if(mSongId.length() > 0){
            lyricurl = "http://www.songhost.example/song/lyric/"+mSongId+".txt";
            MKLog.debug(" URL: " + lyricurl + "\n LyricPath :" + mLyricPath);
            downFile(lyricurl, mLyricPath);

            MKLog.debug(" loadLyric finish");
        }
    }

    /**
     * For each row, the loop scans every entry and keeps the last index whose start time is at or
     * before the play time. With row 1 times 0, 2000 and 4000 and a play time of 2500, the scan
     * ends on index 1. If no entry qualifies, the row keeps its string. A redraw is posted only
     * when the chosen string differs from the shown one.
     */
    private void updateLyricInfo(){
        synchronized (lyricLock) {

        if(!lyricLoaded || !playState)
            return;

        int nLastPos = -1;
        int curTime = MKPlayer.getPlayTime();

        for(int i = 0 ;i < LyricTimeLine1.size();i++)
        {
            if(curTime >= LyricTimeLine1.get(i))
            {
                nLastPos = i;
            }
        };

        if(nLastPos >= 0){
            String sLine1 = LyricStrLine1.get(nLastPos);
            if(!CurLyricStrLine1.equals(sLine1) )
            {
                CurLyricStrLine1 = sLine1;
                postInvalidate();
            }
        }

        nLastPos = -1;
        for(int i = 0 ;i < LyricTimeLine2.size();i++)
        {
            if(curTime >= LyricTimeLine2.get(i))
            {
                nLastPos = i;
            }
        };
        if(nLastPos >= 0){

            String sLine2 = LyricStrLine2.get(nLastPos);
            if(!CurLyricStrLine2.equals(sLine2) )
            {
                CurLyricStrLine2 = sLine2;
                postInvalidate();
            }
        }
        }

    };



    /**
     * Starts a thread that saves the URL body to desfilename and then rereads that file to fill
     * the lyric lists. The caller returns at once.
     */
    private void downFile(final String strurl, final String desfilename)
    {
        Thread downFileThread = new Thread()
        {
            @Override
            public void run()
            {
                // The worker holds lyricLock for the whole download and parse, so timer ticks wait
                // and only see fully rebuilt lists. Clearing first means a failed or non-200
                // download leaves no lyric loaded.
                synchronized (lyricLock) {
                LyricTimeLine1.clear();
                LyricTimeLine2.clear();
                LyricStrLine1.clear();
                LyricStrLine2.clear();

                lyricLoaded = false;

                HttpURLConnection urlConn = null;
                FileOutputStream fileOutputStream = null;
                InputStream input = null;
                BufferedReader bufferRead = null;
                try
                {
                    URL url = new URL(strurl);
                    urlConn = (HttpURLConnection) url.openConnection();
                    int code = urlConn.getResponseCode();
                    // Any other status skips both the save and the parse, so lyricLoaded stays
                    // false.
                    if(code == 200)
                    {
                        File file = new File(desfilename);
                        byte[] buf_read = new byte[1024];
                        fileOutputStream = new FileOutputStream(file);
                        int len_read = 0;
                        input = urlConn.getInputStream();
                        while((len_read=(input.read(buf_read,0,1024))) > 0)
                        {
                            fileOutputStream.write(buf_read, 0, len_read);
                        }
                        input.close();

                        fileOutputStream.flush();
                        if(fileOutputStream != null)
                            fileOutputStream.close();
                        File f = new File(desfilename);
                        bufferRead = new BufferedReader(new FileReader(f));
                        String ReadString;
                        int ReadLine = 0;
                        int LineChange = 0;
                        int LastTime = 0;
                        while((ReadString = bufferRead.readLine())!=null)
                        {
                            // The first two lines of the file, ReadLine 0 and 1, are never parsed.
                            if(ReadLine > 1)
                            {
                                // Removes the three listed tags and every backslash, slash and
                                // pipe anywhere in the line before splitting.
                                ReadString = ReadString.replace("男:", "");
                                ReadString = ReadString.replace("女:", "");
                                ReadString = ReadString.replace("合:", "");
                                ReadString = ReadString.replace("\\", "");
                                ReadString = ReadString.replace("/", "");
                                ReadString = ReadString.replace("|", "");

                                // Only lines with exactly two comma-separated fields are kept, so
                                // a lyric text containing a comma is dropped. A non-numeric first
                                // field makes parseInt throw NumberFormatException, which
                                // propagates out of run.
                                String[] str = ReadString.split(",");
                                if(str.length == 2)
                                {
                                    int CurrentTime = 0;
                                    CurrentTime = Integer.parseInt(str[0]);
                                    // The first time value that goes backwards switches all
                                    // remaining entries to row 2, since LineChange is never reset.
                                    // For example, times 100, 500, 900, 300 and 700 put the first
                                    // three in row 1 and 300 and 700 in row 2.
                                    if(LastTime > CurrentTime)
                                    {
                                        LineChange = 1;
                                    }
                                    if(LineChange == 0)
                                    {
                                        LyricTimeLine1.add(CurrentTime);

                                        LyricStrLine1.add(str[1]);
                                    }
                                    else
                                    {
                                        LyricTimeLine2.add(CurrentTime);
                                        LyricStrLine2.add(str[1]);
                                    }
                                    LastTime = CurrentTime;
                                }
                            }
                            ReadLine++;
                        }

                        lyricLoaded = true;

                        bufferRead.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(input);
                    closeQuietly(fileOutputStream);
                    closeQuietly(bufferRead);
                    if(urlConn != null)
                        urlConn.disconnect();
                }
                }
            }
        };
        downFileThread.start();
    }

    /**
     * Null is ignored and close failures are swallowed, so the finally block may pass streams that
     * were never opened or are already closed.
     */
    private static void closeQuietly(Closeable c) {
        if(c == null) return;
        try { c.close(); } catch (IOException e) { }
    }

    public void setLyricShowMode(boolean halfshow){
        halfshowflag = halfshow;
        postInvalidate();
    }
    /**
     * Acts only while playing. Both rows are blanked, and updateLyricInfo leaves them alone until
     * play() sets playState again; the loaded lists are kept.
     */
    public void stop()
    {
        if(playState == true)
        {
            playState = false;
            CurLyricStrLine1 = "";
            CurLyricStrLine2 = "";
            postInvalidate();
        }
    }

    /**
     * The download runs asynchronously, so both rows stay blank until the worker rebuilds the
     * lists and the play time reaches a row's first start time.
     */
    public void play(String SongId, String lrcFileName)
    {
        loadLyric(SongId,lrcFileName);
        this.setFocusable(false);
        this.setPadding(0, 0, 0, 0);
        CurLyricStrLine1 = "";
        CurLyricStrLine2 = "";
        postInvalidate();
        playState = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lyricUpdateTimer == null) {
            lyricUpdateTimer = new Timer();
            lyricUpdateTimer.schedule(new lyricUpdateTask(), 0, 50); // 50ms
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (lyricUpdateTimer != null) {
            lyricUpdateTimer.cancel();
            lyricUpdateTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Draws row 2 and then row 1 as centred white text. The size comes from px100, and each row's
     * x and y come from a pair of dimension resources chosen by halfshowflag.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(CurLyricStrLine2 != null)
        {
            String text2 = CurLyricStrLine2;
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(m_owner.getResources().getDimension(R.dimen.px100));
            paint.setTextAlign(Paint.Align.CENTER);
            if(halfshowflag){
                canvas.drawText(text2, m_owner.getResources().getDimension(R.dimen.px709), m_owner.getResources().getDimension(R.dimen.px910), paint);
            }else{
                canvas.drawText(text2, m_owner.getResources().getDimension(R.dimen.px960), m_owner.getResources().getDimension(R.dimen.px1030), paint);
            }
        }
        if(CurLyricStrLine1 != null)
        {
            String text1 = CurLyricStrLine1;
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(m_owner.getResources().getDimension(R.dimen.px100));
            paint.setTextAlign(Paint.Align.CENTER);
            if(halfshowflag){
                canvas.drawText(text1, m_owner.getResources().getDimension(R.dimen.px709), m_owner.getResources().getDimension(R.dimen.px800), paint);
            }else{
                canvas.drawText(text1, m_owner.getResources().getDimension(R.dimen.px960), m_owner.getResources().getDimension(R.dimen.px920), paint);
            }
        }
        super.onDraw(canvas);
    }


}
