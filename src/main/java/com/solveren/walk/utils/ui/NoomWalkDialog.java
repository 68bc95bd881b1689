/*
 * Custom-styled dialog whose factory methods fill a shared layout with message text, an optional
 * input field and up to three buttons. Every factory calls the private constructor, which inflates
 * the layout and routes the positive button's clicks to this dialog. Buttons that are shown also
 * send clicks to the single onClick, which maps the clicked view to a DialogInterface button
 * constant and passes it to the stored listener. When no listener is stored, any click simply
 * dismisses the dialog, so listener-backed dialogs must dismiss themselves.
 */
package com.solveren.walk.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.walk.R;

public class NoomWalkDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives the mapped button constant from onClick; when null, button clicks dismiss the
	 * dialog.
	 */
	private DialogInterface.OnClickListener listener;

	Context context;
	
	/**
	 * The positive button is wired here, while the negative and neutral buttons are wired only by
	 * the methods that make them visible.
	 */
	private NoomWalkDialog(Context context) {
		super(context, R.style.NoomWalkDialog);
		
		this.context = context;
		
		setContentView(R.layout.dialog_layout);
		View positiveButton = findViewById(R.id.dialog_positive_button);
		positiveButton.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
	}
	
	public static NoomWalkDialog getDialog(Context context, int textResId) {
		NoomWalkDialog dialog = new NoomWalkDialog(context);
		dialog.setText(textResId);
		
		return dialog;
	}
	
	public static NoomWalkDialog getDialogWithText(Context context, String text) {
		NoomWalkDialog dialog = new NoomWalkDialog(context);
		dialog.setText(text);
		
		return dialog;		
	}
	
	/**
	 * The button arguments are string resource ids; the listener may be null, in which case both
	 * buttons just dismiss.
	 */
	public static NoomWalkDialog getDialogWithTwoButtons(Context context, int textResId, int positiveButtonText, int negativeButtonText, DialogInterface.OnClickListener listener) {
		NoomWalkDialog dialog = new NoomWalkDialog(context);
		dialog.listener = listener;
		dialog.setText(textResId);
		dialog.setPositiveButtonText(positiveButtonText);
		dialog.setNegativeButtonText(negativeButtonText);
		
		return dialog;
	}
	
	public static NoomWalkDialog getDialogWithButton(Context context, String text, String positiveButtonText, DialogInterface.OnClickListener listener) {
		NoomWalkDialog dialog = new NoomWalkDialog(context);
		dialog.listener = listener;
		dialog.setText(text);
		// The label is set directly because setPositiveButtonText accepts only a resource id.
		TextView button = (TextView) dialog.findViewById(R.id.dialog_positive_button);
		button.setText(positiveButtonText);
		
		return dialog;
	}
	
	/**
	 * Builds from the two-button dialog but hides the message text and shows the input field, so
	 * the two button labels become the only text besides the hint.
	 */
	public static NoomWalkDialog getInputDialog(Context context, int hintTextId, final SubmitListener listener) {
		// A null listener is passed here because the real listener below needs the input view,
		// which only exists after the dialog is built.
		NoomWalkDialog dialog = getDialogWithTwoButtons(context, R.string.ok, R.string.ok, R.string.cancel, null);
		dialog.findViewById(R.id.dialog_text).setVisibility(View.GONE);	
		final EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
		input.setVisibility(View.VISIBLE);
		input.setHint(hintTextId);
		
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button submits; for cancel the constant is BUTTON_NEGATIVE, so
				// onSubmit is skipped and the dialog is still dismissed.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					String text = input.getText().toString();
					listener.onSubmit(text);
				}
				
				dialog.dismiss();
				
			}
		};
		dialog.listener = clickListener;
		// Asks for the soft keyboard to be shown when the dialog window gets focus, so typing can
		// start at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return dialog;
	}
	
	public void addNeutralButton(int textRes) {
		TextView neutralButton = (TextView) findViewById(R.id.dialog_neutral_button);
		neutralButton.setText(textRes);
		neutralButton.setPaintFlags(neutralButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		neutralButton.setOnClickListener(this);
		neutralButton.setVisibility(View.VISIBLE);
	}
	
	public void setText(int textRes) {
		setText(context.getString(textRes));
	}
	
	/**
	 * The scrolling movement method lets long messages scroll inside the text view.
	 */
	public void setText(String text) {
		TextView textView = (TextView) findViewById(R.id.dialog_text);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
		textView.setMovementMethod(new ScrollingMovementMethod());
		
	}
	
	public void setPositiveButtonText(int textRes) {
		TextView button = (TextView) findViewById(R.id.dialog_positive_button);
		button.setText(textRes);
	}
	
	public void setNegativeButtonText(int textRes) {
		TextView button = (TextView) findViewById(R.id.dialog_negative_button);
		button.setText(textRes);
		button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			int id;
			// Any view other than the positive or neutral button, in practice the negative button,
			// maps to BUTTON_NEGATIVE.
			switch (v.getId()) {
			case R.id.dialog_positive_button:
				id = DialogInterface.BUTTON_POSITIVE;
				break;
				
			case R.id.dialog_neutral_button:
				id = DialogInterface.BUTTON_NEUTRAL;
				break;
				
			default:
				id = DialogInterface.BUTTON_NEGATIVE;
			}
			
			listener.onClick(this, id);
		} 
		else {
			dismiss();
		}		
	}
	
	public static interface SubmitListener {
		public void onSubmit(String text);
	}

}
