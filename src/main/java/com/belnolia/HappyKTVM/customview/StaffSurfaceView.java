/*
 * Draws a staff display on a transparent SurfaceView using four bitmaps: a background plus normal,
 * good and bad segment images, loaded from resource ids or from files. Each draw method locks only
 * the given rectangle, draws its bitmap with its top-left corner at (x, y), and posts the frame.
 * clearScreen wipes the whole surface. A draw method whose bitmap is null returns at once, so
 * after releaseImages every draw becomes a no-op until images are loaded again.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 五线谱SurfaceView 简单封装
 * */
public class StaffSurfaceView extends SurfaceView
{
	private int mImageSegNormalID = -1;
	private int mImageSegGoodID = -1;
	private int mImageSegBadID = -1;
	private int mImageBgID = -1;

	private String mImageSegNormalFile = null;
	private String mImageSegGoodFile = null;
	private String mImageSegBadFile = null;
	private String mImageBgFile = null;

	private Bitmap bmpSegNormal = null;
	private Bitmap bmpSegGood = null;
	private Bitmap bmpSegBad = null;
	private Bitmap bmpBg = null;

	/**
	 * The holder is taken in the field initializer, which runs before every constructor body, so
	 * each constructor can set its format.
	 */
	private SurfaceHolder holder = getHolder();
	
	public StaffSurfaceView(Context context) {
		super(context);
		// A transparent format lets cleared areas show the views behind the surface.
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	public StaffSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder.setFormat(PixelFormat.TRANSPARENT);

	}

	public StaffSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holder.setFormat(PixelFormat.TRANSPARENT);
	}
	
	public void loadImages(int imageBgID, int imageSegNormalID, int imageSegGoodID, int imageSegBadID)
	{
		mImageSegNormalID = imageSegNormalID;
		mImageSegGoodID = imageSegGoodID;
		mImageSegBadID = imageSegBadID;
		mImageBgID = imageBgID;

		// A bitmap that cannot be decoded leaves its field null, and the matching draw method then
		// does nothing.
		bmpSegNormal = BitmapFactory.decodeResource(getResources(), mImageSegNormalID);
		bmpSegGood = BitmapFactory.decodeResource(getResources(), mImageSegGoodID);
		bmpSegBad = BitmapFactory.decodeResource(getResources(), mImageSegBadID);
		bmpBg = BitmapFactory.decodeResource(getResources(), mImageBgID);
	}

	/**
	 * Only the bitmaps are used for drawing; ids kept from the other overload are not cleared
	 * here.
	 */
	public void loadImages(String imageBgfile, String imageSegNormalFile, String imageSegGoodFile, String imageSegBadFile)
	{
		mImageSegNormalFile = imageSegNormalFile;
		mImageSegGoodFile = imageSegGoodFile;
		mImageSegBadFile = imageSegBadFile;
		mImageBgFile = imageBgfile;

		bmpSegNormal = BitmapFactory.decodeFile(mImageSegNormalFile);
		bmpSegGood = BitmapFactory.decodeFile(mImageSegGoodFile);
		bmpSegBad = BitmapFactory.decodeFile(mImageSegBadFile);
		bmpBg = BitmapFactory.decodeFile(mImageBgFile);
	}

	public void releaseImages()
	{
		// recycle frees the pixel memory. The fields are then nulled so the draw guards skip them
		// instead of drawing a recycled bitmap.
		if (bmpSegNormal != null) bmpSegNormal.recycle();
		if (bmpSegGood != null) bmpSegGood.recycle();
		if (bmpSegBad != null) bmpSegBad.recycle();
		if (bmpBg != null) bmpBg.recycle();

		bmpSegNormal = null;
		bmpSegGood = null;
		bmpSegBad = null;
		bmpBg = null;
	}

	public int getSegBmpWidth()
	{
		// Throws NullPointerException before loadImages or after releaseImages, because it has no
		// null guard.
		return bmpSegNormal.getWidth();
	}


	public void drawBg(int x, int y, int width, int height)
	{
		if (bmpBg == null)
		{
			return;
		}

		// The locked rectangle is (x, y) to (x + width, y + height); for example x 10, y 20, width
		// 30, height 40 gives Rect(10, 20, 40, 60). The bitmap is drawn at its own size, and only
		// the locked area is updated.
		Rect rec = new Rect(x, y, x+width, y+height);
		// lockCanvas returns null while the surface does not exist, and the drawBitmap call below
		// would then throw. Drawing therefore has to wait until the surface has been created.
		Canvas c = holder.lockCanvas(rec);
		Paint pDraw = new Paint();
		c.drawBitmap(bmpBg, x, y, pDraw);
		holder.unlockCanvasAndPost(c);
	}

	public void drawNormalSeg(int x, int y, int width, int height)
	{
		if (bmpSegNormal == null)
		{
			return;
		}
		
		Rect rec = new Rect(x, y, x+width, y+height);
		Canvas c = holder.lockCanvas(rec);
		Paint pDraw = new Paint();
		c.drawBitmap(bmpSegNormal, x, y, pDraw);
		holder.unlockCanvasAndPost(c);
	}



	public void drawGoodSeg(int x, int y, int width, int height)
	{
		if (bmpSegGood == null)
		{
			return;
		}

		Rect rec = new Rect(x, y, x+width, y+height);
		Canvas c = holder.lockCanvas(rec);
		Paint pDraw = new Paint();
		c.drawBitmap(bmpSegGood, x, y, pDraw);
		holder.unlockCanvasAndPost(c);
	}




	public void drawBadSeg(int x, int y, int width, int height)
	{
		if (bmpSegBad == null)
		{
			return;
		}

		Rect rec = new Rect(x, y, x+width, y+height);
		Canvas c = holder.lockCanvas(rec);
		Paint pDraw = new Paint();
		c.drawBitmap(bmpSegBad, x, y, pDraw);
		holder.unlockCanvasAndPost(c);
	}

	public void clearScreen()
	{
		Canvas c = holder.lockCanvas(null);
		// CLEAR mode sets every pixel to fully transparent, while plainly drawing a transparent
		// colour would leave the existing pixels unchanged.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		holder.unlockCanvasAndPost(c);
	}
}
