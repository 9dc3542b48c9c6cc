/*
 * Settings entry that runs one bulk data operation when its dialog is confirmed, chosen by the
 * integer mode attribute given in preference XML. The constructor reads that mode and creates a
 * DatabaseHandler. onClick maps the mode to a copy, swap or delete call and reports with a toast.
 */
package com.welletra.daldenia.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.welletra.daldenia.DatabaseHandler;
import com.welletra.daldenia.R;

public class DataDialogPreference extends DialogPreference {

    private static final int MODE_UNKNOWN = 0;
    /**
     * These values must match the integers given to the mode attribute in XML; the tens digit
     * groups copy and swap modes (1x) apart from delete modes (2x).
     */
    private static final int MODE_COPY_A_B = 10, MODE_COPY_B_A = 11, MODE_SWAP = 12;
    private static final int MODE_DELETE_BOTH = 20, MODE_DELETE_TODO = 21, MODE_DELETE_TEACHERS = 22,
                             MODE_DELETE_NOTES = 23, MODE_DELETE_A = 24, MODE_DELETE_B = 25;

    private DatabaseHandler db;
    private Context c;
    private int mode;

    public DataDialogPreference(Context context, AttributeSet attrs){
        super(context, attrs);
        c = context;
        db = new DatabaseHandler(c);

        TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.DataDialogPreference);
        // If the attribute is missing, the mode falls back to MODE_UNKNOWN.
        mode = typedArray.getInt(R.styleable.DataDialogPreference_mode, MODE_UNKNOWN);
        typedArray.recycle();

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button leaves the data untouched.
        if (which == DialogInterface.BUTTON_POSITIVE) {

            switch (mode) {
                case MODE_COPY_A_B:
                    // Timetables are numbered 1 and 2, the same ind values lessons are stored
                    // under; this copies timetable 1 into timetable 2.
                    db.copyTimetable(1, 2);
                    break;
                case MODE_COPY_B_A:
                    db.copyTimetable(2, 1);
                    break;
                case MODE_SWAP:
                    db.swapTimetables();
                    break;
                case MODE_DELETE_BOTH:
                    db.deleteAllLessons();
                    break;
                case MODE_DELETE_TODO:
                    db.deleteAllToDos();
                    break;
                case MODE_DELETE_TEACHERS:
                    db.deleteAllTeachers();
                    break;
                case MODE_DELETE_NOTES:
                    db.deleteAllNotes();
                    break;
                case MODE_DELETE_A:
                    db.deleteAllLessonsByInd(1);
                    break;
                case MODE_DELETE_B:
                    db.deleteAllLessonsByInd(2);
                    break;
                default:
                    // An unmapped mode, including the MODE_UNKNOWN fallback, calls no database
                    // method.
                    toast("WTF?");
            }
            toast(c.getString(R.string.success));

        }
    }

    private void toast(String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();

    }

}
