/*
 * Builds and shows three centered custom dialogs: a confirm prompt with optional body text, a
 * similar prompt with a hint line, and a summary form with a text input. Each show method inflates
 * its layout, fills in only the texts it was given and attaches button and cancel handlers. It
 * then calls setupDialog before show. The dismiss flag decides whether a button closes the dialog,
 * and an optional DismissCallback replaces the normal cancel callback when the dialog is cancelled
 * with Back.
 */
package com.alrolio.tftc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;

public class DialogHelper {
    /**
     * Shows the dialog_delete_bank prompt. Empty or null button texts keep the layout's own
     * labels, and empty content hides the content row. A button tap closes the dialog only when
     * pDismissFlag is 1; any other value leaves the dialog open but still runs the callback.
     */
    public static void showDeleteBankDialog(Context pContext, String pCancelText, String pConfirmText,
            String pContent, final int pDismissFlag, final ConfirmCallback pCallback, final DismissCallback pDismissCallback) {
        final Dialog dialog = new Dialog(pContext, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(pContext);

        // Inflated without a parent; setupDialog later makes it the dialog's content view.
        View viewLayout = inflater.inflate(R.layout.dialog_delete_bank, null);
        View contentLayout = viewLayout.findViewById(R.id.tv_content_layout);
        TextView contentText = (TextView) viewLayout.findViewById(R.id.tv_content);
        Button confirmButton = (Button) viewLayout.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) viewLayout.findViewById(R.id.btn_cancel);

        // Hiding the whole row, not just the text, also removes its space when there is no body
        // text.
        if (!TextUtils.isEmpty(pContent)) {
            contentLayout.setVisibility(View.VISIBLE);
            contentText.setText(pContent);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pCancelText)) {
            cancelButton.setText(pCancelText);
        }
        if (!TextUtils.isEmpty(pConfirmText)) {
            confirmButton.setText(pConfirmText);
        }

        // The dismiss is requested before onConfirm runs, so the callback runs after the close has
        // begun.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    pCallback.onConfirm();
                }
            }
        });
        // The cancel button dismisses rather than cancels, so it never triggers the cancel
        // listener below, and onCancel fires only once.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    pCallback.onCancel();
                }
            }
        });
        // Runs when the dialog is cancelled, for example with Back, because setupDialog makes it
        // cancelable but not closable by outside taps. When pDismissCallback is non-null, only
        // onDismiss runs and pCallback.onCancel is skipped.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pDismissCallback == null) {
                    if (pCallback != null) {
                        pCallback.onCancel();
                    }
                } else {
                    pDismissCallback.onDismiss();
                }
            }
        });
        // Centered, outside taps ignored, Back allowed.
        setupDialog(dialog, viewLayout, Gravity.CENTER, false, true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * Delegates to the full overload with no DismissCallback, so Back falls through to
     * pCallback.onCancel.
     */
    public static void showVerifyDialog(Context pContext, String pHint, String pCancelText, String pConfirmText,
            String pContent, int pDismissFlag, ConfirmCallback pCallback ){
        showVerifyDialog(pContext, pHint, pCancelText, pConfirmText, pContent, pDismissFlag, pCallback , null);
    }
    /**
     * Works like showDeleteBankDialog but uses dialog_verify with an extra hint line; unlike the
     * other texts, pHint is set without an emptiness check.
     */
    public static void showVerifyDialog(Context pContext, String pHint, String pCancelText, String pConfirmText,
            String pContent, final int pDismissFlag, final ConfirmCallback pCallback,final DismissCallback pDismissCallback) {
        final Dialog dialog = new Dialog(pContext, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(pContext);

        View viewLayout = inflater.inflate(R.layout.dialog_verify, null);
        TextView hintText = (TextView) viewLayout.findViewById(R.id.tv_hint);
        View contentLayout = viewLayout.findViewById(R.id.tv_content_layout);
        TextView contentText = (TextView) viewLayout.findViewById(R.id.tv_content);
        Button confirmButton = (Button) viewLayout.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) viewLayout.findViewById(R.id.btn_cancel);

        hintText.setText(pHint);
        if (!TextUtils.isEmpty(pContent)) {
            contentLayout.setVisibility(View.VISIBLE);
            contentText.setText(pContent);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pCancelText)) {
            cancelButton.setText(pCancelText);
        }
        if (!TextUtils.isEmpty(pConfirmText)) {
            confirmButton.setText(pConfirmText);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    pCallback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    pCallback.onCancel();
                }
            }
        });
        // Same cancel routing as the other dialogs: a given dismiss callback replaces onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pDismissCallback == null) {
                    if (pCallback != null) {
                        pCallback.onCancel();
                    }
                } else {
                    pDismissCallback.onDismiss();
                }
            }
        });
        setupDialog(dialog, viewLayout, Gravity.CENTER, false, true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * Overload without a DismissCallback, so Back on this dialog calls pCallback.onCancel.
     */
    public static void showCommitIcoDialog(Context pContext, boolean pShowDeduction,
                                              String pBtcPrice, String pDeductionBtc, String pDeductionCny, String pGetXqg,
                                           int pDismissFlag, TextInputCallback pCallback){
        showCommitIcoDialog(pContext, pShowDeduction, pBtcPrice, pDeductionBtc, pDeductionCny, pGetXqg,
                pDismissFlag, pCallback , null);
    }


    /**
     * Shows the dialog_commit_ico summary with a text field. The price, deduction and result texts
     * are set only when non-empty, otherwise the layout defaults stay. pShowDeduction shows or
     * hides the cny_kc_lay row and its cny_kc_line divider together, and pDeductionCny is written
     * only when they are shown. Confirm passes the field's current text, which may be empty, to
     * TextInputCallback.onConfirm.
     */
    public static void showCommitIcoDialog(Context pContext, boolean pShowDeduction,
                                              String pBtcPrice, String pDeductionBtc, String pDeductionCny, String pGetXqg,
                                           final int pDismissFlag, final TextInputCallback pCallback, final DismissCallback pDismissCallback) {
        final Dialog dialog = new Dialog(pContext, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(pContext);
        View viewLayout = inflater.inflate(R.layout.dialog_commit_ico, null);

        TextView btcPriceText = (TextView) viewLayout.findViewById(R.id.text_btc_price);
        TextView deductionBtcText = (TextView) viewLayout.findViewById(R.id.text_deduction_btc);
        TextView deductionCnyText = (TextView) viewLayout.findViewById(R.id.text_deduction_cny);
        TextView getXqgText = (TextView) viewLayout.findViewById(R.id.text_get_xqg);
        // Final so that the confirm listener can read the field when tapped.
        final EditText input = (EditText)viewLayout.findViewById(R.id.input);
        View cnyKCLine = viewLayout.findViewById(R.id.cny_kc_line);
        LinearLayout cnyKCLay = (LinearLayout) viewLayout.findViewById(R.id.cny_kc_lay);
        Button confirmButton = (Button) viewLayout.findViewById(R.id.btn_confirm);
        Button cancelButton = (Button) viewLayout.findViewById(R.id.btn_cancel);

        if (!TextUtils.isEmpty(pBtcPrice)) {
            btcPriceText.setText(pBtcPrice);
        }
        if (!TextUtils.isEmpty(pDeductionBtc)) {
            deductionBtcText.setText(pDeductionBtc);
        }

        if (pShowDeduction){
            cnyKCLine.setVisibility(View.VISIBLE);
            cnyKCLay.setVisibility(View.VISIBLE);
            deductionCnyText.setText(pDeductionCny);
        }else{
            cnyKCLine.setVisibility(View.GONE);
            cnyKCLay.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(pGetXqg)) {
            getXqgText.setText(pGetXqg);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    // Reads the text at tap time, after the dismiss request when the flag is 1.
                    pCallback.onConfirm(input.getText().toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pDismissFlag==1) {
                    dialog.dismiss();
                }
                if (pCallback != null) {
                    pCallback.onCancel();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pDismissCallback == null) {
                    if (pCallback != null) {
                        pCallback.onCancel();
                    }
                } else {
                    pDismissCallback.onDismiss();
                }
            }
        });
        setupDialog(dialog, viewLayout, Gravity.CENTER, false, true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * Applies the gravity through the window attributes, then sets outside-touch and Back
     * behaviour, then the content view. Every caller here passes CENTER, false and true, so these
     * dialogs sit centered, ignore outside taps and close on Back.
     */
    private static void setupDialog(Dialog pDialog, View pViewLayout, int pPosition,
            boolean pCanceledOnTouchOutside, boolean pCancelable) {
        Window window = pDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = pPosition;
        window.setAttributes(params);
        pDialog.onWindowAttributesChanged(params);
        pDialog.setCanceledOnTouchOutside(pCanceledOnTouchOutside);
        pDialog.setCancelable(pCancelable);

        pDialog.setContentView(pViewLayout);
    }

    /**
     * Optional hook that is used instead of the cancel callback when a dialog is cancelled.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
