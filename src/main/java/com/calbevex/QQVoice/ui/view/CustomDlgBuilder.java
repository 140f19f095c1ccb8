/*
 * Collects a title, a message or content view, and up to two button texts with listeners, then
 * create inflates layout_dialog into a CustomDialog styled R.style.Dialog and fills or hides each
 * part. Setters return the builder so calls chain, and each int overload looks its text up through
 * the context. Parts left null are hidden rather than shown empty. A button click runs the
 * caller's listener first and then dismisses the dialog.
 */
package com.calbevex.QQVoice.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.Util;
import com.garlero.idingling.R;

/**
 * 自定义对话框建造器
 */
public class CustomDlgBuilder {

    private static final String TAG = "dialog";
    private Context context;
    /**
     * 对话框内提示消息
     */
    private String message;
    /**
     * 对话框标题
     */
    private String title;
    /**
     * 肯定按扭的文本
     */
    private String positiveButtonText;
    /**
     * 否认按扭的文本
     */
    private String negativeButtonText;
    /**
     * 显示的内容区域视图
     */
    private View contentView;
    /**
     * 肯定按扭的点击事件
     */
    private DialogInterface.OnClickListener positiveButtonClickListener;
    /**
     * 否认按扭的点击事件
     */
    private DialogInterface.OnClickListener negativeButtonClickListener;
    /**
     * Holds the dialog from the latest create. The button handlers read it, pass it to the
     * listeners and set it to null after dismissing.
     */
    private CustomDialog dialog;
    //屏幕窗口相关
    WindowManager windowManager;
    Display display;


    /**
     * 获取窗口管理器和屏幕信息
     */
    public CustomDlgBuilder(Context context) {

        // Kept for the text lookups, the layout inflation and the dialog construction in create.
        this.context = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 设置消息文本
     */
    public CustomDlgBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 根据资源编号得到文本
     */
    public CustomDlgBuilder setMessage(int message) {
        this.message = (String) context.getText(message);
        return this;
    }

    /**
     * 根据资源编号得到文本
     */
    public CustomDlgBuilder setTitle(int title) {
        this.title = (String) context.getText(title);
        return this;
    }

    /**
     * 对话框标题
     */
    public CustomDlgBuilder setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * 设置视图
     */
    public CustomDlgBuilder setContentView(View v) {
        this.contentView = v;
        return this;
    }

    /**
     * 肯定按扭处理
     */
    public CustomDlgBuilder setPositiveButton(
            int positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
        this.positiveButtonText = (String) context
                .getText(positiveButtonText);
        this.positiveButtonClickListener = listener;
        return this;
    }


    /**
     * A null text hides the button in create even when a listener is given; the negative setters
     * behave the same way.
     */
    public CustomDlgBuilder setPositiveButton(String positiveButtonText, android.content.DialogInterface.OnClickListener listener) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonClickListener = listener;
        return this;
    }

    /**
     * 否认按钮处理
     */
    public CustomDlgBuilder setNegativeButton(
            int negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
        this.negativeButtonText = (String) context
                .getText(negativeButtonText);
        this.negativeButtonClickListener = listener;
        return this;
    }

    public CustomDlgBuilder setNegativeButton(String negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonClickListener = listener;
        return this;
    }

    /**
     * create
     *
     * @param isFullScreen 内容视图是否占满宽度
     * @return CustomDialog
     */
    public CustomDialog create(boolean isFullScreen) {
        // A new dialog and layout are made on each call, so the field always points at the newest
        // dialog.
        dialog = new CustomDialog(
                context, R.style.Dialog);

        LinearLayout layout = (LinearLayout) View.inflate(context,
                R.layout.layout_dialog, null);
        // A null or empty title hides the title view, so no blank header appears.
        if (null != title && 0 != title.length()) {
            ((TextView) layout.findViewById(R.id.title)).setText(title);
        } else {
            ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
        }
        if (positiveButtonText != null) {
            ((Button) layout.findViewById(R.id.positiveButton))
                    .setText(positiveButtonText);
            ((Button) layout.findViewById(R.id.positiveButton))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener runs before the dismiss, so it sees the dialog still
                            // showing and can read its views.
                            if (positiveButtonClickListener !=
                                    null) {
                                positiveButtonClickListener
                                        .onClick(dialog,
                                                DialogInterface.BUTTON_POSITIVE);
                            }
                            // The null check covers a click arriving after an earlier click has
                            // already cleared the field.
                            if (null != dialog) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
        } else {
            layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
        }

        if (negativeButtonText != null) {
            ((Button) layout.findViewById(R.id.negativeButton))
                    .setText(negativeButtonText);
            ((Button) layout.findViewById(R.id.negativeButton))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (negativeButtonClickListener !=
                                    null) {
                                negativeButtonClickListener
                                        .onClick(
                                                dialog,
                                                DialogInterface.BUTTON_NEGATIVE);
                            }
                            if (null != dialog) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
        } else {
            layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        }

        // With neither button, the whole button bar is hidden, not just the two buttons.
        if (negativeButtonText == null && positiveButtonText == null) {
            layout.findViewById(R.id.button_area_layout).setVisibility(View.GONE);
        }

        // A message wins over a content view: if both are set, the content view is not added, and
        // if neither is set the content area is hidden. showProgressDialog sets only a content
        // view, so its progress bar goes into the content area.
        if (message != null) {
            ((TextView) layout.findViewById(R.id.message))
                    .setText(message);
            ((TextView) layout.findViewById(R.id.message)).setVisibility(View.VISIBLE);
        } else if (contentView != null) {
            ((LinearLayout) layout.findViewById(R.id.content))
                    .removeAllViews();
            ((LinearLayout) layout.findViewById(R.id.content))
                    .addView(contentView, new
                            ViewGroup.LayoutParams(isFullScreen ? ViewGroup.LayoutParams.FILL_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            (layout.findViewById(R.id.content)).setVisibility(View.GONE);
        }
        dialog.setContentView(layout);
        android.view.WindowManager.LayoutParams lp =
                dialog.getWindow().getAttributes();
        // The window width is fixed at Util.DipToPixels(context, 280) whatever isFullScreen says;
        // isFullScreen only sizes the content view inside that window.
        lp.width = Util.DipToPixels(context, 280);
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
