package com.fenlalio;

import android.app.Activity;

// SKELETON: to be completed
public class SendArticleQunList extends Activity {
}
