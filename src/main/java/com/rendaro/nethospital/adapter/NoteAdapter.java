/*
 * Formats health note history rows: the formatted day is the title and the note text is the value,
 * with no time of day shown.
 */
package com.rendaro.nethospital.adapter;

import android.content.Context;

import com.rendaro.nethospital.data.Note;

/**
 * Health note history rows.
 */
public class NoteAdapter extends HealthLogAdapter<Note> {

    public NoteAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(Note log) {
        return day(log.getDay());
    }

    @Override
    protected String getValue(Note log) {
        return log.getNote();
    }
}
