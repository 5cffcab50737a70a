/*
 * Base for modal actions: it stores the dialog and its message view through setters, and init is
 * an empty hook that subclasses may override.
 */
package com.fenrivex.vue.utils.modal.executors;

import android.app.Dialog;
import android.widget.TextView;

public abstract class ModalExecutor {

	protected Dialog dialog;
	protected TextView textViewText;
	
	
	
	
	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public TextView getTextViewText() {
		return textViewText;
	}

	public void setTextViewText(TextView textViewText) {
		this.textViewText = textViewText;
	}


	/**
	 * Does nothing here.
	 */
	public void init(){}

	
	
}
