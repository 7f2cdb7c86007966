/*
 * Builds themed dialogs from two layouts. createDialog sets the content and fills the title and
 * message views, then each showDialog wires the buttons and shows the dialog. The boolean overload
 * shows a success or failure icon with an OK button that only dismisses. The callback overload
 * adds Cancel and runs the listener after OK. Each layout must contain the ids looked up here, or
 * the casts and calls fail.
 */
package com.tv189.gplz.ott.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.aniu.app.dzlc.ott.R;

/**
 * 提示对话框工具类
 */
public class DialogUtils {

	/**
	 * 提示对话框：ok 为 true 显示成功图标，否则显示失败图标，确定关闭对话框
	 */
	public static void showDialog(Activity activity, String title, String msg, boolean ok) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_default, title, msg);
		ImageView iv_state = (ImageView) dialog.findViewById(R.id.iv_state);
		iv_state.setImageResource(ok ? R.drawable.dialog_success : R.drawable.dialog_faile);
		dialog.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 确认对话框：确定执行 listener，取消关闭对话框
	 */
	public static void showDialog(Activity activity, String title, String msg, final CallBackListener listener) {
		final Dialog dialog = createDialog(activity, R.layout.dialog_default2, title, msg);
		dialog.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already gone when the callback runs, for
				// example if it opens another dialog.
				dialog.dismiss();
				// A null listener fails only when OK is clicked, not when the dialog is shown.
				listener.execute();
			}
		});
		dialog.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static Dialog createDialog(Activity activity, int layout, String title, String msg) {
		Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
		// setContentView must come before findViewById; without it the lookups find no views.
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_content)).setText(msg);
		return dialog;
	}
}
