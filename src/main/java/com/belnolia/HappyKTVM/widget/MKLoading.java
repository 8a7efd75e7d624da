/*
 * Draws a spinning bitmap and a text label while something loads, and reports percent changes to a
 * MKLoadingListener. setCircle and setText store the image and label. show() starts a 50 ms Timer
 * whose task posts an invalidate, and each onDraw turns the image a further 10 degrees, so the
 * spin speed follows the frame rate. mTimerWanted records that show() was called, so showing the
 * view or attaching it restarts the timer, and hiding or detaching stops it.
 */
package com.belnolia.HappyKTVM.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MKLoading extends View{

    private String TAG = "MKLoading";
    private Context mcontext;

    private MKLoadingListener mMKLoadingListener = null;

    private Bitmap mloadingbg = null;
    private int mloading_x = -1;
    private int mloading_y = -1;
    private int mloading_res = -1;
    private int mloadingsizew;
    private int mloadingsizeh;

    private int mloadingtext_x = -1;
    private int mloadingtext_y = -1;
    private int mloadingtext_textsize = -1;
    private String mloadingtext_res = null;

    /**
     * Stays 0 while setCircle or setText is changing fields, and onDraw draws nothing during that
     * time.
     */
    private int mprotectedflag = 1;

    private int mcurpercent = 0;

    /**
     * Starting at -1 makes the first completed draw report mcurpercent to the listener, even when
     * it is 0.
     */
    private int mlastpercent = -1;

    float xdpi ;
    float ydpi ;
    float tdensity ;

    Paint paint=new Paint();
    Matrix matrix = new Matrix();
    Timer StartTimer ;
    float degree = 0;

    /**
     * The setVisibility override records VisibleFlag and also passes the value to the view, and
     * onDraw draws nothing while the flag is 0.
     */
    private int VisibleFlag = 1;

    private boolean mTimerWanted = false;

    public MKLoading(Context context) {
        super(context);
        mcontext = context;
        this.VisibleFlag = 0;

        mcurpercent = 0;
        mlastpercent = -1;
        mcontext = context;
    }


    public MKLoading(Context context, AttributeSet paramAttributeSet)
    {
        super(context, paramAttributeSet);
        mcontext = context;
        this.VisibleFlag = 0;

        mcurpercent = 0;
        mlastpercent = -1;
        mcontext = context;
    }

    /**
     * Passing false forces the percent to 100, and true leaves it unchanged.
     */
    public void setCurPercentMode(boolean type)
    {
        if (type != true)
        {
            mcurpercent = 100;
        }
    }

    public void setCurPercent(int cur)
    {
        mcurpercent = cur;
    }

    public int getCurPercent(int cur)
    {
        return mcurpercent;
    }

    /**
     * Decodes the resource and scales it to width by height. The image's top-left corner sits at
     * pos_x, pos_y, and it is drawn only if both are non-negative. Always returns 0.
     */
    public int setCircle(int resID, int width, int height, int pos_x, int pos_y)
    {
        mprotectedflag = 0;
        mloading_x = pos_x;
        mloading_y = pos_y;
        mloading_res = resID;
        this.mloadingbg = BitmapFactory.decodeResource(mcontext.getResources(), mloading_res);

        mloadingsizew = width;
        mloadingsizeh = height;

        this.mloadingbg = Bitmap.createScaledBitmap(this.mloadingbg, mloadingsizew, mloadingsizeh, true);

        Log.w(TAG,"Loading show mloadingsizew = " + mloadingsizew);
        Log.w(TAG,"Loading show mloadingsizeh = " + mloadingsizeh);
        mprotectedflag = 1;
        return 0;
    }
    /**
     * Text is centred on x with baseline y and is drawn only when both are non-negative. A size of
     * 0 or less keeps the paint's current size. Always returns 0.
     */
    public int setText(String str, int x, int y, int tszie)
    {
        mprotectedflag = 0;
        mloadingtext_x  = x;
        mloadingtext_y = y;
        mloadingtext_res = str;
        mloadingtext_textsize = tszie;
        mprotectedflag = 1;
        return 0;
    }
    /**
     * Changes only the label, so it shows nothing unless the four-argument setText has set
     * non-negative coordinates.
     */
    public int setText(String str)
    {
        mprotectedflag = 0;
        mloadingtext_res = str;
        mprotectedflag = 1;
        return 0;
    }

    public void show()
    {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 200;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        this.setFocusable(true);
        this.setPadding(0, 0, 0, 0);

        // Cancelling any earlier timer first keeps a repeated show() from running two timers.
        stopTimer();
        StartTimer = new Timer();
        StartTimer.schedule(new StartTimerTask(), 0, 50); // 定时器
        mTimerWanted = true;
        // Calls the superclass directly, bypassing the override below, so VisibleFlag is set on
        // the next line instead.
        super.setVisibility(View.VISIBLE);
        VisibleFlag = 1;
    }
    @Override
    public void setVisibility(int viaible)
    {
        super.setVisibility(viaible);
        // Any other value, INVISIBLE or GONE, stops the timer. VISIBLE restarts it only if show()
        // has been called and no timer is running.
        if(viaible == View.VISIBLE)
        {
            VisibleFlag = 1;
            if(mTimerWanted && StartTimer == null)
            {
                startTimer();
            }
        }
        else
        {
            VisibleFlag = 0;
            stopTimer();
        }
    }

    private void startTimer()
    {
        StartTimer = new Timer();
        StartTimer.schedule(new StartTimerTask(), 0, 50);
    }

    private void stopTimer()
    {
        if(StartTimer != null)
        {
            StartTimer.cancel();
            StartTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(mTimerWanted && getVisibility() == View.VISIBLE && StartTimer == null)
        {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        stopTimer();
        super.onDetachedFromWindow();
    }
    public void setLoadingListener(MKLoadingListener l)
    {
        mMKLoadingListener = l;
    }
    @Override


    protected void onDraw(Canvas canvas)
    {

        int tloading_x= this.mloading_x;
        int tloading_y = this.mloading_y;
        int tloadingsizew = this.mloadingsizew;
        int tloadingsizeh = this.mloadingsizeh;
        Bitmap tloadingbg = this.mloadingbg;
        int tloadingtext_x = this.mloadingtext_x;
        int tloadingtext_y = this.mloadingtext_y;
        int tloadingtext_textsize = this.mloadingtext_textsize;
        String tloadingtext_res = this.mloadingtext_res;


        // When this returns early, the listener is not notified either.
        if(this.mprotectedflag == 0    ||VisibleFlag == 0)
        {
            return ;
        }

        int rate = mcurpercent;
        // A negative percent hides the label.
        if(rate >= 0)
        {
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            if(tloadingtext_textsize > 0)
            {
                paint.setTextSize(tloadingtext_textsize);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            if(tloadingtext_res != null && tloadingtext_x >=0 && tloadingtext_y >= 0)
            {
                String text = tloadingtext_res;
                canvas.drawText(text, tloadingtext_x, tloadingtext_y, paint);
            }

        }

        if(tloadingbg != null)
        {
            // The angle rises 10 degrees per frame up to 360, and the next step to 370 resets it
            // to 0. One full turn therefore takes 37 frames, about 1.85 s at the 50 ms tick.
            degree+= 10;
            if(degree>360)
            {
                degree = 0;
            }

            if(tloading_x >=0 && tloading_y >= 0)
            {
                matrix.setTranslate(tloading_x,tloading_y);
                // preRotate applies before the translation, so the image turns about its own
                // centre. The negative angle makes it turn counter-clockwise on screen.
                matrix.preRotate(0-degree,tloadingsizew/2,tloadingsizeh/2);
                canvas.drawBitmap(tloadingbg, matrix, paint);
            }

        }

        // The report happens during drawing, so the listener is called on the UI thread and only
        // while frames are drawn.
        if(mMKLoadingListener != null && mlastpercent != mcurpercent)
        {
            mMKLoadingListener.reflashLoadingPercent(mcurpercent);
            mlastpercent = mcurpercent;
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key-down while this view has focus.
        return true;
    }
    class StartTimerTask extends TimerTask
    {
        public void run() {
            postInvalidate();
        }
    }
}
