/*
 * Shows how a rank moved, either as a fixed image or as a row with a number and an arrow icon.
 * init reads every size from dimension resources, and createView then builds both children once.
 * Neither child is attached until setRank runs, so the view stays empty before the first call.
 * setRank swaps in one of the two prebuilt children and sets its text, color and icon, so repeated
 * calls reuse the same views.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.widget.MKImageView;
import com.belnolia.HappyKTVM.widget.MKTextView;

/**
 * @功能　显示排名升降
 *
 */
public class MKActivityIconView extends LinearLayout {
	/**
	 * Text colors with full alpha, which setRank applies to the number for a fall and for a rise.
	 */
	private final int UP_COLOR = 0xff88e12b;
	private final int DOWN_COLOR = 0xffff3737;
	private final int UP_ICON = R.drawable.upward;
	private final int DOWN_ICON = R.drawable.ic_launcher;
	private final int NORANK_IMAGE = R.drawable.ic_launcher;
	private final int HASRANK_IMAGE = R.drawable.ic_launcher;
	private Context m_Context;
	private MKTextView m_RankFloat;// 排名浮动
	private MKImageView m_RankImageView;// 浮动图标
	private MKImageView m_NoRankView;
	private LinearLayout m_HasRankViewLayout;
	private int RIGHT_TEXT_SIZE;// 浮点文字大小
	private int PADDING;
	// 上升或下降图标
	private int ICON_WIDTH;
	private int ICON_HEIGHT;
	// 不变图标
	private int NORANK_WIDTH;
	private int NORANK_HEIGHT;
	// 上升下降容器
	private int HASRANK_WIDTH;
	private int HASRANK_HEIGHT;
	// 上升下降浮点
	private int RANKFLOAT_WIDTH;

	public MKActivityIconView(Context context) {
		super(context);
		init(context);
	}

	public MKActivityIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MKActivityIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_Context = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Every size comes from a dimension resource as whole pixels, so it scales with the device
		// density instead of being a fixed number.
		RIGHT_TEXT_SIZE = context.getResources().getDimensionPixelOffset(
				R.dimen.px28);
		PADDING = context.getResources().getDimensionPixelOffset(R.dimen.px4);
		ICON_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px22);
		ICON_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px20);
		NORANK_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px60);
		NORANK_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px38);

		HASRANK_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px135);
		HASRANK_HEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.px38);

		RANKFLOAT_WIDTH = context.getResources().getDimensionPixelOffset(R.dimen.px40);
		createView();
	}

	private void createView() {
		createNoRankView();
		createHasRankView();
	}

	private void createNoRankView() {
		m_NoRankView = new MKImageView(m_Context);
		// The image has a fixed NORANK_WIDTH by NORANK_HEIGHT box, and FIT_XY stretches it to fill
		// that box exactly.
		LayoutParams noRankViewParams = new LayoutParams(NORANK_WIDTH, NORANK_HEIGHT);
		m_NoRankView.setLayoutParams(noRankViewParams);
		m_NoRankView.setScaleType(ImageView.ScaleType.FIT_XY);
		m_NoRankView.setImageResource(R.drawable.ic_launcher);
	}

	private void createHasRankView() {
		m_HasRankViewLayout = new LinearLayout(m_Context);
		m_HasRankViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row is HASRANK_WIDTH by HASRANK_HEIGHT, and its drawable background sits behind both
		// the number and the icon.
		LayoutParams noRankViewParams = new LayoutParams(HASRANK_WIDTH,HASRANK_HEIGHT);
		m_HasRankViewLayout.setLayoutParams(noRankViewParams);
		m_HasRankViewLayout.setBackgroundResource(R.drawable.ic_launcher);

		m_RankFloat = new MKTextView(m_Context);
		// The height of -1 is MATCH_PARENT, so the number fills the row's height and
		// Gravity.CENTER centers it. The left margin of NORANK_WIDTH plus PADDING leaves an empty
		// area at the start of the row. For example, if the resources resolve to 60 and 4, the
		// number starts 64 pixels in.
		LayoutParams rankParams = new LayoutParams(RANKFLOAT_WIDTH,-1);
		rankParams.leftMargin = NORANK_WIDTH + PADDING;
		m_RankFloat.setLayoutParams(rankParams);
		m_RankFloat.setGravity(Gravity.CENTER);
		m_RankFloat.setTextSize(RIGHT_TEXT_SIZE);
		m_RankFloat.setSingleLine(true);
		
		m_HasRankViewLayout.addView(m_RankFloat);

		m_RankImageView = new MKImageView(m_Context);
		// The icon follows the number with PADDING between them and is centered vertically in the
		// row.
		LayoutParams iconParams = new LayoutParams(ICON_WIDTH,ICON_HEIGHT);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconParams.leftMargin = PADDING;
		m_RankImageView.setLayoutParams(iconParams);
	
		m_HasRankViewLayout.addView(m_RankImageView);
	}

	/**
	 * 设置排名上升或下降
	 * @param rank
	 */
	public void setRank(int rank) {
		// The sign picks the branch. -3 shows "3" in DOWN_COLOR with DOWN_ICON, 5 shows "5" in
		// UP_COLOR with UP_ICON, and 0 shows the no-rank image. Each call shows one child in
		// place of the last one.
		this.removeAllViews();
		if(rank < 0){			
			int count = Math.abs(rank);
			m_RankFloat.setTextColor(DOWN_COLOR);
			m_RankFloat.setText(""+count);
			m_RankImageView.setImageResource(DOWN_ICON);
			this.addView(m_HasRankViewLayout);
		}else if(rank > 0){
			m_RankFloat.setTextColor(UP_COLOR);
			m_RankFloat.setText(""+rank);
			m_RankImageView.setImageResource(UP_ICON);
			this.addView(m_HasRankViewLayout);
		}else {
			this.addView(m_NoRankView);
		}
	}
}
