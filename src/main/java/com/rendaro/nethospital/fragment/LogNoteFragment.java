/*
 * Edits the free-text note of the current log through one text field. On load it shows the text of
 * the log's first note entry, or appends a new Note to the log's list when that list is empty. It
 * then attaches a watcher that copies each non-empty edit into entry 0 and sets the list back on
 * the log.
 */
package com.rendaro.nethospital.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.activity.healthlog.WriteLogActivity;
import com.rendaro.nethospital.data.WriteLog;

import java.util.ArrayList;
import java.util.List;

public class LogNoteFragment extends BaseFragment implements View.OnClickListener{
	private EditText noteEditText;
	
	private WriteLog writeLog;
	private WriteLog.Note note;
	private List<WriteLog.Note> notes = new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_log_note, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		loadNote();
	}
	
	private void loadNote() {
		writeLog = WriteLogActivity.getCurrentLog();
		// Only entry 0 of the note list is read or written; any further entries are left as they
		// are.
		notes = writeLog.getNote();
		if(notes != null && notes.size()>0) {
			note = writeLog.getNote().get(0);
			if(!TextUtils.isEmpty(note.getNote())) {
				noteEditText.setText(note.getNote());
			}
		}else {
			note = writeLog.new Note();
			notes.add(note);
		}
		
		noteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text is not written, so clearing the field leaves the last non-empty note
				// stored.
				if(!TextUtils.isEmpty(editable.toString())) {
					notes.get(0).setNote(editable.toString());
					writeLog.setNote(notes);
				}
			}
		});
	}


	private void bindViews(View view) {
		noteEditText = (EditText) view.findViewById(R.id.et_writelog);
	}

	@Override
	public void onClick(View view) {
	}
}
