package com.fenlatec.rice.voice.text.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tuogol.textbyvoice.R;

public class LocaleAdapter extends ArrayAdapter<Locale> {

  public LocaleAdapter(Context context, ArrayList<Locale> spinnerArray) {
    super(context, R.layout.adapter_locale, spinnerArray);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // Both the closed spinner and its drop-down use the selected layout, and a new view is
    // inflated on every call.
    return getCustomView(position, parent, R.layout.adapter_locale_selected);
  }

  @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return getCustomView(position, parent, R.layout.adapter_locale_selected);
  }

  public View getCustomView(int position, ViewGroup parent, int resource) {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(resource, parent, false);
    String name = getItem(position).getDisplayLanguage();
    ((TextView) view.findViewById(R.id.text)).setText(name);
    return view;
  }

  public int getLocalePosition(Locale locale) {
    // A null locale is looked up as the device default.
    if (locale == null) {
      locale = Locale.getDefault();
    }

    for (int index = 0; index < getCount(); index++) {
      if (locale.equals(getItem(index))) {
        return index;
      }
    }

    // When the locale is not in the list, position 0 is returned, which selects the first entry.
    return 0;
  }
}
