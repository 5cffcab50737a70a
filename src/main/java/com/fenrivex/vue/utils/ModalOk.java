/*
 * Shows a simple no-title dialog using the modal_ok layout with the given text; its single OK
 * button just dismisses it.
 */
package com.fenrivex.vue.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;

public class ModalOk {
	public static void displayModalOk(final Context context,
			final String titre) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_ok);

		// The text view and button are looked up in the layout set just above, so setContentView
		// must run first.
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(titre);

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
