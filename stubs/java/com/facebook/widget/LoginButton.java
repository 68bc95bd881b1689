// Stand-in for the Facebook SDK 3.x LoginButton (sign-in services are not rebuilt): a plain button
// that opens the active session with its read permissions, or closes it when it is open, and names
// what a click will do.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = Collections.emptyList();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session == null) {
                    session = new Session();
                    Session.setActiveSession(session);
                }
                if (session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    session.openForRead(readPermissions);
                }
                updateText();
            }
        });
        updateText();
    }

    private void updateText() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
