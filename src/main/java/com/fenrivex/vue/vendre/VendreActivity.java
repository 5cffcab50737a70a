/*
 * Drives a form for entering a vehicle for sale: a ListView of FieldRecherche rows, each
 * identified by a SELECTION_* id, whose values live in one shared Requete under the keys listed in
 * corresp. Tapping a row either starts a chooser activity for result, passing the current Requete
 * under the "requete" extra, or opens an inline modal or yes/no dialog that writes into the
 * Requete directly. Chooser results come back through onActivityResult, which replaces the whole
 * Requete with the returned one and refreshes the matching row. The validate button checks the
 * required keys and hands the Requete to the photo step. When that step reports "ok", the next
 * onResume starts a fresh Requete and rebuilds the rows.
 */
package com.fenrivex.vue.vendre;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.modele.util.Requete;
import com.fenrivex.vue.MainActivity;
import com.fenrivex.vue.SuperActivity;
import com.fenrivex.vue.adapters.AdapterWithGetItemById;
import com.fenrivex.vue.adapters.FieldRecherche;
import com.fenrivex.vue.adapters.ListeBoutonBas;
import com.fenrivex.vue.rechercheAnnonce.ChoixAnneeMaxActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCategorieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixCouleurActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixDescriptifActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixEnergieActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixMarqueActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixMoisActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixPhotoInsertionActivity;
import com.fenrivex.vue.rechercheAnnonce.ChoixTransmissionActivity;
import com.fenrivex.vue.utils.ModalOk;
import com.fenrivex.vue.utils.OuvrirModale;

import java.util.ArrayList;
import java.util.List;

/**
 * Every click handler and result callback reads or replaces the request field itself, so code that
 * keeps its own reference to the Requete can end up holding a stale object after onActivityResult.
 */
public class VendreActivity extends SuperActivity
{
    // LES CONSTANTES CORRESPONDANT AU ID DE NOS CHAMPS
    public static final int SEPARATOR = 50;
    /**
     * Each SELECTION_* value is used three ways: as the row id in listFields, as the request code
     * for startActivityForResult, and as the key into corresp. These must stay distinct or the
     * switch and the result routing would mix up fields.
     */
    public static final int SELECTION_CATEGORIE = 10;
    public static final int SELECTION_SERIE = 11;
    public static final int SELECTION_MARQUE = 12;
    public static final int SELECTION_FINITION = 13;
    public static final int SELECTION_ENERGIE = 14;
    public static final int SELECTION_PUISSANCE_DIN = 15;
    public static final int SELECTION_PUISSANCE_FISC = 16;
    public static final int SELECTION_CO2 = 17;
    public static final int SELECTION_NB_PORTES = 18;
    public static final int SELECTION_TRANSMISSION = 19;
    public static final int SELECTION_CIRCU_ANNEE = 20;
    public static final int SELECTION_CIRCU_MOIS = 21;
    public static final int SELECTION_KM = 22;
    public static final int SELECTION_COULEUR_EXT = 23;
    public static final int SELECTION_COULEUR_INT = 24;
    public static final int SELECTION_GARANTIE = 25;
    public static final int SELECTION_GARANTIE_CON = 26;
    public static final int SELECTION_DESCRIPTIF = 27;
    public static final int SELECTION_PRIX = 28;
    /**
     * Used only as the request code for the photo step. No row and no corresp entry carries this
     * id.
     */
    public static final int SELECTION_PHOTO = 29;

    /**
     * Maps a row id to its Requete key, for example SELECTION_KM to "km". It is filled in
     * onCreate, and ids without an entry, such as SELECTION_PHOTO, give null.
     */
    public SparseArray<String> corresp;

    final Context context = this;
    /**
     * Replaced wholesale whenever a chooser returns, and reset to a new Requete after a successful
     * post.
     */
    private Requete request;
    private ListViewVendreAdapter adapter;
    private ListView listView;
    private Button buttonValider;
    private List<FieldRecherche> listFields;
    /**
     * Set in onActivityResult when the photo step returns "ok", then read and cleared in onResume.
     * Android delivers onActivityResult before onResume, so the reset happens on the same return
     * to this screen.
     */
    private boolean isFromPost=false;

    public Requete getRequest() {
        return request;
    }

    /**
     * Re-reads one field from request through corresp and shows its display text on the row with
     * that id. If no row has the id, no row changes, but the list is still notified.
     */
    private void refreshAdapter(int requestCode)
    {
        FieldRecherche fr = ((ListViewVendreAdapter) listView.getAdapter()).getItemById(requestCode);
        if (fr == null) {
            new FieldRecherche(-1, "", "", "");
        }
        else
        {
            String request_key = corresp.get(requestCode);
            String value= request.get(request_key);
            String value_display=request.getDisplay(request_key);
            // Null, empty and "-1" all clear the row. For example, a raw value of "-1" with
            // display "Diesel" shows "", while "2" with display "Diesel" shows "Diesel".
            if( (value != null) && (!value.equals("")) && (!value.equals("-1")) )
                fr.setValueChamps(value_display);
            else
                fr.setValueChamps("");
        }
        ((ListViewVendreAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Checks the nine keys that match the rows marked (*) in initListFields. It stops at the first
     * missing key, shows one modal and returns false. Only null or empty fail, so any other
     * string, including "-1", counts as filled.
     */
    private boolean ValiderPourEtapeSuivante()
    {
        List<String> mandatoryFields=new ArrayList<>();
        mandatoryFields.add("categorie");
        mandatoryFields.add("marque");
        mandatoryFields.add("serie");
        mandatoryFields.add("energie");
        mandatoryFields.add("transmission");
        mandatoryFields.add("mise_circulation_annee");
        mandatoryFields.add("mise_circulation_mois");
        mandatoryFields.add("km");
        mandatoryFields.add("prix");

        for (String s : mandatoryFields)
        {
            if ((request.get(s) == null) || (request.get(s).equals("")))
            {
                ModalOk.displayModalOk(this, "Veuillez remplir tous les champs requis (*) ");
                return false;
            }
        }
        return true;

    }

    /**
     * Takes a code rather than a label. "-1" removes the key and blanks the row, "1" stores "1"
     * shown as "Non", and any other code is stored as given and shown as "Oui". The
     * SELECTION_GARANTIE_CON row must be present, because fr is used without a null check on this
     * path.
     */
    private void setGarantieConstructeur(String garantieConstructeur)
    {
        FieldRecherche fr = ((ListViewVendreAdapter) listView.getAdapter()).getItemById(SELECTION_GARANTIE_CON);

        if (garantieConstructeur.equals("-1")) //On enlève le tag
        {
            request.remove("garantie_constructeur");
            fr.setValueChamps("");
        }
        else //On ajoute le tag
        {
            if (garantieConstructeur.equals("1"))
            {
                fr.setValueChamps("Non");
                request.put("garantie_constructeur", garantieConstructeur, "Non");
            }
            else
            {
                fr.setValueChamps("Oui");
                request.put("garantie_constructeur", garantieConstructeur, "Oui");
            }
        }
        ((ListViewVendreAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns true only when Integer.parseInt accepts s. Null, blank, decimal or out-of-range
     * input ends in the catch, so "-12" gives true but "12.5" and "2147483648" give false.
     */
    public static boolean isInteger(String s)
    {
        boolean isValidInteger = false;
        try
        {
            Integer.parseInt(s);

            // s is a valid integer

            isValidInteger = true;
        } catch (Exception ex)
        {
            // s is not an integer
        }

        return isValidInteger;
    }

    /**
     * Writes a chosen value straight into both the row and request, storing the raw value together
     * with its display text. A null or empty value removes the key instead. Unlike refreshAdapter,
     * a "-1" value is stored and displayed as given.
     */
    public void SelectionItemString(int id, String valueToDisplay, String value, String requestname)
    {
        FieldRecherche fr = ((ListViewVendreAdapter) listView.getAdapter()).getItemById(id);
        if (fr == null)
            new FieldRecherche(-1, "", "", "");
        else if((value != null) && (!value.equals("")) )
        {
            fr.setValueChamps(valueToDisplay);
            request.put(requestname, value, valueToDisplay);
        }
        else {
            fr.setValueChamps("");
            request.remove(requestname);
        }
        ((ListViewVendreAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Because onCreate always sets request, the intent lookup below only runs when a result has
     * left request null. That happens when a returned intent had no "requete" extra, since
     * getParcelableExtra then yields null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (request == null) {
            request = getIntent().getParcelableExtra("requete");
            if (request == null)
                request = new Requete();
        }
        // After a successful post, the old listing is dropped and a new adapter with fresh rows is
        // installed, so the form shows no values carried over from the published listing.
        if(isFromPost == true)
        {
            request = new Requete();
            initListFields();
            adapter = new ListViewVendreAdapter(this, listFields);
            listView.setAdapter(adapter);
            ((ListViewVendreAdapter) listView.getAdapter()).notifyDataSetChanged();
            isFromPost = false;
        }
    }

    /**
     * requestWindowFeature must come before setContentView and setFeatureInt after it, or Android
     * rejects the custom title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_vendre);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        TextView textViewActivityTitleText = (TextView) findViewById(R.id.activity_title_text);
        textViewActivityTitleText.setText(getString((R.string.title_activity_vendre)));

        // Set here, so the "requete" extra read in onResume is not used on first launch.
        request = new Requete();

        //Déclaration de la liste GENERALE
        listView = (ListView) findViewById(R.id.listView);
        buttonValider = (Button) findViewById(R.id.buttonValider);

        // listFields must be built before the adapter that wraps it is created.
        initListFields();

        adapter = new ListViewVendreAdapter(this, listFields);
        listView.setAdapter(adapter);
        // Filled before any click or result can arrive, since refreshAdapter depends on it.
        corresp = new SparseArray<>();
        corresp.put(SELECTION_CATEGORIE, "categorie");
        corresp.put(SELECTION_SERIE, "serie");
        corresp.put(SELECTION_MARQUE, "marque");
        corresp.put(SELECTION_FINITION, "finition");
        corresp.put(SELECTION_ENERGIE, "energie");
        corresp.put(SELECTION_TRANSMISSION, "transmission");
        corresp.put(SELECTION_CIRCU_ANNEE, "mise_circulation_annee");
        corresp.put(SELECTION_CIRCU_MOIS, "mise_circulation_mois");
        corresp.put(SELECTION_KM, "km");
        corresp.put(SELECTION_COULEUR_EXT, "couleur_ext");
        corresp.put(SELECTION_COULEUR_INT, "couleur_int");
        corresp.put(SELECTION_GARANTIE, "garantie");
        corresp.put(SELECTION_GARANTIE_CON, "garantie_constructeur");
        corresp.put(SELECTION_DESCRIPTIF, "descriptif");
        corresp.put(SELECTION_PRIX, "prix");
        corresp.put(SELECTION_PUISSANCE_DIN, "puissance_din");
        corresp.put(SELECTION_PUISSANCE_FISC, "puissance_fisc");
        corresp.put(SELECTION_CO2, "co2");
        corresp.put(SELECTION_NB_PORTES, "nb_portes");

        // Appends the shared bottom button bar to this screen's root layout.
        ListeBoutonBas listeBoutonBas = new ListeBoutonBas(this);
        LinearLayout lt = (LinearLayout)findViewById(R.id.mainLayoutVendre);
        lt.addView(listeBoutonBas.getView());

        // Only moves on to photos once every required key is present. The photo step receives the
        // current request and returns it through onActivityResult under SELECTION_PHOTO.
        buttonValider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (VendreActivity.this.ValiderPourEtapeSuivante()) {
                    Intent myIntent = new Intent(VendreActivity.this, ChoixPhotoInsertionActivity.class);
                    myIntent.putExtra("requete", request);
                    VendreActivity.this.startActivityForResult(myIntent, SELECTION_PHOTO);
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {

                // The switch relies on the adapter reporting each row's SELECTION_* id as its item
                // id. Any id with no case below, such as the negative separator ids, does nothing.
                int requestCode = (int) (parent.getItemIdAtPosition(position));
                switch (requestCode)
                {

                    case SELECTION_CATEGORIE:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixCategorieActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("AllAccepted", false);
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_MARQUE:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixMarqueActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("AllAccepted", false);
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_FINITION:
                    {
                        // Finition, puissance, CO2, portes, km, garantie and prix are edited in
                        // place through ouvrirModaleLocal, with no activity result involved.
                        ouvrirModaleLocal(false, 20, "Finition", "", "", "finition", SELECTION_FINITION);
                        break;
                    }

                    case SELECTION_ENERGIE:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixEnergieActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("AllAccepted", false);
                        VendreActivity.this.startActivityForResult(myIntent, SELECTION_ENERGIE);
                        break;
                    }

                    case SELECTION_PUISSANCE_DIN:
                    {
                        ouvrirModaleLocal(true, 3, "Puissance din", "", " CV", "puissance_din", SELECTION_PUISSANCE_DIN);
                        break;
                    }

                    case SELECTION_PUISSANCE_FISC:
                    {
                        ouvrirModaleLocal(true, 3, "Puissance fisc", "", " CV", "puissance_fisc", SELECTION_PUISSANCE_FISC);
                        break;
                    }

                    case SELECTION_CO2:
                    {
                        ouvrirModaleLocal(true, 3, "Emission CO2", "", " gCO2/km", "co2", SELECTION_CO2);
                        break;
                    }

                    case SELECTION_NB_PORTES:
                    {
                        ouvrirModaleLocal(true, 1, "Nombre de portes", "", " portes", "nb_portes", SELECTION_NB_PORTES);
                        break;
                    }

                    case SELECTION_TRANSMISSION:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixTransmissionActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("AllAccepted", false);
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_CIRCU_ANNEE:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixAnneeMaxActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("AllAccepted", false);
                        myIntent.putExtra("max", false);
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_CIRCU_MOIS:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixMoisActivity.class);
                        myIntent.putExtra("requete", request);
                        // Unlike the other choosers started here, the month chooser receives no
                        // "AllAccepted" extra.
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_KM:
                    {
                        ouvrirModaleLocal(true, 6, "Kilométrage", "", " kms", "km", SELECTION_KM);
                        break;
                    }

                    case SELECTION_COULEUR_EXT:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixCouleurActivity.class);
                        myIntent.putExtra("requete", request);
                        // The same colour chooser serves both colour rows. The "TypeCouleur"
                        // extra, which equals the matching corresp key, tells it which key to set.
                        myIntent.putExtra("TypeCouleur", "couleur_ext");
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_COULEUR_INT:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixCouleurActivity.class);
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("TypeCouleur", "couleur_int");
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_GARANTIE:
                    {
                        ouvrirModaleLocal(true, 2, "Garantie en mois", "", " mois", "garantie", SELECTION_GARANTIE);
                        break;
                    }


                    case SELECTION_GARANTIE_CON:
                    {
                        // Handled locally with a two-button dialog, so no result comes back
                        // through onActivityResult. Each button dismisses first, then stores its
                        // code: the no-go button sends "1" (shown "Non") and the go button sends
                        // "0" (shown "Oui").
                        final Dialog dialog = new Dialog(VendreActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.modal_go_nogo);
                        TextView text = (TextView) dialog.findViewById(R.id.text);
                        text.setText("Garantie constructeur");
                        Button buttonNogo = (Button) dialog.findViewById(R.id.buttonNogo);
                        buttonNogo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                setGarantieConstructeur("1");
                            }
                        });
                        Button buttonGo = (Button) dialog.findViewById(R.id.buttonGo);
                        buttonGo.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                setGarantieConstructeur("0");
                            }
                        });

                        dialog.show();

                        break;
                    }

                    case SELECTION_DESCRIPTIF:
                    {
                        Intent myIntent = new Intent(VendreActivity.this, ChoixDescriptifActivity.class);
                        // Pre-fills the editor with the display text only when a raw descriptif
                        // value exists. Otherwise an empty string is sent.
                        String descriptif = "";

                        if (VendreActivity.this.getRequest().get("descriptif") != null)
                            descriptif = VendreActivity.this.getRequest().getDisplay("descriptif");
                        myIntent.putExtra("requete", request);
                        myIntent.putExtra("descriptif", descriptif);
                        VendreActivity.this.startActivityForResult(myIntent, requestCode);
                        break;
                    }

                    case SELECTION_PRIX:
                    {
                        ouvrirModaleLocal(true, 8, "Prix", "", " €", "prix", SELECTION_PRIX);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Has the View parameter a view click handler needs, and routes to the same back behaviour as
     * the system key.
     */
    public void onBackPressed(View view){
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(myIntent);
    }


    /**
     * Passes its arguments unchanged to OuvrirModale, together with this activity, the current
     * request and the list adapter. requestKey should match the corresp entry for idActivity so
     * that later refreshes read the same key.
     */
    private void ouvrirModaleLocal(boolean isChiffre, int nbChiffre, String title, String prefix, String suffix, String requestKey, int idActivity) {
        OuvrirModale.ouvrirModale(isChiffre, nbChiffre, title, prefix, suffix, requestKey, idActivity, this, request, (AdapterWithGetItemById)(listView.getAdapter()));
    }


    /**
     * Builds a new list on every call, which lets onResume rebuild the form after a post. The
     * order here is the display order: two separators, the required block (Finition and Descriptif
     * are optional within it), another separator, then the optional block. Each separator has its
     * own negative id so that no lookup by id lands on the wrong row.
     */
    protected void initListFields() {

        listFields = new ArrayList<>();
        // Negative IDs mark separator rows
        listFields.add(new FieldRecherche(-4998, "-----", null, null));

        listFields.add(new FieldRecherche(-5000, "-----", null, null));

        listFields.add(new FieldRecherche(SELECTION_CATEGORIE, "Catégorie(*)", null, null));
        listFields.add(new  FieldRecherche(SELECTION_MARQUE, "Marque / Modèle(*)", null, null));
        listFields.add(new FieldRecherche(SELECTION_FINITION, "Finition", null, null));
        listFields.add(new FieldRecherche(SELECTION_ENERGIE, "Energie(*)", null, null));

        listFields.add(new FieldRecherche(SELECTION_TRANSMISSION, "Boîte de vitesses(*)", null, null));

        listFields.add(new FieldRecherche(SELECTION_CIRCU_ANNEE, "Année mise circulation(*)", null, null));
        listFields.add(new FieldRecherche(SELECTION_CIRCU_MOIS, "Mois mise circulation(*)", null, null));
        listFields.add(new FieldRecherche(SELECTION_KM, "Kilométrage(*)", null, null));
        listFields.add(new FieldRecherche(SELECTION_DESCRIPTIF, "Descriptif", null, null));
        listFields.add(new FieldRecherche(SELECTION_PRIX, "Prix(*)", null, null));

        listFields.add(new FieldRecherche(-4999, "-----", null, null));

        listFields.add(new FieldRecherche(SELECTION_CO2, "Emission CO2", null, null));
        listFields.add(new FieldRecherche(SELECTION_NB_PORTES, "Nombre Portes", null, null));
        listFields.add(new FieldRecherche(SELECTION_PUISSANCE_DIN, "Puissance din", null, null));
        listFields.add(new FieldRecherche(SELECTION_PUISSANCE_FISC, "Puissance fisc", null, null));
        listFields.add(new FieldRecherche(SELECTION_COULEUR_EXT, "Couleur extérieur", null, null));
        listFields.add(new FieldRecherche(SELECTION_COULEUR_INT, "Couleur intérieur", null, null));
        listFields.add(new FieldRecherche(SELECTION_GARANTIE, "Garantie", null, null));
        listFields.add(new FieldRecherche(SELECTION_GARANTIE_CON, "Garantie constructeur", null, null));


    }


    /**
     * A null data intent is ignored entirely, so a chooser that returns nothing leaves both
     * request and the row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null) {
            switch (requestCode) {
                case SELECTION_PHOTO:
                    // The photo step may return an updated listing, so it replaces request even
                    // when the post did not succeed.
                    request = data.getParcelableExtra("requete");
                    String result = data.getStringExtra("resultatPost");
                    // With no "resultatPost" the list is simply notified, because no row has the
                    // SELECTION_PHOTO id. The compound test reduces to result equals "ok": for
                    // example "ok" sets isFromPost, while "fields" or any other value only keeps
                    // the returned request.
                    if (result == null)
                        refreshAdapter(requestCode);
                    else if ((!result.equals("fields")) && (result.equals("ok"))) {
                        isFromPost = true;
                    }
                    break;
                default:
                    // Every other code is a field chooser. Its returned request replaces ours,
                    // then the row with that id is refreshed from it through corresp.
                    request = data.getParcelableExtra("requete");
                    refreshAdapter(requestCode);
                    break;
            }
        }
    }

}
