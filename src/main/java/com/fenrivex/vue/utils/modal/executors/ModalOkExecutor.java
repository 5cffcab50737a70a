package com.fenrivex.vue.utils.modal.executors;

/**
 * Single-button modal; subclasses define only the OK action.
 */
public abstract class ModalOkExecutor extends ModalExecutor {
	
	
	/**
	 *  Execute the action when push the button ok
	*/
	public abstract void executeOk ();
}
