package com.mirara.creditdiscount.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.mirara.creditdiscount.R;

/**
 * Dialog showing the given layout with the given style. Clicks on its dialog_confirm and
 * dialog_cancel views go to the listener, which decides what to do and dismisses the dialog.
 */
public class CustomDialog extends Dialog {

	private OnCustomListener mListener;

	public interface OnCustomListener {
		void onClicked(View v);
	}

	public CustomDialog(Context context, int layout, int style, OnCustomListener listener) {
		super(context, style);
		mListener = listener;
		setContentView(layout);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClicked(v);
				}
			}
		};
		View confirm = findViewById(R.id.dialog_confirm);
		if (confirm != null) {
			confirm.setOnClickListener(clickListener);
		}
		View cancel = findViewById(R.id.dialog_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(clickListener);
		}
	}
}
