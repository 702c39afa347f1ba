/*
 * Lists Person matches sorted by name, ignoring case, and starts a message for the row the user
 * taps. show removes any dialog under the "MATCH_FRAGMENT" tag and stores the list in the fragment
 * arguments. onCreateDialog reads the list back, sorts it and binds it to a ListView through
 * PersonMatchAdapter. The adapter fills each row through a ViewHolder cached in the row's tag. The
 * fragment is the list's click listener, so onItemClick hands the chosen Person to
 * FlowManager.INSTANCE.startMessageFor and then closes the dialog.
 */
package com.fenlatec.rice.voice.text.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.models.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tuogol.textbyvoice.R;

/**
 * Dialog Fragment to allow the user to press a phone number in a list.
 */

public class PersonMatchDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * The fragment manager recreates the fragment through this empty constructor; the matches are
     * kept only in the arguments bundle.
     */
    public PersonMatchDialog() {
    }

    private static PersonMatchDialog createInstance(ArrayList<Person> people) {
        PersonMatchDialog fragment = new PersonMatchDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("matches", people);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so position indexes the sorted list, not the order the
        // list had when it was passed to show.
        Person match = (Person) parent.getItemAtPosition(position);
        if (match != null) {
            FlowManager.INSTANCE.startMessageFor(match);
        }
        // The dialog closes on every tap, even when the lookup returns null and no message is
        // started.
        getDialog().dismiss();
    }

    /**
     * Holds a row's child views so getView looks them up once per inflated row rather than on
     * every rebind.
     */
    static class ViewHolder {
        TextView name;
        LinearLayout root;
        TextView phone;
        TextView phoneType;
        View rowView;
    }

    /**
     * Both arguments are cast to Person, so this comparator fits only lists of Person.
     * compareToIgnoreCase treats "anna" and "Anna" as equal and puts "bob" before "Carl". It is an
     * inner class, so it needs an enclosing dialog instance, which onCreateDialog provides.
     */
    public class NameComparator implements Comparator {
        public int compare(Object objectA, Object objectB) {
            return compareNames((Person) objectA, (Person) objectB);
        }

        public int compareNames(Person matchA, Person matchB) {
            return matchA.getName().compareToIgnoreCase(matchB.getName());
        }
    }

    private static class PersonMatchAdapter extends ArrayAdapter<Person> {
        /**
         * getView reassigns this field on every call before using it, so it always refers to the
         * row currently being bound.
         */
        private ViewHolder holder;
        /**
         * Field initializers run after the super constructor, so getContext already returns the
         * context passed in here.
         */
        private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        /**
         * The resource id goes only to the superclass; getView below inflates its own row layout
         * instead.
         */
        PersonMatchAdapter(Context context, int resource, ArrayList<Person> personList) {
            super(context, resource, personList);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to recycle, so one is inflated and its
            // holder is stored in the tag. Otherwise the holder is read back from the recycled
            // row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_person_match, null);
                holder = new ViewHolder();
                holder.rowView = convertView;
                holder.root = (LinearLayout) convertView.findViewById(R.id.root);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.phoneType = (TextView) convertView.findViewById(R.id.phoneType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Person person = getItem(position);
            // A null item leaves a recycled row showing the texts of whatever Person it held
            // before.
            if (person != null) {
                holder.name.setText(person.getName());
                holder.phone.setText(person.getPhone());
                holder.phone.setTag(Integer.valueOf(position));
                holder.phoneType.setText(person.getPhoneType());
            }
            return convertView;
        }
    }

    public static void show(FragmentManager fragmentManager, ArrayList<Person> people) {
        // Any earlier match dialog is dismissed before the new one is shown.
        if (fragmentManager.findFragmentByTag("MATCH_FRAGMENT") != null) {
            dismiss(fragmentManager);
        }
        try {
            PersonMatchDialog dialog = createInstance(people);
            dialog.show(fragmentManager, "MATCH_FRAGMENT");
        } catch (IllegalStateException ex) {
            AppUtils.logError("Could not start person match dialog at this time. " + ex);
        }
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("MATCH_FRAGMENT");
        if (fragment instanceof PersonMatchDialog) {
            PersonMatchDialog dialog = (PersonMatchDialog) fragment;
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView lv;
        ArrayList<Person> matches = getArguments().getParcelableArrayList("matches");
        // A missing list becomes an empty one, so the dialog shows no rows instead of failing in
        // the sort.
        if (matches == null) {
            matches = new ArrayList<>();
        }
        // Sorting before the adapter is built fixes both the display order and the positions that
        // onItemClick receives.
        Collections.sort(matches, new NameComparator());
        lv = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_person_match, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.match_title);
        builder.setView(lv);
        lv.setAdapter(new PersonMatchAdapter(getActivity(), android.R.layout.simple_list_item_1, matches));
        lv.setOnItemClickListener(this);
        return builder.create();
    }
}
