/*
 * Builds and shows dialogs through CustomDlgBuilder, in overloads that take either plain strings
 * or string resource ids and that differ in whether they return the dialog. Every show method
 * first calls checkActivityRunning, so nothing is shown for a non-Activity context or for an
 * activity that is finishing. Most of them keep the dialog they show in one static field, which
 * hiddenDialog dismisses and clears. showCustomDialog keeps its dialog out of that field, so only
 * its caller can dismiss it.
 */
package com.calbevex.QQVoice.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.garlero.idingling.R;

public class CustomDialog extends Dialog {

    /**
     * The last dialog shown by showAlert, showDialog or showProgressDialog. A newer one replaces
     * it here without the older one being dismissed.
     */
    private static CustomDialog dialog;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The empty override means the back key never closes these dialogs. Only a button or, where
     * allowed, a touch outside does.
     */
    @Override
    public void onBackPressed() {
    }

    public static void showAlert(Context ctx, String title, String msg, String posText, android.content.DialogInterface.OnClickListener posListen, String negText,
                                 android.content.DialogInterface.OnClickListener negLinsten) {
        if (!checkActivityRunning(ctx))
            return;
        CustomDlgBuilder customBuilder = new CustomDlgBuilder(ctx);
        customBuilder.setTitle(title).setMessage(msg).setNegativeButton(negText, negLinsten).setPositiveButton(posText, posListen);
        dialog = customBuilder.create(false);
        // With no buttons, touching outside is the only way left to close the dialog, since back
        // is ignored. With any button, the dialog stays until a button is pressed.
        if (null == posText && null == negText)
            dialog.setCanceledOnTouchOutside(true);
        else
            dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showWebAlert(Context ctx, String title, String msg) {
        // This gives one positive button with no listener; the builder's click handler still
        // dismisses the dialog.
        showAlert(ctx, title, msg, ctx.getString(R.string.dialog_btn_sure), null, null, null);
    }

    public static void showSimpleAlert(Context ctx, int msgid) {
        showAlert(ctx, 0, msgid, R.string.dialog_btn_sure, null, 0, null);
    }

    /**
     * Zero in any int argument means that part is left out, and a listener whose text is zero is
     * dropped. So showSimpleAlert, with title 0 and negative 0, gets only a message and one
     * positive button.
     */
    public static void showAlert(Context ctx, int title, int msgid, int pText, android.content.DialogInterface.OnClickListener posListen, int nText, android.content.DialogInterface.OnClickListener negLinsten) {

        if (!checkActivityRunning(ctx))
            return;
        CustomDlgBuilder customBuilder = new CustomDlgBuilder(ctx);
        if (0 != title)
            customBuilder.setTitle(title);
        if (0 != msgid)
            customBuilder.setMessage(msgid);
        if (0 != nText)
            customBuilder.setNegativeButton(nText, negLinsten);
        if (0 != pText)
            customBuilder.setPositiveButton(pText, posListen);
        dialog = customBuilder.create(false);
        if (0 == pText && 0 == nText)
            dialog.setCanceledOnTouchOutside(true);
        else
            dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public static CustomDialog showDialog(Context ctx, String title, String msg, String posText, android.content.DialogInterface.OnClickListener posListen, String negText,
                                          android.content.DialogInterface.OnClickListener negLinsten) {
        // Same as the string showAlert, but it returns the shown dialog, or null when the activity
        // check fails, so callers must check for null.
        if (!checkActivityRunning(ctx))
            return null;
        CustomDlgBuilder customBuilder = new CustomDlgBuilder(ctx);
        customBuilder.setTitle(title).setMessage(msg).setNegativeButton(negText, negLinsten).setPositiveButton(posText, posListen);
        dialog = customBuilder.create(false);
        if (null == posText && null == negText)
            dialog.setCanceledOnTouchOutside(true);
        else
            dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    /**
     * Dismisses only the dialog held in the static field, so dialogs from showCustomDialog are not
     * reached. A second call does nothing, since the field is null after the first.
     */
    public static void hiddenDialog() {
        if (null == dialog)
            return;
        if (dialog.isShowing())
            dialog.dismiss();
        dialog = null;

    }

    public static CustomDialog showCustomDialog(Context ctx, String title, View v, String posText, android.content.DialogInterface.OnClickListener posListen, String negText,
                                                android.content.DialogInterface.OnClickListener negLinsten, boolean isFullScreen) {
        if (!checkActivityRunning(ctx))
            return null;

        CustomDlgBuilder customBuilder = new CustomDlgBuilder(ctx);
        customBuilder.setTitle(title).setContentView(v).setNegativeButton(negText, negLinsten).setPositiveButton(posText, posListen);
        // isFullScreen makes the content view fill the dialog's width instead of wrapping its
        // content.
        CustomDialog cdialog = customBuilder.create(isFullScreen);
        cdialog.setCanceledOnTouchOutside(false);
        cdialog.show();
        return cdialog;

    }

    public static CustomDialog showProgressDialog(Context ctx, String title, String buttonText, android.content.DialogInterface.OnClickListener buttonListen) {
        if (!checkActivityRunning(ctx))
            return null;
        LayoutInflater layoutInf = LayoutInflater.from(ctx);
        // The root of layout_progressbar must be a ProgressBar for this cast to succeed.
        final View progressBar = (ProgressBar) layoutInf.inflate(R.layout.layout_progressbar, null);
        CustomDlgBuilder customBuilder = new CustomDlgBuilder(ctx);
        // No negative button is set. With a null buttonText there is no button at all and no
        // cancel on outside touch, so only hiddenDialog or the returned reference can close it.
        customBuilder.setTitle(title).setContentView(progressBar).setPositiveButton(buttonText, buttonListen);
        dialog = customBuilder.create(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;

    }

    /**
     * True only for an Activity that is not finishing; any other context, including null, gives
     * false.
     */
    public static boolean checkActivityRunning(Context ctx) {
        if (ctx instanceof Activity) {
            Activity ac = ((Activity) ctx);
            if (!ac.isFinishing()) {
                return true;
            }

        }
        return false;
    }

}
