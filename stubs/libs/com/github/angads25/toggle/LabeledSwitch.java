/*
 * Stand-in for the toggle library's LabeledSwitch (package com.github.angads25.toggle), which no
 * registry here serves. A switch that shows the label of its state ("ON" / "OFF" unless set), flips
 * on each click and tells its OnToggledListener. Only what the app calls: the layout constructor,
 * setLabelOn, setLabelOff, setOnToggledListener.
 */
package com.github.angads25.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.angads25.toggle.interfaces.OnToggledListener;

public class LabeledSwitch extends TextView {

    private boolean isOn;
    private String labelOn = "ON";
    private String labelOff = "OFF";
    private OnToggledListener onToggledListener;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        showLabel();
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        showLabel();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        showLabel();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        showLabel();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return super.performClick();
    }

    private void showLabel() {
        setText(isOn ? labelOn : labelOff);
    }
}
