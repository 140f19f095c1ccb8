/*
 * Draws a fixed vertical index of 28 labels ('*', A to Z, then '#') spread over the view's height
 * near its right edge. A nine-patch bubble is drawn behind the column while setTouch has marked
 * the view as pressed. The view draws only and reads no touch input itself.
 */
package com.calbevex.QQVoice.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlero.idingling.R;

/**
 * 快速滚动的字母表
 */
public class RapidView extends View {

    private static final int SPACE_RIGHT = 5;
    private Context mContext = null;
    private NinePatchDrawable localBitmap = null;        //拖动选中字母表的气泡
    private Paint.Align align = Paint.Align.CENTER;              //对齐方式
    private boolean isTouch = false;                    //是否按住
    /**
     * The label order assumes slot 0 is '*', the last slot is '#', and the 26 letters fill the
     * slots between; every size is derived from this count.
     */
    public static final int count = 28;        //字母个数

    public RapidView(Context context) {
        super(context);
        this.mContext = context;
        localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(
                R.drawable.bg_rapidview);
    }

    public RapidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(
                R.drawable.bg_rapidview);
    }

    public RapidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        localBitmap = (NinePatchDrawable) mContext.getResources().getDrawable(
                R.drawable.bg_rapidview);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xf0d7ffff);
        paint.setStyle(Paint.Style.FILL);
        // 计算每个字母高度
        float viewHeight = this.getHeight() - 10;
        // Five sixths of the height, less 10 pixels, goes to the labels and the rest to 27 gaps.
        // For a height of 610: viewHeight is 600, each label is 500/28 ≈ 17.86 high, and each gap
        // is (600 - 500)/27 ≈ 3.70.
        float word_height = viewHeight * 5 / 6 / count;

        // 设置待选字母画笔
        paint.setColor(Color.rgb(149, 149, 149));
        paint.setTextSize(word_height);
        paint.setTextAlign(align);
        // 每个字母的中心位置
        float word_x = word_height / 2 + 3;

        float space = (viewHeight - word_height * count) / (count - 1);// 求得空隙
        // 绘制气泡
        if (isTouch) {
            // The bubble spans the full height and is one label size plus 6 pixels wide, ending
            // SPACE_RIGHT pixels from the right edge.
            localBitmap.setBounds(new Rect(getWidth() - (int) word_height - 6 - SPACE_RIGHT, 0, getWidth() - SPACE_RIGHT, getHeight()));
            localBitmap.draw(canvas);
        }

        // Label i has its baseline at (i+1) times label-plus-gap height. In the example that step
        // is about 21.56, so the last baseline lands near 603.7.
        for (i = 0; i < count; i++) {
            String word = null;
            if (i == 0) {
                word = "*";
            } else if (i == (count - 1)) {
                word = "#";
            } else {
                // Slots 1 to 26 map to the letters 'A' to 'Z'.
                word = String.valueOf((char) ((i - 1) + 'A'));
            }
            // 绘制待选字母
            canvas.drawText(word, getWidth() - word_x - SPACE_RIGHT, (i + 1)
                    * ((word_height + space)), paint);
        }
        if (isTouch) {
            // While pressed, each draw asks for the bubble strip to be redrawn, so drawing repeats
            // until setTouch(false).
            invalidate(new Rect(getWidth() - (int) word_height - 6 - SPACE_RIGHT, 0, getWidth() - SPACE_RIGHT, getHeight()));
        }
    }

    /**
     * Only stores the flag; the caller must invalidate for the change to be drawn.
     */
    public void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }
}
