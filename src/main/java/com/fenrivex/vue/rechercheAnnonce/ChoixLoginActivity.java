/*
 * Handles sign-in for the search flow and a forgotten-password request. valider checks the email
 * and password, stores the email and the hashed password in the Requete received under "requete",
 * strips the registration keys and returns the Requete with RESULT_OK. mdpOublie instead posts
 * that Requete, carrying the email and a key, to the model's forgotten-password address through
 * the POSTRequete background task. That task shows the shared progressDialog, created in onCreate,
 * and hands the server's reply to doRetour for display.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.local.MesCoordonnes;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.utils.ModalOk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChoixLoginActivity extends SuperActivity {

    private EditText login;
    private EditText password;

    private Requete     request;

    private ProgressDialog progressDialog;

    /**
     * Runs on the UI thread from onPostExecute and shows the whole response body in a modal.
     */
    protected void doRetour(String retour){
        // No reply (the request failed) is shown as an error, not as an empty message
        ModalOk.displayModalOk(this, retour != null ? retour : "Une erreur est survenue, veuillez réessayer.");
    }

    /**
     * Null is rejected before matching. matches() requires the whole text to fit Android's email
     * pattern, so "abc" or an address with surrounding spaces fails.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Only checks that the field is non-empty; unlike valider, it does not test the text as an
     * email address.
     */
    private void mdpOublie() {
        String loginText = login.getText().toString();
        if(loginText != null && !loginText.equals("")){
            request.put("email", loginText);
            // POSTRequete keeps a reference to this same Requete and adds "key" to it, so both
            // "email" and "key" stay in the activity's request afterwards.
            new POSTRequete(ModelXML.getAdresseMdpOublie(), request, "key", ModelXML.getKeyMdp()).execute();
        }else{
            ModalOk.displayModalOk(this,"Veuillez saisir votre email");
        }
    }

    private void setIfAvailable(EditText ed, String nom) {
        String item = MesCoordonnes.getItemClient(this, nom);
        if(item != null && !item.equals("")){
            ed.setText(item);
        }
    }

    /**
     * Sends every entry of a Requete as one multipart POST and keeps the response text in retour.
     * onPreExecute and onPostExecute run on the UI thread around doInBackground.
     */
    private class POSTRequete extends AsyncTask<Void, Void, Void> {

        private String adresse;
        private Requete request;
        private String retour;

        public  POSTRequete(String adresse, Requete request, String keyFirstParam, String valueFirstParam){
            this.adresse = adresse;
            this.request = request;
            // The first parameter is written into the Requete before execute, so it is sent along
            // with the other entries.
            this.request.put(keyFirstParam,valueFirstParam);
        }

        @Override
        protected void onPreExecute() {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        private String convertStreamToString(InputStream is) {
            // The \\A delimiter matches only the start of input, so next() returns the whole
            // stream as one token; an empty body has no token and yields "".
            Scanner s = new Scanner(is).useDelimiter("\\A");
            try {
                return s.hasNext() ? s.next() : "";
            } finally {
                s.close();
            }
        }

        @Override
        protected void onPostExecute(Void p) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // retour is still null here if doInBackground caught an exception.
            doRetour(retour);
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpClient client = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(adresse);
                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                Map<String, String> requestMapMode = request.getMapMode();
                Set<Map.Entry<String, String>> entries = requestMapMode.entrySet();
                for (Map.Entry<String, String> aEntry : entries) {
                    // Any key starting with "file" is sent as a file part named "file", read from
                    // the path in its value; every other entry becomes a text part under its own
                    // key.
                    if (aEntry.getKey().startsWith("file")) {
                        multipartEntity.addPart("file", new FileBody(new File(aEntry.getValue())));
                    } else {
                        multipartEntity.addPart(aEntry.getKey(), new StringBody(aEntry.getValue(), ContentType.TEXT_PLAIN));
                    }
                }
                post.setEntity(multipartEntity.build());
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                // retour is set only on this success path; each catch below leaves it null.
                retour = convertStreamToString(entity.getContent());
                return null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including failures, because each task creates its own
                // client.
                client.getConnectionManager().shutdown();
            }

            return null;
        }
    }

    /**
     * Nothing is sent here: the request is only prepared and returned to the caller.
     */
    private void valider() {
        String loginText = login.getText().toString();
        String passwordText = password.getText().toString();

        String displayMessage = "Veuillez remplir tous les champs requis";
        boolean isOk = true;
        // An invalid address sets isOk to false without touching "email_conn", so the final check
        // fails and shows the invalid-email message.
        if(loginText != null && !loginText.equals("")){
            if(isValidEmail(loginText)){
                request.put("email_conn", loginText);
            }else{
                displayMessage = "Votre adresse email est invalide";
                isOk=false;
            }
        }else{
            request.remove("email_conn");
        }

        if(passwordText != null && !passwordText.equals("")){
            // Only the MD5 hex of the password is stored, hashed the same way as on the
            // registration screen.
            request.put("mdp_conn", md5(passwordText));
        }else{
            request.remove("mdp_conn");
        }

        // Registration keys are cleared so the returned request carries only login data.
        request.remove("departement");
        request.remove("nom");
        request.remove("adresse");
        request.remove("cp");
        request.remove("ville");
        request.remove("tel1");
        request.remove("email_insc");
        request.remove("mdp_insc");
        request.remove("mdpbis_insc");

        // Example: an empty login removes "email_conn" and gives the generic message; "abc" with a
        // password gives "Votre adresse email est invalide".
        if(request.get("mdp_conn") != null && request.get("email_conn") != null && isOk){
            // The email is saved only on success, and setIfAvailable in onCreate uses it to
            // pre-fill the login field next time.
            MesCoordonnes.setItemClient(this,"email",login.getText().toString());
            Intent output = new Intent();
            output.putExtra("requete", request);
            setResult(RESULT_OK, output);
            finish();
        }else{
            ModalOk.displayModalOk(this,displayMessage);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_choix_login);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString(R.string.title_activity_choix_login));

        addBoutonBas();

        login = (EditText) findViewById(R.id.editTextLogin);
        setIfAvailable(login,"email");

        password = (EditText) findViewById(R.id.editTextPassword);
        request = getIntent().getParcelableExtra("requete");

        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Chargement...");

        Button b = (Button) findViewById(R.id.buttonValiderLogin);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valider();
            }
        });

        Button bMdpOublie = (Button) findViewById(R.id.buttonMdpOublie);
        bMdpOublie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdpOublie();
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
     * Hashes with the platform default charset and returns null when MD5 is unavailable.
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
     * Produces 32 lowercase hex characters from the UTF-8 bytes; this is the hash valider stores
     * under "mdp_conn".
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
