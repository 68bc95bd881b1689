// Stand-in for the Facebook SDK 3.x WebDialog (sign-in services are not rebuilt): a plain dialog that
// shows the request or feed post and answers Send with a new id, Cancel with a cancellation.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener listener;

    private WebDialog(Context context, Bundle parameters, final String resultKey, OnCompleteListener onCompleteListener) {
        super(context);
        listener = onCompleteListener;
        setTitle(parameters.getString("title"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(parameters.getString("message", parameters.getString("description", "")) + "\n" + parameters.getString("to", ""));
        layout.addView(text);
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle values = new Bundle();
                // Send answers with a random UUID under the builder's result key, where the
                // Facebook SDK's dialog returns the id that Facebook's servers assign.
                values.putString(resultKey, UUID.randomUUID().toString());
                complete(values, null);
            }
        });
        layout.addView(send);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        OnCompleteListener onCompleteListener = listener;
        listener = null;
        dismiss();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(values, error);
        }
    }

    static class Builder {
        final Context context;
        final Bundle parameters;
        final String resultKey;
        OnCompleteListener listener;

        Builder(Context context, Bundle parameters, String resultKey) {
            this.context = context;
            this.parameters = parameters == null ? new Bundle() : parameters;
            this.resultKey = resultKey;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters, resultKey, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        /**
         * The session is ignored here, while the SDK's dialog uses its access token to act as the
         * signed-in user.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, parameters, "request");
        }

        public RequestsDialogBuilder setTitle(String title) {
            parameters.putString("title", title);
            return this;
        }

        public RequestsDialogBuilder setMessage(String message) {
            parameters.putString("message", message);
            return this;
        }

        public RequestsDialogBuilder setTo(String to) {
            parameters.putString("to", to);
            return this;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static class FeedDialogBuilder extends Builder {
        /**
         * Unlike the SDK's feed builder, this one has no setters, so the shown text comes only
         * from the parameters Bundle.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, parameters, "post_id");
        }
    }
}
