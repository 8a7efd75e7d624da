/*
 * A search box built by inflating search_edittext into this RelativeLayout. It wraps an EditText
 * and a side button made of an image and a caption. The Enter key hands the current text to the
 * confirm listener, and each text change updates the button and passes the text to the
 * text-changed listener. The button clears the text, or in voice mode with an empty field it asks
 * the voice listener to start. The click handler and the text watcher both read isVoice, but
 * setVoice does not redraw anything, so update() is the call that shows the voice icon straight
 * away.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.util.ControllerUtil;

public class SearchEditText extends RelativeLayout {
	private Context mContext;
	private EditText mEditText;
	private ImageView mDelete;
	// the word on mDelete: 清除, or 语音 while it starts voice input
	private TextView mDeleteWord;
	
	// 是否是语音
	private boolean isVoice;
	
	private VoiceListener voiceListener;
	private textChangedListener textChangedListener;
	private ComfirmListener comfirmListener;


	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		// With a null namespace only unprefixed attributes that point at a resource are read; a
		// literal value gives the default 0 and is skipped. This runs after init(), so these
		// values replace its white colour and size 15.
		int textSizeId = attrs.getAttributeResourceValue(null, "textSize", 0);
		if (textSizeId != 0)
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeId));
		int hintId = attrs.getAttributeResourceValue(null, "hint", 0);
		if (hintId != 0)
			mEditText.setHint(hintId);
		int textColorId = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (textColorId != 0)
			mEditText.setTextColor(getResources().getColor(textColorId));
	}

	public void init() {
		isVoice = false;
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_edittext, this);
		mEditText = (EditText) view.findViewById(R.id.edittext);
		mEditText.setSingleLine(true);
		mEditText.setTextColor(Color.WHITE);
		mEditText.setTextSize(15);

		mEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车回调(完成回调)
				boolean handled = false;
				     // Only ACTION_DOWN is acted on. The key is consumed even when no confirm
				     // listener is set, so Enter never reaches the EditText's own handling; the
				     // matching ACTION_UP returns false.
				     if(keyCode==KeyEvent.KEYCODE_ENTER&& event.getAction()==KeyEvent.ACTION_DOWN) {
							if(comfirmListener!=null){
								comfirmListener.onComfirmListener(mEditText.getText().toString());
							}
							handled=true;
				     }
					return handled;
			}
		});
		
		mDelete = (ImageView) view.findViewById(R.id.imageView_search_delete);
		mDeleteWord = (TextView) view.findViewById(R.id.textView_search_delete);
		mDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 语音版"删除"点击事件处理
				if(isVoice &&mEditText.getText().toString().equals("")&&voiceListener!=null){
					voiceListener.onVoiceListner();
				}
				// Clearing goes through the text watcher, which hides the button in normal mode
				// and switches it to the voice icon in voice mode.
				mEditText.setText("");
			}
		});
	}

	// voice
	public void setOnVoiceListener(VoiceListener listener) {
		voiceListener = listener;
	}

	public interface VoiceListener {
		public void onVoiceListner();
	}

	// completion
	public void setOnComfirmListener(ComfirmListener listener) {
		comfirmListener = listener;
	}

	public interface ComfirmListener {
		public void onComfirmListener(String keyword);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The watcher is attached here rather than in init(), so it exists only once the view has
		// been inflated from XML.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//语音版
				if(isVoice){
					mDelete.setVisibility(View.VISIBLE);
					if(TextUtils.isEmpty(s)){
						mDelete.setImageResource(R.drawable.icon_voice);
						mDeleteWord.setText("语音");
					}else{
						mDelete.setImageResource(R.drawable.icon_delete);
						mDeleteWord.setText("清除");
					}
				}else{
					if (!TextUtils.isEmpty(s)) {
						mDelete.setVisibility(View.VISIBLE);
					} else {
						mDelete.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 输入改变回调
				if (textChangedListener != null) {
					// afterTextChanged also fires for setText, so text set from code reaches the
					// listener the same way as typing does.
					textChangedListener.onTextChangedListener(s.toString());
				}
			}
		});
	}
	
	// 监听输入
	public void setOnTextChangedListener(textChangedListener Listener) {
		this.textChangedListener = Listener;
	}
	
	public interface textChangedListener {
		public void onTextChangedListener(String s);
	}
	
	public boolean isEmpty(){
		// getText() is built with toString() and so is not null here; the test comes down to the
		// length being 0.
		return getText() == null || getText().length() == 0;
	}

	public String getText(){
		return mEditText.getText().toString();
	}
	
	public void setText(String s){
		mEditText.setText(s);
	}
	
	public boolean isVoice() {
		return isVoice;
	}

	public void setVoice(boolean isVoice) {
		// Only the flag is stored; the button changes on the next text change or on update().
		this.isVoice = isVoice;
	}
	
	public void update(){
		// Nothing happens when voice mode is off, so turning it off does not hide an icon that is
		// already showing.
		if(isVoice){
			mDelete.setVisibility(View.VISIBLE);
			mDelete.setImageResource(R.drawable.icon_voice);
			mDeleteWord.setText("语音");
		}
	}
	
	// 更新光标选中位置
	public void updateCursor(){
		ControllerUtil.initSelection(mEditText);
	}
}
