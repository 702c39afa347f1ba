/*
 * Shows a modal dialog where the user edits a Message's text and then either sends it or clears
 * the queue in FlowManager. The static show method removes any dialog already under the "message"
 * tag, packs the Message into the fragment's arguments, and shows the new fragment. onCreateDialog
 * reads the Message back and fills the EditText with it. Send writes the edited text into that
 * same Message before passing it to FlowManager.INSTANCE.sendMessage, and Cancel calls clearQueue.
 * show and dismiss must keep using the same tag string.
 */
package com.fenlatec.rice.voice.text.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenlatec.rice.voice.text.flow.AppUtils;
import com.fenlatec.rice.voice.text.flow.FlowManager;
import com.fenlatec.rice.voice.text.models.Message;

import tuogol.textbyvoice.R;

/**
 * Dialog Fragment to let the user edit a message before sending it.
 */

public class EditMessageDialog extends DialogFragment {

    /**
     * The fragment manager recreates the fragment through this empty constructor, so all its state
     * travels in the arguments bundle set by createInstance.
     */
    public EditMessageDialog() {
    }

    /**
     * The Message is stored as a Parcelable argument so it survives recreation of the fragment,
     * and onCreateDialog reads it back under the same "message" key.
     */
    private static EditMessageDialog createInstance(Message message) {
        EditMessageDialog fragment = new EditMessageDialog();
        Bundle args = new Bundle();
        args.putParcelable("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentManager fragmentManager, Message message) {
        if (fragmentManager.findFragmentByTag("message") != null) {
            dismiss(fragmentManager);
        }
        EditMessageDialog dialog = createInstance(message);
        // show throws IllegalStateException once the activity's state has been saved. The
        // exception is logged and no dialog appears, so neither sendMessage nor clearQueue runs
        // for this message.
        try {
            dialog.show(fragmentManager, "message");
        } catch (IllegalStateException ex) {
            AppUtils.logError("Could not start edit dialog at this time. " + ex);
        }
    }

    public static void dismiss(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("message");
        // The instanceof test skips both a null lookup and a fragment of another type under the
        // same tag. dismissAllowingStateLoss lets the dismissal go through even after state is
        // saved.
        if (fragment instanceof EditMessageDialog) {
            EditMessageDialog dialog = (EditMessageDialog) fragment;
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        final Message message = bundle.getParcelable("message");
        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit, null);
        final EditText editText = (EditText) messageView.findViewById(R.id.edit);
        // Without a Message the field starts empty, and Send then does nothing.
        if (message != null) {
            editText.setText(message.getText());
        }
        // Setting both selection ends to the text length puts the cursor after the last character,
        // so typing appends. For "Hello" that position is 5.
        int pos = editText.getText().length();
        editText.setSelection(pos, pos);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.common_edit_message);
        builder.setView(messageView);
        builder.setPositiveButton(R.string.common_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (message != null) {
                    // The message is changed in place before it is sent.
                    message.setText(editText.getText().toString());
                    FlowManager.INSTANCE.sendMessage(message);
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                FlowManager.INSTANCE.clearQueue();
            }
        });
        Dialog dialog = builder.create();
        // Back and outside taps are disabled so the user must pick Send or Cancel. Closing any
        // other way would skip both sendMessage and clearQueue.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
