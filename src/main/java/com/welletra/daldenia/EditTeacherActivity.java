package com.welletra.daldenia;

import android.app.Activity;

// PLACEHOLDER, to be written
public class EditTeacherActivity extends Activity {
}
