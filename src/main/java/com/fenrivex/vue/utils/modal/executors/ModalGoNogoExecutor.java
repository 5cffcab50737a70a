/*
 * Holds go and no-go buttons and declares an abstract action for each, which subclasses implement.
 */
package com.fenrivex.vue.utils.modal.executors;

import android.widget.Button;

public abstract class ModalGoNogoExecutor extends ModalExecutor {



	protected Button buttonGo;
	protected Button buttonNogo;

	

	public abstract void executeGo();
	
	
	/**
	 * The Simple subclasses implement this by dismissing the dialog.
	 */
	public abstract void executeNogo();
	
	
	
	
	
	public Button getButtonGo() {
		return buttonGo;
	}

	public void setButtonGo(Button buttonGo) {
		this.buttonGo = buttonGo;
	}

	public Button getButtonNogo() {
		return buttonNogo;
	}

	public void setButtonNogo(Button buttonNogo) {
		this.buttonNogo = buttonNogo;
	}
	
	
	

}
