package com.fenlatec.rice.voice.text.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatec.rice.voice.text.animation.DictionaryItemListener;
import com.fenlatec.rice.voice.text.binding.DictionaryItemBinder;
import com.fenlatec.rice.voice.text.dictionary.DictionaryViewHolder;
import com.fenlatec.rice.voice.text.models.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

public class DictionaryRecyclerAdapter extends RecyclerView.Adapter<DictionaryViewHolder> {
  private List<DictionaryItem> items = new ArrayList<>();
  private DictionaryItemListener listener;

  /**
   * The caller's list is held by reference, so changes through this adapter are visible to the
   * caller and the other way round.
   */
  public DictionaryRecyclerAdapter(List<DictionaryItem> items, DictionaryItemListener listener) {
    this.items = items;
    this.listener = listener;
  }

  @Override public void onBindViewHolder(DictionaryViewHolder holder, int position) {
    bindItem(holder, position);
  }

  @Override public DictionaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public void bindItem(DictionaryViewHolder holder, int position) {
    DictionaryItem item = items.get(position);
    DictionaryItemBinder.bind(item, holder, listener);
  }

  public DictionaryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(DictionaryViewHolder.getLayoutId(), parent, false);
    return new DictionaryViewHolder(view);
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public DictionaryItem getItem(int position) {
    return items.get(position);
  }

  public void addItem(DictionaryItem dictionaryItem) {
    items.add(dictionaryItem);
    // Rebinds every row. Cheaper per-item notifications would need the inserted positions.
    notifyDataSetChanged();
  }

  public void addItems(List<DictionaryItem> dictionaryItems) {
    items.addAll(dictionaryItems);
    notifyDataSetChanged();
  }

  public void removeItem(int position) {
    items.remove(position);
    // Only the removed row is notified, so rows after it shift up by one with an animation.
    notifyItemRemoved(position);
  }

  public void updateItem(DictionaryItem item) {
    // Items with id Long.MIN_VALUE are never matched or updated.
    if (item.id == Long.MIN_VALUE) {
      return;
    }

    // Only the first item with a matching id is replaced.
    for (int i = 0; i < items.size(); i++) {
      if (getItem(i).id == item.id) {
        items.set(i, item);
        notifyItemChanged(i);
        break;
      }
    }
  }
}
