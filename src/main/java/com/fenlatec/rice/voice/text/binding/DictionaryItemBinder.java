/*
 * Fills a dictionary row's two text views from a DictionaryItem and sends taps on the whole row to
 * the listener, along with the item and the row's adapter position.
 */
package com.fenlatec.rice.voice.text.binding;

import android.view.View;

import com.fenlatec.rice.voice.text.animation.DictionaryItemListener;
import com.fenlatec.rice.voice.text.dictionary.DictionaryViewHolder;
import com.fenlatec.rice.voice.text.models.DictionaryItem;

public class DictionaryItemBinder {

    public static void bind(DictionaryItem item, DictionaryViewHolder holder, DictionaryItemListener listener){
        holder.matchView.setText(item.match);
        holder.replaceView.setText(item.replace);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows the row if the list has shifted since binding.
                listener.onItemSelected(item, holder.getAdapterPosition());
            }
        });
    }

}
