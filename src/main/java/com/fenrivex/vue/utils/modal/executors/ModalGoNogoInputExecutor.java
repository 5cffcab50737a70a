/*
 * Adds an input field to the go/no-go executor, so a go action can read what the user typed.
 */
package com.fenrivex.vue.utils.modal.executors;

import android.widget.EditText;

public abstract class ModalGoNogoInputExecutor extends ModalGoNogoExecutor {

	protected EditText editTextInput;
	
	
	
	public EditText getEditTextInput() {
		return editTextInput;
	}



	public void setEditTextInput(EditText editInput) {
		this.editTextInput = editInput;
	}



	
		

}
