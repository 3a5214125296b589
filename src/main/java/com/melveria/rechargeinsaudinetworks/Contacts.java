/*
 * Turns a contact URI returned by a pick into a phone number in an EditText.
 * processSelectedContactPhoneNumber first reads the contact's id and display name. It then queries
 * every phone row whose contact id matches. One number is written straight into the field, and two
 * or more go to getSelectedPhone, whose single-choice dialog writes the tapped one. The fragment's
 * activity supplies both the content resolver and the dialog context, so the fragment must be
 * attached when a pick result arrives. A contact that cannot be found, or has no numbers, leaves
 * the field as it was.
 */
package com.melveria.rechargeinsaudinetworks;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Puts the phone number of a contact picked from the phone's contacts into a screen's field. A
 * contact with several numbers gets a list to choose one from.
 */
public class Contacts {

    private Fragment mFragment;
    private EditText mEditText;

    public Contacts(Fragment fragment, EditText editText) {
        mFragment = fragment;
        mEditText = editText;
    }

    public void processSelectedContactPhoneNumber(Uri contactData) {
        ContentResolver contentResolver = mFragment.getActivity().getContentResolver();
        String contact_id = null;
        String name = "";
        // Only the first row is read; a null cursor or an empty result leaves contact_id null.
        Cursor contact = contentResolver.query(contactData, new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (contact != null) {
            if (contact.moveToFirst()) {
                contact_id = contact.getString(0);
                name = contact.getString(1);
            }
            contact.close();
        }
        // Stops before the phone query, so an unknown contact URI never changes the field.
        if (contact_id == null) {
            return;
        }

        ArrayList<String> contact_phones = new ArrayList<String>();
        // The id is bound to the ? placeholder rather than joined into the text; numbers come back
        // in the provider's order, duplicates included.
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                contact_phones.add(phones.getString(0));
            }
            phones.close();
        }

        // With no numbers neither branch runs; two rows, for example, open a dialog titled with
        // the contact's name.
        if (contact_phones.size() == 1) {
            mEditText.setText(contact_phones.get(0));
        } else if (contact_phones.size() > 1) {
            getSelectedPhone(name, contact_phones);
        }
    }

    private void getSelectedPhone(String name, final ArrayList<String> contact_phones) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mFragment.getActivity());
        builderSingle.setIcon(R.drawable.contact_detail);
        builderSingle.setTitle(name);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mFragment.getActivity(), android.R.layout.select_dialog_singlechoice, contact_phones);
        builderSingle.setNegativeButton(mFragment.getString(R.string.fragment_transfer_cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditText.setText(arrayAdapter.getItem(which));
            }
        });
        builderSingle.show();
    }
}
