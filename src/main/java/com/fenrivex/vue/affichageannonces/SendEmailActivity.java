/*
 * Lets the user write a message about an annonce or to a client, and posts it through the XML
 * model. onCreate builds the form, filling the contact fields from MesCoordonnes and the body from
 * a template filled with intent extras. onResume then calls loadContent, which reads the message
 * type and target id from the intent and closes the activity if no id was given. On validation the
 * required fields are checked, the contact data is saved back, and PosterMessage posts in the
 * background; its string result decides between an error modal, the server's own message and the
 * success dialog.
 */
package com.fenrivex.vue.affichageannonces;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Departement;
import com.fenrivex.modele.local.MesCoordonnes;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.utils.ModalOk;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendEmailActivity extends SuperActivity {

	/**
	 * Template whose MARQUE, MODELE and PRIX tokens are swapped for intent extras in onCreate; a
	 * token whose extra is null or empty stays in the text.
	 */
	private static final String TEXT_EMAIL = "Bonjour,\nJe souhaiterais avoir des informations complémentaires concernant votre MARQUE MODELE à PRIX Euros\nMerci de me recontacter aux coordonnées indiquées.\nCordialement,";

	private EditText editTextNom;
	private EditText editTextPhone;
	private EditText editTextEmail;
	private Spinner spinnerChoixDep;
	private EditText editTextContenuEmail;

	private ProgressDialog progressDialog;

	private IModelXML modele;

	private Set<EditText> editTextsRequis;

	private ArrayAdapter<Departement> adapterSpinnerDepartements;

	private long idAnnonce;

	private long idClient;


	private final String EXTRA_TYPEEMAIL = "typeEmail";
	private final String EXTRA_IDANNONCE = "idAnnonce";
	private final String EXTRA_IDCLIENT = "idClient";

	private final String TYPE_EMAIL_ANNONCE = "typeEmailAnnonce";
	private final String TYPE_EMAIL_CLIENT = "typeEmailClient";

	private String typeEmail;
	private String retourPost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_send_email);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
		TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
		textViewActivityTitleText.setText(getString(R.string.title_activity_send_email));

		ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
		LinearLayout lt = (LinearLayout) findViewById(R.id.mainLayoutSendEmail);
		lt.addView(listeBoutonBas.getView());

		this.modele = ModelXML.getInstance();

		// -1 means no target; loadContent ends the activity if both ids are still -1 after it
		// reads the intent.
		this.idAnnonce = -1;
		this.idClient = -1;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Envoi du message...");

		this.editTextNom = (EditText) findViewById(R.id.editTextNom);
		String nom = MesCoordonnes.getItemClient(this, "nom");
		if (nom != null && !nom.equals("")) {
			editTextNom.setText(nom);
		}

		this.editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		String phone = MesCoordonnes.getItemClient(this, "telephone");
		if (phone != null && !phone.equals("")) {
			editTextPhone.setText(phone);
		}

		this.editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		String mail = MesCoordonnes.getItemClient(this, "email");
		if (mail != null && !mail.equals("")) {
			editTextEmail.setText(mail);
		}

		this.spinnerChoixDep = (Spinner) findViewById(R.id.spinnerChoixDep);

		this.editTextContenuEmail = (EditText) findViewById(R.id.editTextContenuEmail);

		String texteEmail = TEXT_EMAIL;
		String prix = getIntent().getStringExtra("prix");
		if (prix!=null && !prix.equals("")) {
			texteEmail = texteEmail.replace("PRIX", prix);
		}
		String modele = getIntent().getStringExtra("modele");
		if (modele!=null && !modele.equals("")) {
			texteEmail = texteEmail.replace("MODELE", modele);
		}
		String marque = getIntent().getStringExtra("marque");
		if (marque !=null && !marque.equals("")) {
			texteEmail = texteEmail.replace("MARQUE", marque);
		}

		// The body is shown only when the PRIX token was replaced, so with no price extra the
		// field stays empty even if brand and model were filled. For example, extras marque and
		// modele with no prix give an empty body, which the required-field check then rejects.
		if (!texteEmail.contains("PRIX")) {
			editTextContenuEmail.setText(texteEmail);
		}


		// Every field in this set must be non-empty before sending; the departement spinner is not
		// in it.
		editTextsRequis = new HashSet<EditText>();
		editTextsRequis.add(editTextNom);
		editTextsRequis.add(editTextPhone);
		editTextsRequis.add(editTextEmail);
		editTextsRequis.add(editTextContenuEmail);

		List<Departement> listDepartements = this.modele.getDepartements();
		adapterSpinnerDepartements = new ArrayAdapter<Departement>(this,
				R.layout.list_item, R.id.product_name, listDepartements);
		spinnerChoixDep.setAdapter(adapterSpinnerDepartements);
		// idDep is saved in onClickValiderSendEmail as the spinner's selected item id, which an
		// ArrayAdapter reports as the row position, so passing it to setSelection picks the same
		// row again; a saved "3" selects the fourth departement.
		String idDep = MesCoordonnes.getItemClient(this, "idDep");
		if (idDep != null && !idDep.equals("")) {
			spinnerChoixDep.setSelection(Integer.valueOf(idDep));
		}
	}

	public void onBackPressed(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Storing the new intent lets the onResume that follows have loadContent read its extras
		// instead of the old ones.
		setIntent(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadContent();
	}

	protected void loadContent() {
		Intent i = getIntent();

		if (i!=null) {
			this.typeEmail = i.getStringExtra(EXTRA_TYPEEMAIL);
			// The type extra chooses which id to read; ids read on an earlier resume are kept,
			// since neither is reset here.
			if (typeEmail.equals(TYPE_EMAIL_ANNONCE)) {
				this.idAnnonce = i.getLongExtra(EXTRA_IDANNONCE, -1);
			} else if (typeEmail.equals(TYPE_EMAIL_CLIENT)) {
				this.idClient = i.getLongExtra(EXTRA_IDCLIENT, -1);
			}
		}

		if (idAnnonce==-1 && idClient==-1) {
			finish();
		}
	}

	protected void successPostMessage() {
		// Shown when the post returns "1"; the OK button closes both the dialog and this activity.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.modal_ok);
		TextView textView = (TextView) dialog.findViewById(R.id.text);
		textView.setText("Votre message a été envoyé avec succès");

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		// if button is clicked, close the custom dialog
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	public void onClickValiderSendEmail(View v) {
		if (isEditTextsRequisOk()) {
			// on enregistre nos coordonnes pour les réutiliser des le 2eme envoi
			MesCoordonnes.setItemClient(this, "email", editTextEmail.getText().toString());
			MesCoordonnes.setItemClient(this, "nom", editTextNom.getText().toString());
			MesCoordonnes.setItemClient(this, "telephone", editTextPhone.getText().toString());
			MesCoordonnes.setItemClient(this, "idDep", String.valueOf(spinnerChoixDep.getSelectedItemId()));
			new PosterMessage().execute();
		} else {
			ModalOk.displayModalOk(this, "Veuillez remplir tous les champs requis");
		}
	}

	protected boolean isEditTextsRequisOk() {
		// Fails on the first required field with empty text; the HashSet has no fixed order, but
		// only the boolean result matters.
		for (EditText editText : editTextsRequis) {
			String str = editText.getText().toString();
			if (str==null || str.length()==0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the form off the UI thread: onPreExecute shows the progress dialog, doInBackground
	 * stores the server reply in retourPost, and onPostExecute reads it.
	 */
	private class PosterMessage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The model call is chosen by typeEmail, with the target id from loadContent and the
			// departement id from the selected Departement; if the type matches neither constant,
			// retourPost keeps its last value.
			if (typeEmail.equals(TYPE_EMAIL_ANNONCE)) {
				retourPost = modele.postEmailAnnonce(idAnnonce, editTextNom.getText().toString(), editTextPhone.getText().toString(),
						editTextEmail.getText().toString(), ((Departement) spinnerChoixDep.getSelectedItem()).getIdDep(), editTextContenuEmail.getText().toString());
			} else if (typeEmail.equals(TYPE_EMAIL_CLIENT)) {
				retourPost = modele.postEmailClient(idClient, editTextNom.getText().toString(), editTextPhone.getText().toString(),
						editTextEmail.getText().toString(), ((Departement) spinnerChoixDep.getSelectedItem()).getIdDep(), editTextContenuEmail.getText().toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// After the dialog closes, retourPost picks the outcome: null or "0" gives a generic
			// failure modal, "1" the success dialog, and any other string is shown as the server's
			// message.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// on en déduit le contenu du code retour
			if (retourPost==null || retourPost.equals("0")) {
				ModalOk.displayModalOk(SendEmailActivity.this, "Un problème est survenu lors de l'envoi du message");
			} else if (retourPost.equals("1")) {
				successPostMessage();
			} else {
				// le serveur nous retourne un message
				ModalOk.displayModalOk(SendEmailActivity.this, retourPost);
			}
		}
	}

	@Override
	public String toString() {
		// The lifecycle monitors of test runners call this before onCreate has found the views;
		// until then, and with no departement selected, the default form is given.
		if (spinnerChoixDep == null || spinnerChoixDep.getSelectedItem() == null) return super.toString();
		// Lists idAnnonce, the three contact fields, the departement as id+name and the body text.
		return "SendEmailActivity [idAnnonce=" + idAnnonce + ", editTextNom="
		+ editTextNom.getText().toString() + ", editTextPhone=" + editTextPhone.getText().toString() + ", editTextEmail="
		+ editTextEmail.getText().toString() + ", spinnerChoixDep="
		+ ((Departement) spinnerChoixDep.getSelectedItem()).getIdDep()+"+"+((Departement) spinnerChoixDep.getSelectedItem()).getNomDep() + ", editTextContenuEmail="
		+ editTextContenuEmail.getText().toString() + "]";
	}
}
