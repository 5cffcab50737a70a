/*
 * Adds a second go button to the go/no-go executor, with executeGo2 as its abstract action.
 */
package com.fenrivex.vue.utils.modal.executors;

import android.widget.Button;

public abstract class ModalGoGoNogoExecutor extends ModalGoNogoExecutor {

	protected Button buttonGo2;

	
	public abstract void executeGo2();
	
	
	
	

	public Button getButtonGo2() {
		return buttonGo2;
	}


	public void setButtonGo2(Button buttonGo2) {
		this.buttonGo2 = buttonGo2;
	}

	
	
}
