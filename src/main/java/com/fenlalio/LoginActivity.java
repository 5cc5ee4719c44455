package com.fenlalio;

import android.app.Activity;

// SKELETON: to be completed
public class LoginActivity extends Activity {
}
