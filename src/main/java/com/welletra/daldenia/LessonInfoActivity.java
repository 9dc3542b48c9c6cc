/*
 * Shows one lesson's title, teacher name and room, loaded from DatabaseHandler by the id in
 * ARG_LESSON_ID. An edit button hands that id to EditLessonActivity and closes this screen. When
 * the theme gives no action bar, the window is sized like a dialog capped at 480 dp wide.
 */
package com.welletra.daldenia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.daldenia.data.Lesson;
import de.daldenia.data.Teacher;

public class LessonInfoActivity extends Activity {
    public static final String ARG_LESSON_ID = "lesson_id";

    Lesson mLesson;

    Teacher mTeacherInfo;

    TextView mTitle, mTeacher,  mRoom;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lesson_info);

        DatabaseHandler db = new DatabaseHandler(this);
        context = this;
        
        // Get arguments.
        int lessonID = getIntent().getIntExtra(ARG_LESSON_ID, 0);
        // 0 is the default when the extra is absent, so it marks a missing lesson.
        if (lessonID == 0)
            finish();

        mLesson = db.getLesson(lessonID);
        mTeacherInfo = mLesson.getTeacher(db);

        mTitle = (TextView) findViewById(R.id.title);
        mTeacher = (TextView) findViewById(R.id.teacher);
        mRoom = (TextView) findViewById(R.id.room);

        setContents();

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        } else {
            // Without an action bar the width is set here. For example, 1080 px at density 3.0 is
            // 360 dp and fills the screen, while 1600 px at 2.0 is 800 dp and is set to 960 px.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float cWidth = Global.convertPXtoDP(this, outMetrics.widthPixels);
            System.out.println(cWidth);

            if (cWidth <= 480.0F) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getWindow().setLayout(Global.convertDPtoPX(this, 480.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        
        ImageButton mEditButton = (ImageButton) findViewById(R.id.action_edit);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit = new Intent(context, EditLessonActivity.class);
                // Passes mode 1 and the lesson id under "mode" and "lessonID". finish removes this
                // screen, so Back from the editor does not return to the old values.
                edit.putExtra("mode", 1);
                edit.putExtra("lessonID", mLesson.getLessonID());
                startActivity(edit);
                finish();
            }
        });
    }

    /**
     * Needs mLesson, mTeacherInfo and the three views, all set in onCreate before this call.
     */
    public void setContents() {
        mTitle.setText(mLesson.getTitle());
        mTeacher.setText(mTeacherInfo.getName());
        mRoom.setText(mLesson.getRoom());
    }

}
