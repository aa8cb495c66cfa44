/*
 * Lists patient cards with name, gender and age, optionally with a radio for picking one patient
 * and an edit button. The selectable and editable flags are set at construction and applied to a
 * row's visibility only when it is first inflated; recycled rows keep that setup. Tapping a row
 * records it as the selected patient and redraws the list so only that row's radio stays checked,
 * then notifies the OnPatientActionListener. Long presses and edit taps go to the same listener.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.ClinicCard;
import com.rendaro.nethospital.util.AppUtils;

import java.util.List;

/**
 * 就诊人列表适配器，selectable = true时显示选择按钮
 */
public class PatientListAdapter extends BaseAdapter {

    private Context context;
    private List<ClinicCard> patients;
    private OnPatientActionListener listener;

    private boolean selectable; // 能否选择就诊人
    private boolean editable; // 是否可编辑就诊人信息
    /**
     * Compared by reference in getView, so after the list is refilled with new objects no row is
     * checked until one is tapped again.
     */
    private ClinicCard selectedPatient; // 选中的就诊人

    /**
     * The list is held by reference, so callers that change it must call notifyDataSetChanged for
     * the rows to follow.
     */
    public PatientListAdapter(Context context, List<ClinicCard> datas, boolean selectable, boolean editable) {
        this.context = context;
        this.patients = datas;
        this.selectable = selectable;
        this.editable = editable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatientViewHolder holder;
        if (convertView == null) {
            holder = new PatientViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_patient_list, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_listview_item_patient_list_root);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_patient_list_name);
            holder.sexView = (TextView) convertView.findViewById(R.id.tv_listview_item_patient_list_sex);
            holder.ageView = (TextView) convertView.findViewById(R.id.tv_listview_item_patient_list_age);
            holder.selectRadio = (RadioButton) convertView.findViewById(R.id.rbtn_listview_item_patient_list_select);
            holder.editButton = (Button) convertView.findViewById(R.id.btn_listview_item_patient_list_edit);
            // Selectable mode hides the arrow and shows the radio, with the edit area shown only
            // if also editable; plain mode shows the arrow and hides both.
            if (selectable) {
                convertView.findViewById(R.id.iv_listview_item_patient_list_jiantou).setVisibility(View.GONE);
                if (editable) {
                    convertView.findViewById(R.id.layout_listview_item_patient_list_edit).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.layout_listview_item_patient_list_edit).setVisibility(View.GONE);
                }
                holder.selectRadio.setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_listview_item_patient_list_jiantou).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout_listview_item_patient_list_edit).setVisibility(View.GONE);
                holder.selectRadio.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (PatientViewHolder) convertView.getTag();
        }

        final ClinicCard patient = patients.get(position);
        // A recycled row shows the radio of the patient it now holds.
        holder.selectRadio.setChecked(patient == selectedPatient);
        holder.nameView.setText(patient.getName());
        holder.sexView.setText(AppUtils.getGenderName(patient.getSex()));
        String age = patient.getAge();
        // Age text: empty gives a blank label, "35" becomes "35岁", and "35岁" already has the
        // suffix after index 0 so it is shown as it is.
        if (TextUtils.isEmpty(age)) {
            holder.ageView.setText("");
        } else {
            if (age.lastIndexOf("岁") > 0) {
                holder.ageView.setText(patient.getAge());
            } else {
                holder.ageView.setText(String.format("%s岁", patient.getAge()));
            }
        }

        // The edit listener is attached only in selectable mode, the only mode in which the edit
        // area can be visible.
        if (selectable) {
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(patient);
                    }
                }
            });
        }

        final PatientViewHolder finalHolder = holder;
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped radio is checked at once; notifyDataSetChanged then rebinds every
                // row, and the reference comparison clears the radio of the previously selected
                // row.
                finalHolder.selectRadio.setChecked(true);
                selectedPatient = patient;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onPatientClick(patient);
                }
            }
        });
        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPatientLongClick(patient);
                }
                // Returning true consumes the long press so the row's click listener does not also
                // fire.
                return true;
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnPatientActionListener(OnPatientActionListener listener) {
        this.listener = listener;
    }

    static class PatientViewHolder {
        RelativeLayout rootLayout;
        TextView nameView;
        TextView sexView;
        TextView ageView;
        RadioButton selectRadio;
        Button editButton;
    }

    /**
     * Callbacks for row taps, long presses and the edit button, each receiving the ClinicCard
     * bound to the row when its listener was set.
     */
    public interface OnPatientActionListener {
        void onPatientClick(ClinicCard patient);

        void onPatientLongClick(ClinicCard patient);

        void onEditClick(ClinicCard patient);
    }

}
