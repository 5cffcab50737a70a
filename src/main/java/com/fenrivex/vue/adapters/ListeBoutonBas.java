/*
 * Builds the bottom navigation bar of five buttons (listings, sell, alerts, news, other) for a
 * SuperActivity and exposes it through getView. The static indiceButtonSelected, shared by every
 * instance, picks which button is drawn highlighted in dark red, so it must be set before the bar
 * is constructed. Each button click builds an intent for MainActivity carrying an
 * "isFromBoutonBas" extra that names the section. startActivity then decides from the current
 * activity's class whether to launch it and whether to finish the current screen.
 */
package com.fenrivex.vue.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenrivex.R;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.actualites.ActualitesActivity;
import com.fenrivex.vue.alertes.AlertesActivity;
import com.fenrivex.vue.autres.AutresActivity;
import com.fenrivex.vue.vendre.VendreActivity;

public class ListeBoutonBas {

	private SuperActivity activity;
	private View view;

	/**
	 * Read only in the constructor: values 0 to 4 highlight one button in layout order, and any
	 * other value highlights none. A later change does not restyle a bar that already exists.
	 */
	public static int indiceButtonSelected = 0;
	private Button buttonAnnonces, buttonVendre, buttonAlertes, buttonActualites, buttonAutres;

	/**
	 * Parsed once at class load and reused for the highlighted button's text.
	 */
	private static final int darkredColor = Color.parseColor("#B51D1B");

	private LayoutInflater inflater = null;

	@SuppressWarnings("static-access")
	public ListeBoutonBas(final SuperActivity a) {
		this.activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.bouton_bas_layout2, null);

		buttonAnnonces = (Button) view.findViewById(R.id.buttonAnnonces);
		buttonAnnonces.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent always targets MainActivity; the second argument to startActivity is
				// only compared with the current activity's class.
				Intent myIntent = new Intent(v.getContext(), MainActivity.class);
				myIntent.putExtra("isFromBoutonBas", MainActivity.INTENT_ANNONCE);
				startActivity(myIntent, MainActivity.class);
			}
		});
		if (indiceButtonSelected == 0) {
			// Swaps the top drawable for its dark red variant; left, right and bottom stay empty
			// because 0 means no drawable.
			buttonAnnonces.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_annonces_darkred, 0, 0);
			buttonAnnonces.setTextColor(darkredColor);
		}

		buttonVendre = (Button) view.findViewById(R.id.buttonVendre);
		buttonVendre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(v.getContext(), MainActivity.class);
				myIntent.putExtra("isFromBoutonBas", MainActivity.INTENT_VENDRE);
				// From VendreActivity this click does nothing, because the target class equals the
				// current one.
				startActivity(myIntent, VendreActivity.class);
			}
		});
		if (indiceButtonSelected == 1) {
			buttonVendre.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_vendre_darkred, 0, 0);
			buttonVendre.setTextColor(darkredColor);
		}

		buttonAlertes = (Button) view.findViewById(R.id.buttonAlertes);
		buttonAlertes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(v.getContext(), MainActivity.class);
				myIntent.putExtra("isFromBoutonBas", MainActivity.INTENT_ALERTE);
				startActivity(myIntent, AlertesActivity.class);
			}
		});
		if (indiceButtonSelected == 2) {
			buttonAlertes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_alerts_darkred, 0, 0);
			buttonAlertes.setTextColor(darkredColor);
		}

		buttonActualites = (Button) view.findViewById(R.id.buttonActualites);
		buttonActualites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(v.getContext(), MainActivity.class);
				myIntent.putExtra("isFromBoutonBas", MainActivity.INTENT_ACTUALITE);
				startActivity(myIntent, ActualitesActivity.class);
			}
		});
		if (indiceButtonSelected == 3) {
			buttonActualites.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_actualites_darkred, 0, 0);
			buttonActualites.setTextColor(darkredColor);
		}

		buttonAutres = (Button) view.findViewById(R.id.buttonAutres);
		buttonAutres.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(v.getContext(), MainActivity.class);
				myIntent.putExtra("isFromBoutonBas", MainActivity.INTENT_AUTRE);
				startActivity(myIntent, AutresActivity.class);
			}
		});
		if (indiceButtonSelected == 4) {
			buttonAutres.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_autres_darkred, 0, 0);
			buttonAutres.setTextColor(darkredColor);
		}
	}

	/**
	 * Returns the inflated bar, which the caller must add to its own layout because it was
	 * inflated without a parent.
	 */
	public View getView() {
		return view;
	}

	protected void setButtonSelectedStyle(Button button) {
		// Sets only the grey background; the text colour and icon are left unchanged.
		button.setBackgroundResource(R.drawable.button_bas_grey);
	}

	@SuppressWarnings("unused")
	protected void setButtonSelectedStyle2(Button button) {
	}

	/**
	 * From MainActivity every click relaunches it with CLEAR_TOP, even for the listings button.
	 * From any other screen, the call is ignored if the current class matches nextActivity;
	 * otherwise the current activity is finished before the intent starts. For example, on
	 * AlertesActivity a tap on news finishes alerts and starts MainActivity with INTENT_ACTUALITE.
	 */
	public void startActivity(Intent intent, Class<?> nextActivity) {
		if (activity.getClass() == MainActivity.class) {
			// setFlags replaces any flags already on the intent; CLEAR_TOP closes the activities
			// above an existing MainActivity instance in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else {
			// Only leave the current screen when the target is a different activity
			if (activity.getClass() != nextActivity) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.finish();
				activity.startActivity(intent);
			}
		}
	}
}
