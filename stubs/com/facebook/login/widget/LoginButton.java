// Stands in for the Facebook SDK's com.facebook.login.widget.LoginButton: a button (inflated from
// the layout) whose click starts the Facebook login screen (FacebookActivity) for result, with the
// request code CallbackManager answers to.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context activity = getContext();
                while (!(activity instanceof Activity)) activity = ((ContextWrapper) activity).getBaseContext();
                ((Activity) activity).startActivityForResult(new Intent(activity, FacebookActivity.class),
                        CallbackManager.LOGIN_REQUEST_CODE);
            }
        });
    }

    // The login screen here grants the account's e-mail and public profile without asking.
    public void setReadPermissions(String... permissions) {
    }
}
