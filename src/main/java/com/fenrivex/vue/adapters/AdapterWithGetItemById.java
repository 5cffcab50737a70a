/*
 * Base adapter whose subclasses also look up a FieldRecherche by long id.
 */
package com.fenrivex.vue.adapters;

import android.widget.BaseAdapter;

public abstract class AdapterWithGetItemById extends BaseAdapter {
	public abstract FieldRecherche getItemById(long id);
}
