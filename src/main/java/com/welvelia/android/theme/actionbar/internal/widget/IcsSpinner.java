package com.welvelia.android.theme.actionbar.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Drop-down shown in the action bar; reports the selected view and its index.
 */
public class IcsSpinner extends Spinner {

    public IcsSpinner(Context context) {
        super(context);
    }

    public IcsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final IcsAdapterView.OnItemSelectedListener listener) {
        setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
