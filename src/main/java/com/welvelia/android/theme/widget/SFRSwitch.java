package com.welvelia.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the theme, declared in layouts.
 */
public class SFRSwitch extends Switch {

    public SFRSwitch(Context context) {
        super(context);
    }

    public SFRSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
