/*
 * A two-label on/off switch inflated from custom_switch into this layout. A click anywhere on the
 * view flips m_Switch, repaints through setChecked and then tells the listener. setChecked alone
 * repaints without notifying, so code can set the state without getting a callback. The highlight
 * is drawn only by setChecked, so callers call it once after creation to show the starting state.
 */
package com.belnolia.HappyKTVM.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

public class MKCusSwitch extends LinearLayout {

    private TextView m_SwitchOn;
    private TextView m_SwitchOff;

    private boolean m_Switch;

    private String m_Stron;
    private String m_Stroff;

    private SwitchChangedListener m_Listener;

    public MKCusSwitch(Context context) {
        super(context);
        init(context);
    }

    public MKCusSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKCusSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        // Passing this as the root attaches the inflated children directly to the switch, so
        // bigView is this view itself.
        View bigView = LayoutInflater.from(context).inflate(R.layout.custom_switch, this);
        m_SwitchOn = (TextView) bigView.findViewById(R.id.m_switch_on);
        m_SwitchOff = (TextView) bigView.findViewById(R.id.m_switch_off);
        
        // These default labels are only stored here. The TextViews get these strings only through
        // setTextOn or setTextOff.
        m_Stron = context.getString(R.string.share_setting_switch_on);
        m_Stroff = context.getString(R.string.share_setting_switch_off);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                m_Switch = !m_Switch;
                setChecked(m_Switch);
                if(m_Listener != null) {
                    m_Listener.onSwitchChanged(m_Switch);
                }
            }
        });
    }

    public void setTextOn(String text) {
        m_Stron = text;
        if(m_SwitchOn != null) {
            m_SwitchOn.setText(m_Stron);
        }
    }

    public void setTextOff(String text) {
        m_Stroff = text;
        if(m_SwitchOff != null) {
            m_SwitchOff.setText(m_Stroff);
        }
    }
    
    public void setChecked(boolean s) {
        m_Switch = s;
        // Exactly one label carries the switch_on background: the on label when s is true, the off
        // label otherwise. The other label's background is cleared so that only one looks
        // selected.
        if (s) {
        	m_SwitchOff.setBackgroundDrawable(null);
            m_SwitchOn.setBackgroundResource(R.drawable.switch_on);
        } else {
        	m_SwitchOn.setBackgroundDrawable(null);
            m_SwitchOff.setBackgroundResource(R.drawable.switch_on);
        }
    }
    
    public boolean getChecked() {
        return m_Switch;
    }

    public void setSwitchChangedListener(SwitchChangedListener listener) {
        this.m_Listener = listener;
    }

    public interface SwitchChangedListener {
        public void onSwitchChanged(boolean isChecked);
    }
}
