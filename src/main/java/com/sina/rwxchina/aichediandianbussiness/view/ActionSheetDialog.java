/*
 * Bottom-anchored dialog with a vertical list of text items. builder creates the dialog and its
 * cancel row. It must be called before any other method, because they all use the dialog or layout
 * it creates. Each added item is inserted just above the cancel row. When tapped, it reports its
 * number to its listener and then closes the dialog.
 */
package com.sina.rwxchina.aichediandianbussiness.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从底部弹出的选项列表，末行为“取消”
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout content;

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView cancel = item("取消", Color.DKGRAY);
        content.addView(cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** 选项排在“取消”之前，which 从 1 数起 */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        TextView view = item(text, Color.parseColor(color.color));
        // Inserting at index childCount-1 keeps the cancel row last; with only the cancel row
        // present, the first item goes to index 0.
        content.addView(view, content.getChildCount() - 1);
        // The count is read after insertion, so each item takes the cancel row's current index: 1
        // for the first item, 2 for the second. The number is fixed when the item is added.
        final int which = content.getChildCount() - 1;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog is dismissed.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        return this;
    }

    private TextView item(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        // Padding is in pixels while text size is in sp, so row height varies with screen density.
        view.setPadding(0, 30, 0, 30);
        return view;
    }

    public void show() {
        dialog.show();
    }
}
