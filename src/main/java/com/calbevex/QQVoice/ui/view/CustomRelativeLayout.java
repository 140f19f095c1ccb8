/*
 * Holds two side-by-side panels, rl_prefer and rl_quick, and switches between them on a horizontal
 * drag by rewriting their margins. onInterceptTouchEvent records where a press starts and decides,
 * from that point and the direction of movement, whether to take the gesture from the children.
 * onTouchEvent then measures the drag from that start on release and calls showLayout, which
 * places the panels and reports the shown index to an optional listener. Panel width and all
 * thresholds come from a screen width read once at construction.
 */
package com.calbevex.QQVoice.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.calbevex.QQVoice.Common.Util;
import com.garlero.idingling.R;

public class CustomRelativeLayout extends RelativeLayout {

    private float x, y;
    private int tempMLeft;
    private int tempMRight;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent and read on release in onTouchEvent, so the drag
     * distance is measured from where the press began.
     */
    private int startX;
    private int startY;
    private boolean moveLeft;           //是否滑动左布局

    private RelativeLayout.LayoutParams leftParams;
    private RelativeLayout.LayoutParams rightParams;

    /**
     * Every threshold below is a fraction of this width, and showLayout sizes each panel to it.
     */
    private int phoneWid;               //屏幕宽度

    private RelativeLayout rlLeft;      //偏好左布局
    private RelativeLayout rlRight;     //快捷右布局
    private IScrollEndListener scrollEndListener;

    public CustomRelativeLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRelativeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        phoneWid = Util.getPhoneWidth(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        // 捕捉事件动作
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                startY = (int) ev.getY();

                // The panels are looked up on the first press and cached; onTouchEvent relies on
                // this having already run.
                if (null == rlLeft) {
                    rlLeft = (RelativeLayout) findViewById(R.id.rl_prefer);
                }

                if (null == rlRight) {
                    rlRight = (RelativeLayout) findViewById(R.id.rl_quick);
                }
                // 左布局所在偏移量
                leftParams = (LayoutParams) rlLeft.getLayoutParams();
                tempMLeft = leftParams.leftMargin;
                // 右布局所在偏移量
                rightParams = (LayoutParams) rlRight.getLayoutParams();
                tempMRight = rightParams.leftMargin;

                //左右移动判断
                if (tempMLeft >= 0 && startX > phoneWid * 2 / 3) {
                    // Example with a width of 1080: while rl_prefer is shown (leftMargin 0), a
                    // press right of x 720 is taken. While rl_quick is at least partly on screen
                    // (leftMargin below 1080), a press left of x 360 is taken.
                    intercepted = true;                 //已划出左布局
                } else if (tempMRight < phoneWid && startX < phoneWid * 1 / 3) {
                    intercepted = true;                 //未划出右布局 且滑动的是右布局区域
                } else {
                    intercepted = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 移动事件
                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();
                int disX = Math.abs(currentX - startX);
                int disY = Math.abs(currentY - startY);

                // A move is taken only when it is clearly sideways, with horizontal distance
                // exceeding vertical by more than 15 pixels. A 40 by 20 move is taken; a 30 by 20
                // move is not.
                if (disX > disY + 15) {
                    intercepted = true;

                } else {
                    intercepted = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the start point. Once a gesture is intercepted, its release goes to
                // onTouchEvent instead, so this only runs for gestures left to the children.
                startX = startY = 0;
                intercepted = false;
                break;
            default:
                break;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();

                // 左布局所在偏移量
                leftParams = (LayoutParams) rlLeft.getLayoutParams();
                tempMLeft = leftParams.leftMargin;

                // 右布局所在偏移量
                rightParams = (LayoutParams) rlRight.getLayoutParams();
                tempMRight = rightParams.leftMargin;

                // A shown rl_prefer picks the left panel and a partly shown rl_quick picks the
                // right; otherwise the half of the screen pressed decides.
                if (tempMLeft >= 0) {
                    moveLeft = true;            //左布局
                } else if (tempMRight < phoneWid) {
                    moveLeft = false;           //右布局
                } else {
                    if (x < phoneWid / 2) {
                        moveLeft = true;
                    } else {
                        moveLeft = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag over a third of the screen shows the other panel: leftwards the quick
                // numbers, rightwards the dial pad.
                float dx = event.getX() - startX;
                // With a width of 1080 the threshold is 360. With rl_prefer shown, a dx of -400
                // calls showLayout(1); with rl_quick shown, a dx of 400 calls showLayout(0). Drags
                // toward the side already shown do nothing.
                if (((LayoutParams) rlLeft.getLayoutParams()).leftMargin >= 0 ? dx < -phoneWid / 3 : dx > phoneWid / 3) {
                    showLayout(dx < 0 ? 1 : 0);
                }
                break;
        }
        super.onTouchEvent(event);
        // Taken, so that the rest of an intercepted drag comes here.
        return true;
    }

    public void setOnScrollEndListener(IScrollEndListener listener) {
        scrollEndListener = listener;
    }

    /**
     * Shows rl_prefer (0) or rl_quick (1) across the whole width, the other just off screen, and
     * tells the listener.
     */
    public void showLayout(int showIndex) {
        RelativeLayout left = (RelativeLayout) findViewById(R.id.rl_prefer);
        RelativeLayout right = (RelativeLayout) findViewById(R.id.rl_quick);
        LayoutParams lp = (LayoutParams) left.getLayoutParams();
        LayoutParams rp = (LayoutParams) right.getLayoutParams();
        lp.width = rp.width = phoneWid;
        // Width 1080, index 1: rl_prefer gets left and right margins of -1080 and 1080, and
        // rl_quick gets 0 and 0. Index 0 gives rl_prefer 0 and 0, and rl_quick 1080 and -1080. Any
        // index other than 0 is placed as 1 but passed unchanged to the listener.
        lp.leftMargin = showIndex == 0 ? 0 : -phoneWid;
        rp.leftMargin = lp.leftMargin + phoneWid;
        lp.rightMargin = -lp.leftMargin;
        rp.rightMargin = -rp.leftMargin;
        left.setLayoutParams(lp);
        right.setLayoutParams(rp);
        // The listener is told even when the requested panel was already showing.
        if (scrollEndListener != null) {
            scrollEndListener.onScrollEnd(showIndex);
        }
    }

    /**
     * 左右滑动时的监听事件
     */
    public interface IScrollEndListener {

        /**
         * 显示左或右布局时
         *
         * @param showIndex 当前要显示的界面索引
         */
        void onScrollEnd(int showIndex);
    }
}
