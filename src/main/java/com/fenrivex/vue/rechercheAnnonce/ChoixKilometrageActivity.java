/*
 * Lets the user pick a mileage limit from a list and returns it in the Requete received under
 * "requete". The list is the model's mileage strings with a "Tous kilometrage" entry placed first.
 * A single tap updates the request and finishes the activity with RESULT_OK, so there is no
 * separate confirm step.
 */
package com.fenrivex.vue.rechercheAnnonce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.IModelXML;
import com.fenrivex.modele.util.ModelXML;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.SuperActivity;

import java.util.ArrayList;

public class ChoixKilometrageActivity extends SuperActivity {

    private ListView lv;
    private IModelXML modele;

    private ArrayAdapter<String> adapter;
    private Requete request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // Reuses the category list layout, which must contain listViewChoixItem and the custom
        // title text.
        setContentView(R.layout.activity_choix_categorie);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);

        TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString(R.string.title_activity_choix_kilometrage));

        addBoutonBas();


        lv = (ListView) findViewById(R.id.listViewChoixItem);
        modele = ModelXML.getInstance();

        request = getIntent().getParcelableExtra("requete");

        ArrayList<String> listKilometrage =(ArrayList<String>) modele.getKilometrage();
        // The click handler recognises this first entry by its text, so both strings must stay
        // identical.
        listKilometrage.add(0,"Tous kilometrage");
        adapter =
                new ArrayAdapter<>(this,
                        R.layout.list_item,
                        R.id.product_name,
                        listKilometrage);


        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String kilometrage =(String) parent.getItemAtPosition(position);
                // Choosing "Tous kilometrage" drops any earlier limit. Any other entry, for
                // example "50000", stores "50000" under "km" with "< 50000" as the third argument.
                if(kilometrage.equals("Tous kilometrage")){
                    request.remove("km");
                }else{
                    request.put("km",kilometrage,"< "+kilometrage);
                }
                Intent output = new Intent();
                output.putExtra("requete", request);
                setResult(RESULT_OK,output);
                finish();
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
}
