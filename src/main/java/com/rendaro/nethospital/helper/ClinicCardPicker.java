/*
 * Lets the user pick a patient card, either from a list dialog filled by a network request or by
 * opening ClinicCardListActivity for a result. loadAndShowClinicCards shows a loading dialog and
 * requests up to 100 cards. A non-empty reply goes to showClinicCardDialog, which stores the
 * chosen card's name and id through PreferenceHelper before calling the listener. The activity
 * route puts its options into the Intent and uses request code 150. The caller must pass its
 * onActivityResult arguments to parseSelectResult or parseSelectResultAndSave, which react only to
 * that code. The dialog fields are kept so that dismissAll can close whichever ones exist.
 */
package com.rendaro.nethospital.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.nethospital.MyApplication;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.myinfo.ClinicCardListActivity;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.data.HttpRequestResponse;
import com.rendaro.nethospital.net.BaseRequest;
import com.rendaro.nethospital.net.HttpParseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择就诊人
 */
public class ClinicCardPicker {

    private Context context;

    /**
     * Each dialog is kept so dismissAll can close it; clinicCardDialog and loadingDialog are
     * replaced on every show, while choiceDialog is built once and reused.
     */
    private Dialog pendingDialog, clinicCardDialog, loadingDialog, choiceDialog;

    /**
     * When true, the list dialog gets a leading "All" row, which moves every card down by one
     * position.
     */
    private boolean showAllOption = true;

    /**
     * Defaults to showing the "All" row.
     */
    public ClinicCardPicker(Context context) {
        this(context, true);
    }

    public ClinicCardPicker(Context context, boolean showAllOption) {
        this.context = context;
        this.showAllOption = showAllOption;
    }

    /**
     * The dialog is built on the first call only; later calls show that same dialog, so the items
     * and listener passed to them are not applied.
     */
    public void showItemsDialog(DialogInterface.OnClickListener listener, String[] items) {
        if (choiceDialog == null) {
            choiceDialog = new AlertDialog.Builder(context)
                    .setItems(items, listener)
                    .create();
        }
        choiceDialog.show();
    }

    public interface ClinicCardSelectListener {
        void onClinicCardSelected(ClinicCard clinicCard);
    }

    /**
     * Labels are laid out as [All if enabled, each card name, Cancel], and the tapped index is
     * mapped back to a card. With showAllOption and 3 cards there are 5 labels: 0 is All, 1 to 3
     * are cards 0 to 2, and 4 is Cancel. A null list shows nothing; an empty list shows only All
     * (when enabled) and Cancel.
     */
    public void showClinicCardDialog(final List<ClinicCard> cards, final ClinicCardSelectListener listener) {
        if (cards == null) {
            return;
        }

        final String[] labels;
        if (showAllOption) {
            // Two extra slots are needed: All at the front and Cancel at the end.
            labels = new String[cards.size() + 2];
            labels[0] = "全部";
            for (int i = 0; i < cards.size(); i++) {
                labels[i + 1] = cards.get(i).getName();
            }
            labels[labels.length - 1] = "取消";
        } else {
            labels = new String[cards.size() + 1];
            for (int i = 0; i < cards.size(); i++) {
                labels[i] = cards.get(i).getName();
            }
            labels[labels.length - 1] = "取消";
        }

        clinicCardDialog = new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing All sets the stored default card name and id to empty strings
                        // and hands the listener a newly built ClinicCard, not null.
                        if (showAllOption && which == 0) {
                            PreferenceHelper.setString("default_clinicCard_name", "");
                            PreferenceHelper.setString("default_clinicCard_id", "");

                            ClinicCard clinicCard = new ClinicCard();
                            listener.onClinicCardSelected(clinicCard);
                        } else if ((labels.length - 1) == which) {
                            // 取消
                            dialog.dismiss();
                        } else {
                            // Removes the All offset: tapping index 2 with All shown selects
                            // cards.get(1).
                            if (showAllOption) {
                                which--;
                            }

                            String name = cards.get(which).getName();
                            String id = cards.get(which).getId();
                            PreferenceHelper.setString("default_clinicCard_name", name);
                            PreferenceHelper.setString("default_clinicCard_id", id);

                            // The zero-based position of the card and the list size are stored as
                            // well, under the keys index and size.
                            PreferenceHelper.setInt("index", which);
                            PreferenceHelper.setInt("size", cards.size());

                            listener.onClinicCardSelected(cards.get(which));
                        }
                    }
                })
                .create();
        clinicCardDialog.setTitle("选择就诊人");
        clinicCardDialog.show();
    }

    /**
     * Shows a loading dialog, posts page 1 with pageSize 100, and opens the picker from the
     * response callback, so at most the first 100 cards can be offered.
     */
    public void loadAndShowClinicCards(final ClinicCardSelectListener listener) {
        loadingDialog = new AlertDialog.Builder(context, R.style.DialogTheme).create();
        loadingDialog.show();
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // it is first shown and would replace a layout set before that.
        loadingDialog.setContentView(R.layout.dialog);

        List<HttpParseListener> listeners = new ArrayList<>();
        listeners.add(new HttpParseListener() {
            @Override
            public void onParseHttpResponse(String resultJson) {

                // The loading dialog is dismissed before any check, so every outcome below clears
                // it, including the silent returns for a failed or malformed response.
                loadingDialog.dismiss();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse requestResponse = request.parseResponse(resultJson);
                if (!requestResponse.result || requestResponse.data == null || !requestResponse.data
                        .isJsonObject()) {
                    return;
                }
                JsonObject data = requestResponse.data.getAsJsonObject();
                if (data == null || !data.has("list")) {
                    return;
                }

                // The list element is parsed with Gson type information for List<ClinicCard>, and
                // the cast depends on parseElement returning that type.
                List<ClinicCard> cards = (List<ClinicCard>) new BaseRequest().parseElement(data.get("list"), new
                        TypeToken<List<ClinicCard>>() {
                        }.getType());
                // A list that is missing or empty after parsing shows a toast instead of an empty
                // picker.
                if (cards == null || cards.isEmpty()) {
                    Toast.makeText(MyApplication.getAppContext(), "尚未添加就诊人", Toast.LENGTH_SHORT).show();
                    return;
                }
                showClinicCardDialog(cards, listener);
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("page", "1");
        params.put("pageSize", "100");
        new BaseRequest().requestForm("/api/visitor/getVisitorListNew", params, listeners);
    }

    /**
     * Each dialog is checked for null because this instance may never have created it.
     */
    public void dismissAll() {
        if (pendingDialog != null)
            pendingDialog.dismiss();
        if (clinicCardDialog != null)
            clinicCardDialog.dismiss();
        if (loadingDialog != null)
            loadingDialog.dismiss();

        if (choiceDialog != null)
            choiceDialog.dismiss();
    }


    /**
     * Activity route: All can be selected, deleted patients are shown, entries are not editable,
     * request code 150 is used, and source is passed through.
     */
    public void startClinicCardActivity(Activity activity, int source) {
        launchClinicCardList(activity, true, true, false, 150, source);
    }

    /**
     * Fragment route: no All row, no deleted patients, entries editable, request code 150, and no
     * source extra.
     */
    public void startClinicCardFragment(Fragment fragment) {
        launchClinicCardListFromFragment(fragment, false, false, true, 150);
    }

    /**
     * 获取就诊人列表
     *
     * @param canSelectAll      列表第一行是否可以全选
     * @param editable          列表中是否可编辑，（即是可以进入就诊人编辑页面）
     * @param source            当前是从何处进入就诊人列表
     */
    public void launchClinicCardList(Activity activity, boolean canSelectAll, boolean
            showDeletedPatient, boolean editable, int requestCode, int source) {
        if (activity != null) {
            Intent intent = new Intent(activity, ClinicCardListActivity.class);
            // Both launch paths tag the Intent with from = 5000 for the list activity.
            intent.putExtra("from", 5000);
            intent.putExtra("canSelectAll", canSelectAll);
            intent.putExtra("showDeletedPatient", showDeletedPatient);
            intent.putExtra("editable", editable);
            intent.putExtra("source", source);
            // The result comes back to the activity's onActivityResult with this requestCode;
            // parseSelectResultAndSave only recognises 150.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void launchClinicCardListFromFragment(Fragment fragment, boolean canSelectAll, boolean
            showDeletedPatient, boolean editable, int requestCode) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getContext(), ClinicCardListActivity.class);
            intent.putExtra("from", 5000);
            intent.putExtra("canSelectAll", canSelectAll);
            intent.putExtra("showDeletedPatient", showDeletedPatient);
            intent.putExtra("editable", editable);
            // Starting from the fragment sends the result to the fragment's onActivityResult
            // rather than only to the host activity.
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Same handling as parseSelectResultAndSave, but the chosen card is never written to
     * preferences.
     */
    public ClinicCard parseSelectResult(int requestCode, int resultCode, Intent data,
                                        ClinicCardSelectListener listener) {
        return parseSelectResultAndSave(false, requestCode, resultCode, data, listener);
    }

    /**
     * Returns the picked card only when resultCode is RESULT_OK and requestCode is 150, and in
     * that case always calls the listener, with an empty ClinicCard if the Intent held none. In
     * every other case it returns an empty card and does not call the listener.
     */
    public ClinicCard parseSelectResultAndSave(boolean save, int requestCode, int resultCode,
                                               Intent data, @NonNull ClinicCardSelectListener listener) {
        ClinicCard card = new ClinicCard();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 150) {
                ClinicCard clinicCard = (ClinicCard) data.getSerializableExtra("clinicCard");
                if (clinicCard != null) {
                    // Only when save is set does the pick become the stored default card.
                    if (save) {
                        PreferenceHelper.setString("default_clinicCard_id", clinicCard.getId());
                        PreferenceHelper.setString("default_clinicCard_name", clinicCard.getName());
                    }
                } else {
                    clinicCard = card;
                }
                listener.onClinicCardSelected(clinicCard);
                return clinicCard;
            }
        }
        return card;
    }
}
