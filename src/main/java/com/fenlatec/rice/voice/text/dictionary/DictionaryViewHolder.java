/*
 * Holds the match text, replacement text and arrow image of one inflated dictionary row, looked up
 * once so that rebinding needs no further view searches.
 */
package com.fenlatec.rice.voice.text.dictionary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tuogol.textbyvoice.R;

public class DictionaryViewHolder extends RecyclerView.ViewHolder{

    /**
     * Static, so the adapter can inflate the row layout before any holder exists; the views found
     * in the constructor must exist in this layout.
     */
    public static int getLayoutId() {
        return R.layout.dictionary_item;
    }

    public TextView matchView;
    public TextView replaceView;
    public ImageView arrowView;

    public DictionaryViewHolder(View itemView) {
        super(itemView);
        matchView = (TextView)itemView.findViewById(R.id.match);
        replaceView = (TextView)itemView.findViewById(R.id.replace);
        arrowView = (ImageView)itemView.findViewById(R.id.arrow);
    }
}
