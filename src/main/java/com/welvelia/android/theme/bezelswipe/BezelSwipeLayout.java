package com.welvelia.android.theme.bezelswipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Two layers: the hub (home view) underneath and the content panel on top. Hiding the panel
 * uncovers the hub, showing it covers the hub again; a swipe that starts at the left screen edge
 * hides the panel, one that starts at the right edge while the hub shows brings it back.
 */
public class BezelSwipeLayout extends FrameLayout {

    public interface HubListener {
        void onHubEnter();

        void onInnerEnter();
    }

    private final FrameLayout hubFrame;
    private final FrameLayout panelFrame;
    private final int edge;
    private final int touchSlop;

    private final List<HubListener> hubListeners = new ArrayList<HubListener>();
    private boolean panelShown = true;
    private boolean locked = false;
    private float downX = -1;

    public BezelSwipeLayout(Context context) {
        this(context, null);
    }

    public BezelSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hubFrame = new FrameLayout(context);
        panelFrame = new FrameLayout(context);
        super.addView(hubFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(panelFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        edge = (int) (24 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHubView(View view) {
        replace(hubFrame, view);
    }

    public void setContentView(View view) {
        replace(panelFrame, view);
    }

    private static void replace(ViewGroup frame, View view) {
        frame.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Every listener set is kept (the action bar's and the zone tracker's), and each is told of
     * every zone change.
     */
    public void setHubListener(HubListener listener) {
        if (listener != null && !hubListeners.contains(listener)) {
            hubListeners.add(listener);
        }
    }

    public boolean isHubOpen() {
        return !panelShown;
    }

    public boolean isInnerVisible() {
        return panelShown;
    }

    /**
     * Whether the hub can be reached: by an edge swipe, and by Back and home on the first page.
     */
    public boolean isSwipeEnabled() {
        return !locked;
    }

    /**
     * The activity passes true while the splash and the wizard show, before the hub has a page,
     * and false once the main page is open: true locks the panel over the hub.
     */
    public void setSwipeEnabled(boolean locked) {
        this.locked = locked;
    }

    /**
     * Scrolls the hub back to its start.
     */
    public void resetHub() {
        hubFrame.scrollTo(0, 0);
    }

    public void showPanel() {
        if (!panelShown) {
            panelShown = true;
            panelFrame.setVisibility(VISIBLE);
            for (HubListener listener : new ArrayList<HubListener>(hubListeners)) {
                listener.onInnerEnter();
            }
        }
    }

    public void hidePanel() {
        if (panelShown) {
            panelShown = false;
            panelFrame.setVisibility(INVISIBLE);
            for (HubListener listener : new ArrayList<HubListener>(hubListeners)) {
                listener.onHubEnter();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                boolean fromEdge = panelShown ? x <= edge : x >= getWidth() - edge;
                downX = fromEdge ? x : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                return downX >= 0 && Math.abs(event.getX() - downX) > touchSlop;
            default:
                downX = -1;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float dx = event.getX() - downX;
            downX = -1;
            if (action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4) {
                if (panelShown && dx > 0) {
                    hidePanel();
                } else if (!panelShown && dx < 0) {
                    showPanel();
                }
            }
        }
        return true;
    }
}
