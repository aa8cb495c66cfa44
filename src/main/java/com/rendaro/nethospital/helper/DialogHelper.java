/*
 * Shows the app's common dialogs for a Context the caller supplies: confirm prompts, list and
 * image dialogs, a nickname editor, progress spinners and a dialog with a close button. Most are
 * also recorded in this instance's dialogs list so that dismissAllDialogs can close them together.
 * showListDialog and showImageTextDialog are not recorded, so only the user can close them. Each
 * helper instance keeps its own list, so bulk closing reaches only the dialogs that instance
 * opened.
 */
package com.rendaro.nethospital.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.common.util.ViewUtils;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogHelper {

    /**
     * Holds the dialogs opened through this instance that may still be showing. Only the edit-name
     * dialog removes itself when dismissed; the others stay here until dismissAllDialogs.
     */
    private final List<Dialog> dialogs = new ArrayList<>();

    public DialogHelper() {
    }

    /**
     * Shows an untitled confirm dialog that the user must answer with a button, because back and
     * outside touches are both disabled.
     */
    public void showConfirmDialog(Context context, String message,
                                  String positiveButtonText,
                                  String negativeButtonText,
                                  DialogInterface.OnClickListener positiveButtonAction,
                                  DialogInterface.OnClickListener negativeButtonAction) {
        showDialog(context, null, message, false, false, positiveButtonText, negativeButtonText, positiveButtonAction,
                negativeButtonAction);
    }

    public void showTitledConfirmDialog(Context context, String title, String message,
                                        String positiveButtonText,
                                        String negativeButtonText,
                                        DialogInterface.OnClickListener positiveButtonAction,
                                        DialogInterface.OnClickListener negativeButtonAction) {
        showDialog(context, title, message, false, false, positiveButtonText, negativeButtonText, positiveButtonAction,
                negativeButtonAction);
    }

    /**
     * Shared builder for the confirm variants. The title is set after create(), so a null title
     * leaves the dialog untitled, and the dialog is tracked only after show() returns.
     */
    public void showDialog(Context context, String title, String message,
                              boolean isCancelable, boolean isCanceledOnTouchOutside,
                              String positiveButtonText,
                              String negativeButtonText,
                              DialogInterface.OnClickListener positiveButtonAction,
                              DialogInterface.OnClickListener negativeButtonAction) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, positiveButtonAction)
                .setNegativeButton(negativeButtonText, negativeButtonAction)
                .create();
        dialog.setTitle(title);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * This dialog is not tracked in dialogs, so dismissAllDialogs will not close it; picking an
     * item closes it.
     */
    public void showListDialog(Context context, String[] items, DialogInterface.OnClickListener listItemAction) {
        new AlertDialog.Builder(context).setItems(items, listItemAction).create().show();
    }

    /**
     * Shows contents[0] as the upper line and contents[1], if present, as the lower line. Further
     * entries are ignored, and a null or empty array shows nothing.
     */
    public void showImageTextDialog(final Context context, final String[] contents) {
        if (contents == null || contents.length == 0) {
            return;
        }
        String upper = contents[0];
        String lower = "";
        if (contents.length > 1) {
            lower = contents[1];
        }

        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        View dialogView = View.inflate(context, R.layout.dialog_net_image_text_info, null);
        TextView upperTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_image_text_line1);
        TextView lowerTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_image_text_line2);
        TextView confirmTextView = (TextView) dialogView.findViewById(R.id.tv_dialog_image_text_confirm);
        View separateLine = dialogView.findViewById(R.id.v_dialog_image_text_line);
        upperTextView.setText(upper);
        lowerTextView.setText(lower);
        // With no lower text, the second line and its separator are hidden, so a one-line message
        // has no trailing divider.
        if (TextUtils.isEmpty(lower)) {
            separateLine.setVisibility(View.GONE);
            lowerTextView.setVisibility(View.GONE);
        }
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Shows a full-screen image that closes when tapped; an empty url shows nothing.
     */
    public void showImageDialog(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.NoBackgroudDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_dialog_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
        dialogs.add(dialog);
        // remote images are loaded over the network, anything else is read as a local file path
        if (url.startsWith("http")) {
            // This branch also covers https urls, since they also start with "http".
            new BaseRequest().loadImage(MyApplication.getAppContext(), url, imageView, 0, 0);
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(url));
        }
    }

    /**
     * Asks for a nickname of at most 24 characters, prefilled with beforeName, and returns the
     * dialog already shown. The positive button passes on only a trimmed name that
     * AppUtils.isStringPresent accepts, and only when a listener is set; otherwise the dialog
     * stays open.
     */
    public Dialog showEditNameDialog(Context context, String beforeName, final NameListener listener) {
        final EditText editText = new EditText(context);
        editText.setHint("请输入昵称");
        editText.setText(beforeName);
        editText.setSingleLine();
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(24)});
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(null);
        dialog.setMessage("编辑昵称");
        dialog.setView(editText);
        final String positiveButtonText = "确定";
        // The empty Message registers the button so that it exists after show(); its click
        // behaviour is replaced below.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, new Message());
        final String negativeButtonText = "取消";
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, new Message());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // listeners are set after show() so an invalid name keeps the dialog open
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString().trim();
                if (listener != null && AppUtils.isStringPresent(newName)) {
                    listener.onNameEntered(newName);
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Removes itself from dialogs on any dismissal, so the list does not keep this dialog
        // after it closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogs.remove(dialog);
            }
        });
        dialogs.add(dialog);
        return dialog;
    }

    public interface NameListener {
        void onNameEntered(String name);
    }

    public void showLoading(Context context) {
        showProgressDialog(context, "正在处理中。。。");
    }

    /**
     * Shows a blocking spinner that neither back nor an outside touch can close, and records it
     * before show() so dismissAllDialogs can reach it. A null or empty message shows the spinner
     * without text.
     */
    public void showProgressDialog(Context context, @Nullable String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialogs.add(dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.show();
    }

    /**
     * The user can close this dialog with its close button or with back, but not with a touch
     * outside.
     */
    public void showCloseButtonDialog(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_with_close_button, null);
        TextView tv_dialog = (TextView) ViewUtils.findView(view, R.id.tv_dialog);
        tv_dialog.setText(message);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        view.findViewById(R.id.ibtn_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialogs.add(dialog);
    }

    /**
     * Dismisses and drops every non-null tracked dialog. Removing through the iterator lets the
     * list shrink during the loop without a ConcurrentModificationException.
     */
    @MainThread
    public void dismissAllDialogs() {
        for (Iterator<Dialog> iterator = dialogs.iterator(); iterator.hasNext(); ) {
            Dialog dialog = iterator.next();
            if (dialog != null) {
                dialog.dismiss();
                iterator.remove();
            }
        }
    }
}
