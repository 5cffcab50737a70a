/*
 * No-go dismisses the stored dialog; both go actions stay abstract.
 */
package com.fenrivex.vue.utils.modal.executors;

public abstract class ModalGoGoNogoSimpleExecutor extends ModalGoGoNogoExecutor {

	@Override
	public void executeNogo(){
		dialog.dismiss();
	}
	
}
