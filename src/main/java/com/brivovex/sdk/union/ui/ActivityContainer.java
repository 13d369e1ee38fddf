/*
 * Shows SDK screens in their own activity, chosen by the action extra. Action 39 adds
 * SignUpPromptFragment; any other action, or a missing extra read as 0, finishes at once.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivovex.sdk.union.iapi.ICallback;

import org.json.JSONObject;

/**
 * SDK界面的容器, 按action打开: 39 注册成功的提示
 */
public class ActivityContainer extends Activity {
    private static final String EXTRA_ACTION = "action";

    public static void invokeAction(Activity activity, int action, JSONObject data, ICallback callback) {
        activity.startActivity(new Intent(activity, ActivityContainer.class).putExtra(EXTRA_ACTION, action));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(EXTRA_ACTION, 0) != 39) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so adding only on a
        // fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new SignUpPromptFragment()).commit();
        }
    }
}
