package com.lg.lrcview_master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the lyric-view library's view (no registry serves that library). It shows the
 * rows centred on the current one, brushes the current row from the left up to a percentage, and
 * lets the user drag the lines: on release the row that came to the centre is made current and
 * its time is passed to the OnSeekToListener. The brush may be set from any thread.
 */
public class LrcView extends View {

	public interface OnSeekToListener {
		void onSeekTo(int progress);
	}

	private List<LrcRow> m_rows = new ArrayList<LrcRow>();
	private volatile int m_curRow = 0;
	private volatile int m_brushPercent = 0;
	private volatile boolean m_scrolling = false;
	private float m_scrollOffset = 0;
	private float m_downY, m_lastY;
	private final int m_touchSlop;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_normalColor = Color.WHITE;
	private int m_brushColor = Color.YELLOW;
	private OnSeekToListener m_listener;

	public LrcView(Context context) {
		this(context, null);
	}

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setTextAlign(Paint.Align.LEFT);
		m_paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLrcRows(List<LrcRow> rows) {
		m_rows = rows == null ? new ArrayList<LrcRow>() : rows;
		m_curRow = 0;
		m_brushPercent = 0;
		postInvalidate();
	}

	public int getCurRow() {
		return m_curRow;
	}

	public boolean isScrolling() {
		return m_scrolling;
	}

	public void setBrushColor(int color) {
		m_brushColor = color;
		postInvalidate();
	}

	/** 0..100 of the current row is brushed. */
	public void setBrushPercent(int percent) {
		m_brushPercent = Math.max(0, Math.min(100, percent));
		postInvalidate();
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		m_listener = listener;
	}

	/**
	 * Makes current the last row starting at or before the time. When the seek comes from the
	 * user's seek bar, the listener hears the time too.
	 */
	public void seekTo(int time, boolean fromSeekBar, boolean fromSeekBarByUser) {
		List<LrcRow> rows = m_rows;
		int row = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTime() <= time)
				row = i;
		}
		m_curRow = row;
		postInvalidate();
		if (fromSeekBar && fromSeekBarByUser && m_listener != null)
			m_listener.onSeekTo(time);
	}

	private float lineHeight() {
		return m_paint.getTextSize() * 1.8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<LrcRow> rows = m_rows;
		if (rows.isEmpty())
			return;
		float lh = lineHeight();
		float centerY = getHeight() / 2f;
		int cur = Math.min(m_curRow, rows.size() - 1);
		for (int i = 0; i < rows.size(); i++) {
			float y = centerY + (i - cur) * lh - m_scrollOffset;
			if (y < -lh || y > getHeight() + lh)
				continue;
			String text = rows.get(i).getContent();
			float w = m_paint.measureText(text);
			float x = (getWidth() - w) / 2f;
			m_paint.setColor(m_normalColor);
			canvas.drawText(text, x, y, m_paint);
			if (i == cur && !m_scrolling && m_brushPercent > 0) {
				canvas.save();
				canvas.clipRect(x, y - lh, x + w * m_brushPercent / 100f, y + lh);
				m_paint.setColor(m_brushColor);
				canvas.drawText(text, x, y, m_paint);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_rows.isEmpty())
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_downY = m_lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!m_scrolling && Math.abs(event.getY() - m_downY) > m_touchSlop)
				m_scrolling = true;
			if (m_scrolling) {
				m_scrollOffset += m_lastY - event.getY();
				invalidate();
			}
			m_lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_scrolling) {
				int row = m_curRow + Math.round(m_scrollOffset / lineHeight());
				row = Math.max(0, Math.min(m_rows.size() - 1, row));
				m_scrollOffset = 0;
				m_curRow = row;
				m_brushPercent = 0;
				m_scrolling = false;
				invalidate();
				if (m_listener != null)
					m_listener.onSeekTo(m_rows.get(row).getTime());
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
