/*
 * Adapts the two groups and their attribute/value rows to an ExpandableListView, choosing a row
 * layout per child from its attribute name and value length. Button rows get a listener looked up
 * by their value in the supplied map. Only phone, email and button rows are selectable, so clicks
 * on other rows do not reach the list's child click listener.
 */
package com.fenrivex.vue.affichageannonces;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;
import com.fenrivex.vue.utils.AttributValeur;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListDetailAnnonceAdapter extends BaseExpandableListAdapter  {

	private Context context;
	
	/**
	 * These names must match the attribute labels the activity writes into the child lists.
	 */
	private final String TELEPHONE = "Téléphone";
	private final String EMAIL = "Email";
	private final String BUTTON = "Button";
	
	/**
	 * Values longer than this use the big text layout; a 41-character value does, a 40-character
	 * one does not.
	 */
	private static final int MAX_CHAR_SIMPLE_ITEM = 40;
	
	
    private List<String> listDataHeader; // header titles
    
    // child data in format of header title, child items
    private HashMap<String, List<AttributValeur>> listDataChild;
    
    private Map<String, View.OnClickListener> listButtonListener;
 
	/**
	 * Static, so every adapter instance shares it and each constructor overwrites it with an
	 * inflater from its own context.
	 */
	private static LayoutInflater inflater=null;
 
    public ExpandableListDetailAnnonceAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<AttributValeur>> listDataChild, Map<String, View.OnClickListener> listButtonListener) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.listButtonListener = listButtonListener;
 
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children are found through the header title, so every title in listDataHeader needs an
        // entry in listDataChild.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    
  
    	// A new view is inflated on every call; convertView is never reused.
    	AttributValeur childAtrributValeur = (AttributValeur) getChild(groupPosition, childPosition);		
	
    	View view = null;

    	if(childAtrributValeur.getAttribut().equals(BUTTON)) {
    		
    		// Bouton customisé
    		view = inflater.inflate(R.layout.list_row_button, null);
    		
    		Button button = (Button) view.findViewById(R.id.button);
    		button.setText(childAtrributValeur.getValeur());
    		
    		// The listener is looked up by the button's label, so the label must be a key of
    		// listButtonListener; with no match the listener is null.
    		button.setOnClickListener(listButtonListener.get(childAtrributValeur.getValeur()));
    		
    		
    		
    	}else  {

    	
    	if (childAtrributValeur.getAttribut().equals(TELEPHONE)) {
        	view = inflater.inflate(R.layout.list_item_detail_tel, null);
        }
        
        if (childAtrributValeur.getAttribut().equals(EMAIL)) {
            view = inflater.inflate(R.layout.list_item_detail_email, null);
        }
        
        // view is still null only when the attribute is neither phone nor email, and then the
        // value's length picks the layout, so values must be non-null here.
        if (view == null) {
        	
        	if(childAtrributValeur.getValeur().length() > MAX_CHAR_SIMPLE_ITEM) {
        		view = inflater.inflate(R.layout.list_item_detail_big_text, null);
        	} else {
        		view = inflater.inflate(R.layout.list_item_detail, null);	
        	}
        	
        }
    	
        
    	// Every non-button layout must contain both text views, one for the attribute and one for
    	// the value.
    	TextView txtListChildLeft = (TextView) view
                .findViewById(R.id.lblListItemLeft);
 
    	TextView txtListChildRight = (TextView) view
                .findViewById(R.id.lblListItemRight);
 
    	txtListChildLeft.setText(childAtrributValeur.getAttribut());
    	txtListChildRight.setText(childAtrributValeur.getValeur());
    		
        
    	}
    	return view;
    	
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        
        View view  = inflater.inflate(R.layout.list_group_detail_annonce, null);
  
        
        TextView lblListHeader = (TextView) view
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
        
        return view;
    }
 
    @Override
    public boolean hasStableIds() {
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
    	
    	// True only for Téléphone, Email or Button rows; for example a Couleur row is not
    	// selectable.
    	return (listDataChild.get(this.listDataHeader.get(groupPosition))
		.get(childPosition).getAttribut().equals(TELEPHONE)) ? true
		: (listDataChild.get(this.listDataHeader.get(groupPosition))
				.get(childPosition).getAttribut().equals(EMAIL)) ? true
				: (listDataChild.get(this.listDataHeader.get(groupPosition))
						.get(childPosition).getAttribut()
						.equals(BUTTON)) ? true
						:  false; 
    }
    

    
}
