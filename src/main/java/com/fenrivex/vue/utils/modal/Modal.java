/*
 * Builds the app's no-title dialogs from four layouts (OK, Go/Nogo, Go/Go2/Nogo, Go/Nogo with a
 * text input) and routes every button press to an executor object. Each display method inflates
 * its layout, fills the text, wires each button to the matching execute method, hands the dialog
 * and its widgets to the executor through setters, calls init, and only then shows the dialog. No
 * button dismisses the dialog by itself; closing is up to the executor. The shorter overloads fill
 * in defaults and delegate to the full ones.
 */
package com.fenrivex.vue.utils.modal;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.utils.modal.executors.ModalGoGoNogoExecutor;
import com.fenrivex.vue.utils.modal.executors.ModalGoNogoExecutor;
import com.fenrivex.vue.utils.modal.executors.ModalGoNogoInputExecutor;
import com.fenrivex.vue.utils.modal.executors.ModalOkExecutor;

public class Modal {
	/* Identifiants des layout */
	private static final int layoutModalOk = R.layout.modal_ok;
	private static final int layoutModalGoNogo = R.layout.modal_go_nogo;
	private static final int layoutModalGoGoNogo = R.layout.modal_go_go_nogo;
	private static final int layoutModalGoNogoInput = R.layout.modal_go_nogo_input;

	/* Identifiants des composants */
	private static final int idText = R.id.text;
	private static final int idButtonOk = R.id.buttonOk;
	private static final int idButtonGo = R.id.buttonGo;
	/**
	 * idButtonGo2 is looked up only by displayModalGoGoNogo, the one method using the three-button
	 * layout.
	 */
	private static final int idButtonGo2 = R.id.buttonGo2;
	private static final int idButtonNogo = R.id.buttonNogo;
	private static final int idEditTextInput = R.id.input;

	public static void displayModalOk(final Context context, final String text,
			final ModalOkExecutor executor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutModalOk);

		final TextView textViewText = (TextView) dialog.findViewById(idText);
		textViewText.setText(text);

		final Button buttonOk = (Button) dialog.findViewById(idButtonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeOk();
			}
		});

		// The setters run before init so init can already adjust the dialog and widgets, and
		// before show so the executor holds the dialog by the time any button can be pressed.
		executor.setDialog(dialog);
		executor.setTextViewText(textViewText);
		executor.init();

		dialog.show();
	}

	public static void displayModalOk(final Context context, final String text) {
		// The default executor closes the dialog through the dialog reference it received via
		// setDialog, which is set before any click can occur.
		displayModalOk(context, text, new ModalOkExecutor() {
			@Override
			public void executeOk() {
				dialog.dismiss();
			}
		});
	}

	public static void displayModalGoNogo(final Context context,
			final String text, final ModalGoNogoExecutor executor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutModalGoNogo);

		final TextView textViewText = (TextView) dialog.findViewById(idText);
		textViewText.setText(text);

		final Button buttonNogo = (Button) dialog.findViewById(idButtonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeNogo();
			}
		});

		final Button buttonGo = (Button) dialog.findViewById(idButtonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeGo();
			}
		});

		// The Go/Nogo executor also receives both buttons so init and the execute methods can
		// reach them.
		executor.setDialog(dialog);
		executor.setTextViewText(textViewText);
		executor.setButtonGo(buttonGo);
		executor.setButtonNogo(buttonNogo);
		executor.init();

		dialog.show();
	}

	/**
	 * Same flow as the Go/Nogo dialog with a second confirm button, whose press goes to
	 * executeGo2.
	 */
	public static void displayModalGoGoNogo(final Context context,
			final String text, final ModalGoGoNogoExecutor executor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutModalGoGoNogo);

		final TextView textViewText = (TextView) dialog.findViewById(idText);
		textViewText.setText(text);

		final Button buttonNogo = (Button) dialog.findViewById(idButtonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeNogo();
			}
		});

		final Button buttonGo = (Button) dialog.findViewById(idButtonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeGo();
			}
		});

		final Button buttonGo2 = (Button) dialog.findViewById(idButtonGo2);
		buttonGo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeGo2();
			}
		});

		executor.setDialog(dialog);
		executor.setTextViewText(textViewText);
		executor.setButtonGo(buttonGo);
		executor.setButtonGo2(buttonGo2);
		executor.setButtonNogo(buttonNogo);
		executor.init();

		dialog.show();
	}

	/**
	 * inputType and inputFilters are applied in that order before the executor sees the field;
	 * setFilters replaces any filters set on the layout's EditText.
	 */
	public static void displayModalGoNogoInput(final Context context,
			final String text, final int inputType,
			final InputFilter[] inputFilters,
			final ModalGoNogoInputExecutor executor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutModalGoNogoInput);

		final TextView textViewText = (TextView) dialog.findViewById(idText);
		textViewText.setText(text);

		final EditText editTextInput = (EditText) dialog
				.findViewById(idEditTextInput);
		editTextInput.setInputType(inputType);
		editTextInput.setFilters(inputFilters);
		editTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		// Requests focus on the input before showing; the listener above asks the window to keep
		// the soft keyboard visible whenever the field gains focus.
		editTextInput.requestFocus();

		final Button buttonNogo = (Button) dialog.findViewById(idButtonNogo);
		buttonNogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeNogo();
			}
		});

		final Button buttonGo = (Button) dialog.findViewById(idButtonGo);
		buttonGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				executor.executeGo();
			}
		});

		executor.setDialog(dialog);
		executor.setTextViewText(textViewText);
		executor.setButtonGo(buttonGo);
		executor.setButtonNogo(buttonNogo);
		// Only the input variant passes the EditText, so its executor can read or change the typed
		// text.
		executor.setEditTextInput(editTextInput);
		executor.init();

		dialog.show();
	}

	public static void displayModalGoNogoInput(final Context context,
			final String text, final int inputType,
			final ModalGoNogoInputExecutor executor) {
		// An empty filter array sets no length or character limits on the input.
		displayModalGoNogoInput(context, text, inputType, new InputFilter[0],
				executor);
	}

	public static void displayModalGoNogoInput(final Context context,
			final String text, final InputFilter[] inputFilters,
			final ModalGoNogoInputExecutor executor) {
		// Defaults the input type to plain single-line text.
		displayModalGoNogoInput(context, text, InputType.TYPE_CLASS_TEXT,
				inputFilters, executor);
	}

	/**
	 * Plain text with no filters, combining both defaults above.
	 */
	public static void displayModalGoNogoInput(final Context context,
			final String text, final ModalGoNogoInputExecutor executor) {
		displayModalGoNogoInput(context, text, InputType.TYPE_CLASS_TEXT,
				new InputFilter[0], executor);
	}
}
