/*
 * Shows one modal alert at a time, tied to a Context, and reports the chosen button to an
 * OnAlertResponse callback together with a caller tag and a view. getInstance keeps one shared
 * instance per Context in static fields. alertDialogBuilder builds a dialog only when none is open
 * for that Context. A click, the back key or a cancel clears the dialog field before calling back,
 * so the next alert can be built even from inside the callback. The caller tag decides special
 * cases: "CancelEmail" alerts can be cancelled, "quickLinks" alerts get a title, and
 * "allowContact" alerts use a custom layout.
 */
package com.velviza.apputil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviza.followups.AppAnalyticsUtil;
import com.velviza.followups.R;

/**
 * Builds and shows one blocking alert at a time. Button presses report
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
public class AlertDialogUtil {

    /**
     * alertType values. Only ALERT_TYPE_YES_NO changes the button labels here, and every other
     * value keeps OK/Cancel/Continue.
     */
    public static final int ALERT_TYPE_OK_CANCEL = 0;
    public static final int ALERT_TYPE_YES_NO = 1;
    public static final int ALERT_TYPE_NOW_LATER = 3;
    public static final int BUTTON_COUNT_1 = 1;
    public static final int BUTTON_COUNT_2 = 2;
    public static final int BUTTON_COUNT_3 = 3;
    String neutralButtonText;
    String negativeButtonText;
    String positiveButtonText;
    /**
     * This is shared by the class and the instance. getInstance and alertDialogBuilder both
     * overwrite it, and both compare against it to decide whether to start fresh.
     */
    static Context context = null;
    private static AlertDialogUtil alertDialog = null;
    private Dialog dialog = null;

    String fromObject;

    /**
     * The cached instance is reused only while the same Context, by equals, asks again. A
     * different Context gets a new instance, so an alert still open on the old instance is no
     * longer reachable through here.
     */
    public static AlertDialogUtil getInstance(Context callerContext) {
        if (alertDialog == null || !callerContext.equals(context)) {
            context = callerContext;
            alertDialog = new AlertDialogUtil();
        }
        return alertDialog;
    }

    public void alertDialogBuilder(Context callerContext, String confirmMessage, int countBtn,
                                   final OnAlertResponse callBack, String fromObject, int alertType, final View view) {

        // Same as the full builder but with no title. A title is shown only for "quickLinks"
        // alerts, so this form suits every other tag.
        alertDialogBuilder(callerContext, null, confirmMessage, countBtn, callBack, fromObject, alertType,
                view);

    }

    public void alertDialogBuilder(Context callerContext, String title, String confirmMessage, int countBtn,
                                   final OnAlertResponse callBack, final String fromObj, int alertType, final View view) {
        /**Removing the loading progress bar if any exception call or api call.**/
        ProgressOverlay.removeProgress();
        String negativeActionText, positiveActionText, neutralActionText;

        // If an alert is already open for the same Context, the call does nothing: the new message
        // is dropped and its callback is never invoked. A different Context always builds a new
        // dialog.
        if (dialog == null || !callerContext.equals(context)) {

            context = callerContext;
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(context);
            // Only "CancelEmail" alerts may be dismissed by the back key or an outside touch.
            // Every other alert stays until a button or the key listener below closes it.
            if (!"CancelEmail".equals(fromObj)) {
                builder.setCancelable(false);
            }
            builder.setMessage(confirmMessage);
            if ("quickLinks".equals(fromObj)) {
                builder.setTitle(title);
            }
            // "allowContact" replaces the message with an inflated layout whose text view gets
            // fixed HTML text, so confirmMessage is not shown in that case.
            if ("allowContact".equals(fromObj)) {

                LayoutInflater factory = LayoutInflater.from(context);
                final View alertDialogView = factory.inflate(R.layout.allow_access_contact, null);
                TextView editSave = (TextView) alertDialogView.findViewById(R.id.dialog_text);
                editSave.setText(Html.fromHtml("Allow <b>Worktide</b> to access your Contacts?"));
                builder.setView(alertDialogView);
            } else {
                builder.setMessage(confirmMessage);
            }

            // This is kept in a field because the listeners read AlertDialogUtil.this.fromObject,
            // which is the tag of the alert built last on this instance.
            fromObject = fromObj;
            positiveActionText = "OK";
            negativeActionText = "Cancel";
            neutralActionText = "Continue";
            // The labels are OK/Cancel/Continue by default. A yes/no alert becomes Allow/Deny for
            // "allowContact" and Yes/No otherwise. The neutral label stays Continue in every case.
            if (alertType == ALERT_TYPE_YES_NO) {
                if ("allowContact".equals(fromObj)) {
                    positiveActionText = "Allow";
                    negativeActionText = "Deny";
                } else {
                    positiveActionText = "Yes";
                    negativeActionText = "No";
                    neutralActionText = "Continue";// No change
                }
            }

            // countBtn 1 gives only the positive button, 2 adds the negative, and 3 adds the
            // neutral. Any other count builds a dialog with no buttons, which for a non-cancelable
            // alert can be closed only with the back key.
            switch (countBtn) {
                case BUTTON_COUNT_1:

                    // Each button listener dismisses and nulls the dialog before calling back.
                    // Without that, the gate above would ignore any alert the callback tries to
                    // open.
                    builder.setPositiveButton(positiveActionText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (callBack != null) {
                                callBack.onAlertResponse(DialogInterface.BUTTON_POSITIVE, AlertDialogUtil.this.fromObject, view);
                            }


                        }
                    });
                    break;
                case BUTTON_COUNT_2:
                    builder.setPositiveButton(positiveActionText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (callBack != null) {
                                callBack.onAlertResponse(DialogInterface.BUTTON_POSITIVE, AlertDialogUtil.this.fromObject, view);
                            }
                        }
                    });
                    builder.setNegativeButton(negativeActionText, new DialogInterface.OnClickListener() {
                                /** Listener for an event in which the user clicks on the negative button **/
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    if (callBack != null) {
                                        callBack.onAlertResponse(DialogInterface.BUTTON_NEGATIVE, AlertDialogUtil.this.fromObject, view);//handle operations for cancel;
                                    }

                                }
                            }
                    );
                    break;
                case BUTTON_COUNT_3:
                    builder.setPositiveButton(positiveActionText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int whichButton) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (callBack != null) {
                                callBack.onAlertResponse(DialogInterface.BUTTON_POSITIVE, AlertDialogUtil.this.fromObject, view);
                            }


                        }
                    });
                    builder.setNegativeButton(negativeActionText, new DialogInterface.OnClickListener() {
                                /** Listener for an event in which the user clicks on the negative button **/
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                    if (callBack != null) {
                                        callBack.onAlertResponse(DialogInterface.BUTTON_NEGATIVE, AlertDialogUtil.this.fromObject, view);//handle operations for cancel;
                                    }

                                }
                            }
                    );
                    builder.setNeutralButton(neutralActionText, new DialogInterface.OnClickListener() {
                                /** Listener for an event in which the user clicks on the neutral button **/
                                public void onClick(DialogInterface dialogInterface, int whichButton) {

                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }

                                    if (callBack != null) {
                                        callBack.onAlertResponse(DialogInterface.BUTTON_NEUTRAL, AlertDialogUtil.this.fromObject, view);
                                    }
                                }
                            }
                    );
                    break;
            }

            dialog = builder.create();
            if (!"CancelEmail".equals(fromObj)) {
                // Outside touches are blocked as well for every alert except "CancelEmail",
                // matching the cancelable setting above.
                dialog.setCanceledOnTouchOutside(false);
            }
            // A touch outside a CancelEmail alert cancels it: it is cleared and reports
            // BUTTON_NEGATIVE, as the back key does. After the back key it is already cleared, so
            // it reports only once.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    if (dialog == dialogInterface) {
                        dialog = null;
                        if (callBack != null) {
                            callBack.onAlertResponse(DialogInterface.BUTTON_NEGATIVE, AlertDialogUtil.this.fromObject, view);
                        }
                    }
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // The back key is handled on key-up only and always reports BUTTON_NEGATIVE,
                    // even for a single-button alert.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        if (callBack != null) {
                            if (countBtn == BUTTON_COUNT_1) {
                                callBack.onAlertResponse(DialogInterface.BUTTON_NEGATIVE, AlertDialogUtil.this.fromObject, view);//handle operations for cancel;
                            } else {
                                callBack.onAlertResponse(DialogInterface.BUTTON_NEGATIVE, AlertDialogUtil.this.fromObject, view);//handle operations for cancel;
                            }
                        }

                    }
                    return false;
                }
            });
            ProgressOverlay.removeProgress();
            // The dialog is shown only while AppAnalyticsUtil reports a visible activity.
            // Otherwise it is discarded without a callback, and the field is cleared so that a
            // later call builds again instead of being blocked.
            if (AppAnalyticsUtil.isActivityVisible()) {
                dialog.show();

            } else {
                dialog = null;
            }

        }
    }
}
