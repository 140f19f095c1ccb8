/*
 * A two-state slide switch drawn from bitmaps: a background for each state and a sliding knob
 * labelled with a string for the committed state. The view handles its own touches: a press inside
 * the background starts a drag, moves update the knob position, and the release position against
 * the background's middle sets the new state. The listener hears only of releases that actually
 * flip the state. The view's size is fixed to the on-state background bitmap.
 */
package com.calbevex.QQVoice.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlero.idingling.R;

public class SwitchView extends View implements View.OnTouchListener {

    private float preX;
    private float currentX;
    /**
     * The committed state. During a drag the background follows the finger instead, but the label
     * still follows this value.
     */
    private boolean switchStateOn;//switch开关状态
    private boolean preSwitchState;
    // 是否设置了状态监听
    private boolean isSwitchListener = false;
    // 判断用户是否在滑动
    private boolean isSlipping = false;
    //滑动按钮图片
    private Bitmap slip_switch;
    //图片背景为on时的状态
    private Bitmap switch_bkg_on;
    //图片背景为off时的状态
    private Bitmap switch_bkg_off;
    private Rect rect_on;
    private Rect rect_off;

    private OnSwitchStateListener onSwitchStateListener;
    private Context context;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SwitchView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        setOnTouchListener(this);
        // Both states use the same background resource by default, so only the knob position and
        // the label tell them apart.
        setImageSource(R.drawable.bg_contact_switch, R.drawable.bg_contact_switch, R.drawable.btn_contact_switch);
    }

    public void setImageSource(int onResId, int offResId, int slipSwitch) {
        switch_bkg_on = BitmapFactory.decodeResource(getResources(), onResId);
        switch_bkg_off = BitmapFactory.decodeResource(getResources(), offResId);
        slip_switch = BitmapFactory.decodeResource(getResources(), slipSwitch);
        // Knob rest positions are flush left for off and flush right for on. With a background 120
        // wide and a knob 60 wide, rect_on.left is 60.
        rect_off = new Rect(0, 0, slip_switch.getWidth(), slip_switch.getHeight());
        rect_on = new Rect(switch_bkg_on.getWidth() - slip_switch.getWidth(), 0, switch_bkg_on.getWidth(), slip_switch.getHeight());
    }


    /**
     * Neither redraws nor notifies the listener; the caller must invalidate if the view is already
     * shown.
     */
    public void setSwitchState(boolean isSwitchState) {
        this.switchStateOn = isSwitchState;
    }

    public void setOnSwitchStateListener(
            OnSwitchStateListener onSwitchStateListener) {
        this.onSwitchStateListener = onSwitchStateListener;
        isSwitchListener = true;
    }

    public interface OnSwitchStateListener {
        void onSwitched(boolean isSwitchStateOn);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the background bitmap returns false without starting a drag, so
                // the view does not consume it.
                if (event.getX() > switch_bkg_on.getWidth()
                        || event.getY() > switch_bkg_on.getHeight()) {
                    return false;
                }
                preX = event.getX();
                currentX = preX;
                isSlipping = true;
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                preSwitchState = switchStateOn;
                isSlipping = false;
                // Compares against half the background width, using integer division. With a width
                // of 120, a release at x 61 turns the switch on and at x 60 turns it off, wherever
                // the drag started.
                if (event.getX() > switch_bkg_on.getWidth() / 2) {
                    switchStateOn = true;
                } else {
                    switchStateOn = false;
                }
                // Notifies only when the state flips; a release on the same side is silent.
                if (isSwitchListener && preSwitchState != switchStateOn) {
                    onSwitchStateListener.onSwitched(switchStateOn);
                }
                break;

            default:
                break;
        }
        // Every event that gets this far redraws, so the knob follows each move.
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the view is always as large as the on background, the same
        // bounds onTouch checks.
        setMeasuredDimension(switch_bkg_on.getWidth(), switch_bkg_on.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float left_SlipSwitch;
        float slip_switchWidth = slip_switch.getWidth();
        // 画出最底层的背景
        // While dragging the finger's half decides the background, otherwise the state does.
        if (isSlipping ? currentX > switch_bkg_on.getWidth() / 2 : switchStateOn) {
            //滑到前半段与后半段的背景不同,在此做判断  
            // 画出打开时状态的背景图片
            canvas.drawBitmap(switch_bkg_on, matrix, paint);
        } else {
            // 画出关闭时背景图片
            canvas.drawBitmap(switch_bkg_off, matrix, paint);
        }
        if (isSlipping) {
            // 是否是在滑动时状态
            if (currentX > switch_bkg_on.getWidth()) {
                // 考虑滑动允许范围
                left_SlipSwitch = switch_bkg_on.getWidth() - slip_switchWidth;
            } else {
                // Centers the knob on the finger; once the finger passes the right edge, the knob
                // is pinned to the right.
                left_SlipSwitch = currentX - slip_switchWidth / 2;
            }
        } else {
            if (switchStateOn) {
                // 是否是打开状态
                left_SlipSwitch = rect_on.left;
            } else {
                // 是否是关闭状态
                left_SlipSwitch = rect_off.left;
            }
        }
        // Clamps the knob inside the background. With a width of 120 and a knob of 60, a finger at
        // 100 gives 70, which is clamped to 60.
        if (left_SlipSwitch < 0) {
            left_SlipSwitch = 0;
        } else if (left_SlipSwitch > switch_bkg_on.getWidth()
                - slip_switchWidth) {
            left_SlipSwitch = switch_bkg_on.getWidth() - slip_switchWidth;
        }
        canvas.drawBitmap(slip_switch, left_SlipSwitch, 0, paint);

        String text;
        if (!switchStateOn) {
            text = context.getString(R.string.local_number);
        } else {
            text = context.getString(R.string.yunhua);
        }
        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint2.setAntiAlias(true);
        // 设置为true显示的是粗体,false为正常显示
        paint2.setFakeBoldText(false);

        // The label size is a quarter of the knob width, 15 for a knob 60 wide. The next steps
        // center the label horizontally over the knob.
        float textSize = slip_switchWidth * 0.25f;
        paint2.setTextSize(textSize);
        int width = getTextWidth(paint2, text);
        float width_x = left_SlipSwitch + (slip_switchWidth - width)
                / (float) 2.0;
        Paint.FontMetrics fontMetrics = paint2.getFontMetrics();
        float bottom = fontMetrics.bottom;
        // Sets the baseline so the text, less the font's bottom extent, sits about mid-height on
        // the knob. For a knob 40 high, size 15 and bottom 4, this gives (40 + 15 - 4) / 2 = 25.5.
        float m_Hight = (slip_switch.getHeight() + textSize - bottom) / 2;

        canvas.drawText(text, width_x, m_Hight, paint2);
    }

    /**
     * Sums each character's width rounded up, so the result can slightly exceed the unrounded
     * width. A null or empty string gives 0.
     */
    public static int getTextWidth(Paint p, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            p.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }
}
