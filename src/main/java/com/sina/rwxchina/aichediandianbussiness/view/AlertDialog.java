/*
 * Wraps a platform Dialog that holds a message and up to two buttons, set up through a fluent
 * chain. builder() must run first, because it inflates the layout, fills the view fields and
 * creates the dialog. Calling setMsg, a button setter or show before it throws
 * NullPointerException. A tapped button runs the caller's listener, if one was given, and then
 * always dismisses the dialog.
 */
package com.sina.rwxchina.aichediandianbussiness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;

/**
 * 提示对话框：一段文字，可带确定、取消两个按钮
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtMsg;
    private Button btnPos, btnNeg;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txtMsg = (TextView) view.findViewById(R.id.alert_dialog_msg);
        btnPos = (Button) view.findViewById(R.id.alert_dialog_pos);
        btnNeg = (Button) view.findViewById(R.id.alert_dialog_neg);
        // Both buttons start hidden, so a dialog with no button set shows only the message.
        btnPos.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        dialog = new Dialog(context);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open. A null
                // listener just closes it.
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
