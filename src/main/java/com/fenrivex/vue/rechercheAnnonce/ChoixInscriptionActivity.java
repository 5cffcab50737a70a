/*
 * Collects registration details, pre-fills them from values saved through MesCoordonnes, and
 * returns them inside the Requete this activity received. onCreate reads the "requete" extra,
 * fills the text fields and the département spinner, and wires the validate button.
 * validerPourEtapeSuivante copies every non-empty field into that Requete, removes the keys of
 * empty ones, and checks the mandatory keys. Only when that check passes are the entered values
 * saved back through MesCoordonnes and the Requete returned with RESULT_OK, so the caller receives
 * it as its activity result.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.concreteEntities.Departement;
import com.fenrivex.modele.local.MesCoordonnes;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.utils.ModalOk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ChoixInscriptionActivity extends SuperActivity {

    private EditText editTextNom;
    private Spinner spinnerChoixDep;
    private EditText editTextCP;
    private EditText editTextVille;
    private EditText editTextPhone1;
    private EditText editTextEmail;
    private EditText editTextPassword1;
    private EditText editTextPassword2;

    private IModelXML modele;

    /**
     * Received from the launching intent in onCreate and changed in place by validation; it is
     * also the object handed back to the caller.
     */
    private Requete     request;

    private ArrayAdapter<Departement> adapter;




    /**
     * Mirrors the form into request key by key, so a field cleared since the last attempt also
     * loses its key. It then reports whether every mandatory key is set, showing one modal and
     * returning false on failure.
     */
    private boolean validerPourEtapeSuivante() {

        String value, nomDep;

        // The spinner always holds at least the placeholder added in onCreate, so a selected item
        // exists once the adapter is set.
        value = ((Departement)spinnerChoixDep.getSelectedItem()).getIdDep();
        nomDep = ((Departement)spinnerChoixDep.getSelectedItem()).getNomDep();

        String displayMessage = "Veuillez remplir tous les champs requis";

        // An empty id removes "departement", so leaving the spinner on an entry with an empty id
        // fails the mandatory check below.
        if(value != null && !value.equals("")){
            request.put("departement", value, nomDep);
        }else{
            request.remove("departement");
        }

        value = editTextNom.getText().toString();
        if(value != null && !value.equals("")){
            request.put("nom", value);
        }else{
            request.remove("nom");
        }
        value = editTextCP.getText().toString();
        if(value != null && !value.equals("")){
            request.put("cp", value);
        }else{
            request.remove("cp");
        }
        value = editTextVille.getText().toString();
        if(value != null && !value.equals("")){
            request.put("ville", value);
        }else{
            request.remove("ville");
        }

        value = editTextPhone1.getText().toString();
        if(value != null && !value.equals("")){
            request.put("tel1", value);
        }else{
            request.remove("tel1");
        }
        value = editTextEmail.getText().toString();
        if(value != null && !value.equals("")){
            request.put("email_insc", value);
        }else{
            request.remove("email_insc");
        }

        // passtraite becomes true when either password is empty. Both password keys are then gone
        // and the missing "mdp_insc" already fails with the generic message, so the mismatch
        // message is used only for two non-empty, different passwords.
        boolean passtraite=false;
        String password1 = editTextPassword1.getText().toString();
        if(password1 != null && !password1.equals("")){
            // "mdpbis_insc" is overwritten just below with the hash of the second password when
            // that one is non-empty.
            request.put("mdp_insc", md5(password1));
            request.put("mdpbis_insc", password1);
        }else{
            request.remove("mdp_insc");
            request.remove("mdpbis_insc");
            passtraite=true;
        }

        String password2 = editTextPassword2.getText().toString();
        if(password2 != null && !password2.equals("")){
            request.put("mdpbis_insc", md5(password2));
        }else{
            request.remove("mdp_insc");
            request.remove("mdpbis_insc");
            passtraite=true;
        }

        // Example: "abc" and "abd" are both non-empty, so passtraite stays false; the message
        // changes and removing "mdp_insc" makes the loop below fail on that key.
        if(!password1.equals(password2) && !passtraite){
            displayMessage = "Attention, les deux mots de passe fournis ne sont pas identiques";
            request.remove("mdp_insc");
            request.remove("mdpbis_insc");
        }

        // Login keys are dropped so the returned request carries only registration data;
        // ChoixLoginActivity does the reverse.
        request.remove("email_conn");
        request.remove("mdp_conn");

        // "cp" and "ville" are sent when filled but are not required.
        List<String> mandatoryFields = new ArrayList<>();
        mandatoryFields.add("departement");
        mandatoryFields.add("nom");
        mandatoryFields.add("tel1");
        mandatoryFields.add("email_insc");
        mandatoryFields.add("mdp_insc");

        // The first missing key ends the check, so at most one modal appears, and its message does
        // not name the missing field.
        for (String s : mandatoryFields)
        {
            if(request.get(s) == null){
                ModalOk.displayModalOk(this, displayMessage);
                return false;
            }
        }

        return true;
    }

    /**
     * Fills a field only from a non-empty saved value; otherwise the text from the layout stays.
     */
    private void setIfAvailable(EditText ed, String nom) {
        String item = MesCoordonnes.getItemClient(this, nom);
        if(item != null && !item.equals("")){
            ed.setText(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_choix_inscription);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString(R.string.title_activity_choix_inscription));

        addBoutonBas();

        modele = ModelXML.getInstance();

        // The caller must supply a Requete under "requete"; validation writes into it without a
        // null check.
        request = getIntent().getParcelableExtra("requete");

        editTextNom = (EditText) findViewById(R.id.editTextNom);
        setIfAvailable(editTextNom, "nom");

        spinnerChoixDep = (Spinner) findViewById(R.id.spinnerChoixDep);
        ArrayList<Departement> listDepartements = (ArrayList<Departement>)modele.getDepartements();
        // Placeholder at position 0, which is why the positions saved as "idDep" are shifted by
        // one.
        listDepartements.add(0, new Departement("","","Votre Département"));
        adapter =
                new ArrayAdapter<>(this,
                        R.layout.list_item,
                        R.id.product_name,
                        listDepartements);

        spinnerChoixDep.setAdapter(adapter);

        // "idDep" is a position in the list of départements, as SendEmailActivity keeps it; this
        // list has "Votre Département" before them.
        String idDep = MesCoordonnes.getItemClient(this,"idDep");
        if(idDep != null && !idDep.equals("")){
            spinnerChoixDep.setSelection(Integer.valueOf(idDep) + 1);
        }


        editTextCP = (EditText) findViewById(R.id.editTextCP);
        // The postal code is saved and restored under the key "dep5".
        setIfAvailable(editTextCP, "dep5");

        editTextVille = (EditText) findViewById(R.id.editTextVille);
        setIfAvailable(editTextVille, "ville");

        editTextPhone1 = (EditText) findViewById(R.id.editTextPhone1);
        setIfAvailable(editTextPhone1, "telephone");

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        setIfAvailable(editTextEmail, "email");

        editTextPassword1 = (EditText) findViewById(R.id.editTextPassword1);
        // Passwords are neither pre-filled nor saved locally by this screen.
        editTextPassword2 = (EditText) findViewById(R.id.editTextPassword2);

        Button b = (Button) findViewById(R.id.buttonValiderInscription);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are saved only after validation succeeds, so a rejected form leaves the
                // stored coordinates unchanged.
                if(validerPourEtapeSuivante()){
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"nom",editTextNom.getText().toString());
                    // With an ArrayAdapter the item id equals the position, so choosing position 3
                    // stores "2", and onCreate selects 2 + 1 = 3 next time.
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"idDep", String.valueOf(spinnerChoixDep.getSelectedItemId() - 1));
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"dep5",editTextCP.getText().toString());
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"ville",editTextVille.getText().toString());
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"telephone",editTextPhone1.getText().toString());
                    MesCoordonnes.setItemClient(ChoixInscriptionActivity.this,"email",editTextEmail.getText().toString());

                    Intent output = new Intent();
                    // The same Requete, now filled, goes back to the caller inside the result
                    // intent.
                    output.putExtra("requete", request);
                    setResult(RESULT_OK, output);
                    finish();
                }

            }
        });
    }

    /**
     * Takes a View so it can act as a click handler, and routes that click to the normal back
     * handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hashes with the platform default charset. OR-ing 0x100 forces three hex digits so
     * substring(1,3) keeps two: byte 0x0A gives "10a" and then "0a". Returns null when MD5 is
     * unavailable.
     */
    public String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }
    /**
     * Hashes the UTF-8 bytes into 32 lowercase hex characters; this is the hash used for both
     * password keys. A byte 0x0A gets a leading '0' and becomes "0a". A missing algorithm or
     * charset becomes an unchecked exception rather than a null result.
     */
    public static String md5(final String input) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            byte[] digest = MessageDigest
                    .getInstance(MD5).digest(input.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder(2*digest.length);

            for (byte b : digest) {
                int i = (b & 0xFF);
                if (i < 0x10)
                    hexString.append('0');

                hexString.append(Integer.toHexString(i));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }

}
