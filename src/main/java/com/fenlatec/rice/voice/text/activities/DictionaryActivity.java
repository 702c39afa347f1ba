/*
 * Lists the user's dictionary entries, each a match text and its replacement, loaded from
 * DictionaryRepository into a RecyclerView, and lets the user add, edit and delete them. Adding
 * goes through the floating button, and editing or deleting through a dialog on a tapped row; add
 * and edit share a bottom-sheet editor whose save path is saveItem. Every change is applied to the
 * adapter first and then written to the repository. The activity result starts as RESULT_CANCELED
 * and becomes RESULT_OK when the user leaves through back or the toolbar's up arrow.
 */
package com.fenlatec.rice.voice.text.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatec.rice.voice.text.adapters.DictionaryRecyclerAdapter;
import com.fenlatec.rice.voice.text.animation.DictionaryItemListener;
import com.fenlatec.rice.voice.text.decoration.DividerItemDecoration;
import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository;
import com.fenlatec.rice.voice.text.models.DictionaryItem;
import com.fenlatec.rice.voice.text.widgets.BottomSheet;

import java.util.ArrayList;

import tuogol.textbyvoice.R;

public class DictionaryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private DictionaryRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelled is the default result; only onBackPressed replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_dictionary);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings_header_dictionary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null item opens the editor in add mode.
                showEditor(null);
            }
        });

        // The adapter has to exist before it is attached to the RecyclerView below.
        setupAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter.addItems(DictionaryRepository.getItems(this));
    }

    private void setupAdapter() {
        adapter = new DictionaryRecyclerAdapter(new ArrayList<DictionaryItem>(), new DictionaryItemListener() {
            @Override
            public void onItemSelected(final DictionaryItem item, final int position) {
                // Tapping a row offers Edit or Delete and shows the entry's replacement text.
                // Delete uses the position captured when the row was tapped, removing the row from
                // the adapter before deleting the entry from the repository.
                new AlertDialog.Builder(DictionaryActivity.this, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.generic_edit_delete_title)
                        .setMessage(String.format(getString(R.string.generic_edit_delete_message), item.replace))
                        .setPositiveButton(R.string.common_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showEditor(item);
                            }
                        })
                        .setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.removeItem(position);
                                DictionaryRepository.delete(DictionaryActivity.this, item);
                            }
                        }).create().show();
            }
        });
    }

    private void showEditor(final DictionaryItem item) {
        final BottomSheet sheet = new BottomSheet(this);
        sheet.setLayout(R.layout.bottom_sheet_dictionary)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setWidth(280)
                .setExpanded(true)
                .show();

        // The fields are looked up on the sheet after show(), and both listeners below read their
        // text at click time, so whatever is in the fields then is what gets saved.
        final EditText matchField = (EditText) sheet.findViewById(R.id.match);
        final EditText replaceField = (EditText) sheet.findViewById(R.id.replace);
        ImageView saveButton = (ImageView) sheet.findViewById(R.id.save);

        // An item with id Long.MIN_VALUE is handled like null: the fields stay empty and saving
        // creates a new entry instead of updating it.
        if (item != null && item.id != Long.MIN_VALUE) {
            matchField.setText(item.match);
            replaceField.setText(item.replace);
            matchField.setSelection(matchField.getText().length());
            hideKeyboard(matchField);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed after saveItem returns, including when saveItem rejected
                // empty input and only showed a toast.
                saveItem(item, matchField.getText().toString(), replaceField.getText().toString());
                hideKeyboard(matchField);
                hideKeyboard(replaceField);
                sheet.dismiss();
            }
        });

        replaceField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION compares only the action bits, so Done counts even
                // when flags are set; any other action returns false and keeps its default
                // handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    saveItem(item, matchField.getText().toString(), replaceField.getText().toString());
                    hideKeyboard(replaceField);
                    sheet.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void saveItem(DictionaryItem item, String match, String replace) {
        // Both fields must be non-empty; for example match "brb" with an empty replacement only
        // shows the missing-text toast and saves nothing.
        if (TextUtils.isEmpty(match) || TextUtils.isEmpty(replace)) {
            Toast.makeText(DictionaryActivity.this, R.string.dictionary_missing_text, Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing entry is changed in place, so the adapter and the repository receive the
        // same object; otherwise a new DictionaryItem is built from the two texts.
        if (item != null && item.id != Long.MIN_VALUE) {
            item.match = match;
            item.replace = replace;
            adapter.updateItem(item);
            DictionaryRepository.update(this, item);
        } else {
            DictionaryItem newItem = new DictionaryItem(match, replace);
            adapter.addItem(newItem);
            DictionaryRepository.add(this, newItem);
        }
        Toast.makeText(DictionaryActivity.this, R.string.dictionary_saved, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(EditText view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is left as is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed so it also sets RESULT_OK; super is still
            // called afterwards with the same item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
