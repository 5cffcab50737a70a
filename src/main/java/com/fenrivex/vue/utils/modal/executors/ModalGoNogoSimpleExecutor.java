/*
 * No-go dismisses the dialog, so setDialog must run first; executeGo stays abstract.
 */
package com.fenrivex.vue.utils.modal.executors;

public abstract class ModalGoNogoSimpleExecutor extends ModalGoNogoExecutor {

	/* (non-Javadoc)
	 * @see com.fenrivex.vue.utils.modal.executors.ModalGoNogoExecutor#executeNogo()
	 */
	@Override
	public void executeNogo(){
		dialog.dismiss();
	}
	
}
