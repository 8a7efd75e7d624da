/*
 * Stand-in for the SlidingMenu library (jeremyfeinstein.slidingmenu.lib), which no registry serves
 * under this package. Written from HomeActivity's calls only: one view holding a behind (menu)
 * view and an above (content) view; showMenu/toggle move the content aside to show the menu, a
 * tap on the content or a swipe closes it, a swipe from the left edge opens it. No animation.
 */
package jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** 只在左边缘一条区域内滑动打开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 整个内容区都可以滑动打开菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** 不能滑动打开菜单 */
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing = false;
	private boolean mSlidingEnabled = true;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset = 0;
	private boolean mFadeEnabled = true;
	private float mFadeDegree = 0.33f;
	private float mBehindScrollScale = 0.33f;
	private CanvasTransformer mBehindTransformer, mAboveTransformer;
	private final int mTouchSlop, mMarginWidth;
	private float mDownX, mDownY;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, matchParent(view));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, matchParent(view));
	}

	/** 内容view的容器，setContentView(int)在这里面inflate */
	public FrameLayout getContentContainer() {
		return mAbove;
	}

	public FrameLayout getMenuContainer() {
		return mBehind;
	}

	private static ViewGroup.LayoutParams matchParent(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		return lp != null ? lp : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * The menu opens or closes at once, on the next layout; the library instead animates the
	 * content sliding aside.
	 */
	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		mBehind.setVisibility(showing ? VISIBLE : INVISIBLE);
		requestLayout();
		invalidate();
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** 菜单打开时内容区仍露出的宽度 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** 菜单随内容滑动的比例；没有滑动动画，只保存 */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindTransformer = transformer;
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveTransformer = transformer;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		int x = mMenuShowing ? width - mBehindOffset : 0;
		mAbove.layout(x, 0, x + width, height);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Only 0 or 1 reaches the transformers and the fade here, as nothing slides; the library
		// passes the fraction the content has moved, so a transformer never sees an in-between
		// state in this stub.
		float percentOpen = mMenuShowing ? 1f : 0f;
		CanvasTransformer transformer = child == mAbove ? mAboveTransformer : mBehindTransformer;
		canvas.save();
		if (transformer != null) {
			canvas.translate(child.getLeft(), child.getTop());
			transformer.transformCanvas(canvas, percentOpen);
			canvas.translate(-child.getLeft(), -child.getTop());
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mFadeEnabled && child.getVisibility() == VISIBLE)
			canvas.drawColor(Color.argb((int) (mFadeDegree * 255 * (1 - percentOpen)), 0, 0, 0));
		canvas.restore();
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// 菜单打开时点内容区：收起菜单
			return mMenuShowing && mDownX >= mAbove.getLeft();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canSlide(dx))
				mDragging = true;
			return mDragging;
		default:
			return false;
		}
	}

	private boolean canSlide(float dx) {
		if (mMenuShowing)
			return dx < 0;
		if (!mSlidingEnabled || dx <= 0 || mTouchModeAbove == TOUCHMODE_NONE)
			return false;
		return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mDownX <= mMarginWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return mMenuShowing;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop && canSlide(dx))
				mDragging = true;
			return true;
		case MotionEvent.ACTION_UP:
			// The content stays put while the finger drags, and the menu state changes only on
			// release, by the direction of the drag; in the library the content follows the
			// finger.
			if (mDragging)
				setMenuShowing(ev.getX() > mDownX);
			else if (mMenuShowing)
				showContent();
			mDragging = false;
			return true;
		default:
			mDragging = false;
			return true;
		}
	}
}
