/*
 * Sends a balance transfer built from a spinner amount, a recipient mobile number and an optional
 * ten-character civil ID. Depending on MainActivity.mServiceProviders, the request goes out as an
 * SMS through Shared.sendSMS for STC and Zain, or is dialled as a USSD code for Mobily. Validation
 * runs in order (amount, then mobile, then ID), and the first failure focuses its widget and shows
 * a toast. The contact picker, onActivityResult under code 3 and Contacts fill the mobile field.
 * onResume hides and disables the civil-ID field and shows help text for the current provider.
 */
package com.melveria.rechargeinsaudinetworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FragmentTransfer extends Fragment implements View.OnClickListener {

    Context mContext;
    private View mView;

    private TextView txtViewTransferInfo;
    private EditText edtTransferToMobile;
    private Button btnShowContacts;
    private EditText edtTransferToCivilId;
    private TextView txtViewTransferAmount;
    private Spinner spnAmount;
    private Button btnTransferBalance;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is read by every toast below, so the click handlers expect onCreateView to have
        // run.
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_transfer, container, false);
        // Runs after inflation, because initControls searches mView for the widgets.
        initControls();
        return mView;
    }

    private void initControls() {
        txtViewTransferInfo = mView.findViewById(R.id.txtViewTransferInfo);
        edtTransferToMobile = mView.findViewById(R.id.edtTransferToMobile);
        btnShowContacts = mView.findViewById(R.id.btnShowContacts);
        edtTransferToCivilId = mView.findViewById(R.id.edtTransferToCivilId);
        btnTransferBalance = mView.findViewById(R.id.btnTransferBalance);
        txtViewTransferAmount = mView.findViewById(R.id.txtViewTransferAmount);
        spnAmount = mView.findViewById(R.id.spnAmount);

        btnShowContacts.setOnClickListener(this);
        btnTransferBalance.setOnClickListener(this);
    }

    private void btnTransferBalance_OnClick(View view) {
        // Removes every non-digit character, so a label such as "Amount 50" becomes "50"; a label
        // with no digits becomes "" and is then set to "0".
        String mSpnAmount = spnAmount.getSelectedItem().toString().replaceAll("\\D+", "");
        if (mSpnAmount.length() == 0) {
            mSpnAmount = "0";
        }

        // "0" here means no usable amount was selected, either because the label had no digits or
        // because it was literally zero.
        if (mSpnAmount.equals("0")) {
            spnAmount.requestFocus();
            Toast.makeText(mContext, mContext.getString(R.string.fragment_transfer_amount_transfer_error), Toast.LENGTH_SHORT).show();
        } else {
            String mTransferToMobile = edtTransferToMobile.getText().toString();
            if (mTransferToMobile.length() == 0) {
                edtTransferToMobile.requestFocus();
                Toast.makeText(mContext, mContext.getString(R.string.fragment_transfer_recipient_number_error), Toast.LENGTH_SHORT).show();
            } else {
                String mTransferToCivilId = edtTransferToCivilId.getText().toString();
                // The civil ID is optional: an empty field passes, otherwise the length must be
                // exactly 10, and its characters are not checked.
                if ((mTransferToCivilId.length() > 0) && (mTransferToCivilId.length() != 10)) {
                    edtTransferToCivilId.requestFocus();
                    Toast.makeText(mContext, mContext.getString(R.string.fragment_transfer_recipient_national_id_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Each provider fills either ussdCode or sms_message, never both; for any
                    // other provider both stay empty and nothing is sent.
                    String ussdCode = "";
                    String to_sms = "";
                    String sms_message = "";
                    switch (MainActivity.mServiceProviders) {
                        case STC:
                            to_sms = "1500";
                            // The '#' stays unencoded because it is message text, not part of a
                            // URI, and the ID field is added only when one was typed. Example:
                            // 0501234567 and 50 with no ID give *133*0501234567*50#.
                            sms_message = "*133*" + mTransferToMobile + "*" + mSpnAmount + (mTransferToCivilId.length() > 0 ? "*" + mTransferToCivilId : "") + "#";
                            break;
                        case Mobily:
                            // Mobily's code leaves out the civil ID and encodes '#' as %23 for the
                            // tel: URI.
                            ussdCode = "*123*" + mTransferToMobile + "*" + mSpnAmount + Uri.encode("#");
                            break;
                        case Zain:
                            to_sms = "702702";
                            // Zain takes a space-separated text command and also ignores the ID;
                            // 0501234567 and 50 give "bt 0501234567 50".
                            sms_message = "bt " + mTransferToMobile + " " + mSpnAmount;
                            break;
                    }

                    if (sms_message.length() > 0) {
                        Log.d("TRANSFER", to_sms + " - " + sms_message);
                        // No confirmation or error toast follows the SMS call here.
                        Shared.sendSMS(to_sms, sms_message);
                    }

                    if (ussdCode.length() > 0) {
                        Log.d("TRANSFER", ussdCode);
                        try {
                            // ACTION_CALL dials immediately, and only a missing handler is caught.
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode)));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, mContext.getString(R.string.call_failed_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the contact picker under request code 3, which onActivityResult matches.
     */
    private void btnShowContacts_OnClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared before the result is checked, so a cancelled pick also empties the mobile field.
        edtTransferToMobile.setText("");
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // Hands over the contact URI together with the field that should receive the
                    // number.
                    Contacts contacts = new Contacts(this, edtTransferToMobile);
                    contacts.processSelectedContactPhoneNumber(contactData);
                }
                break;
        }
    }

    /**
     * Builds a single-choice dialog titled with the contact name that lists contact_phones in
     * order. Picking an entry writes it into the mobile field; Cancel only dismisses the dialog.
     */
    private void getSelectedPhone(String name, final ArrayList<String> contact_phones) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setIcon(R.drawable.contact_detail);
        builderSingle.setTitle(name);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        for (String number : contact_phones) {
            arrayAdapter.add(number);
        }

        builderSingle.setNegativeButton(mContext.getString(R.string.fragment_transfer_cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                edtTransferToMobile.setText(arrayAdapter.getItem(which));
            }
        });
        builderSingle.show();
    }

    @Override
    public void onClick(View v) {

        // Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.btnShowContacts:
                btnShowContacts_OnClick(v);
                break;
            case R.id.btnTransferBalance:
                btnTransferBalance_OnClick(v);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        setDefaults();
    }

    private void setDefaults() {
        // Reset on every resume, so this fragment never shows the ID field, and an empty field
        // passes the optional-ID check in btnTransferBalance_OnClick.
        edtTransferToCivilId.setVisibility(View.GONE);
        edtTransferToCivilId.setEnabled(false);
        // For a provider outside these three cases the help text keeps whatever the layout or an
        // earlier resume set.
        switch (MainActivity.mServiceProviders) {
            case STC:
                txtViewTransferInfo.setText(Html.fromHtml(getString(R.string.transfer_to_stc_info)));
                break;
            case Mobily:
                txtViewTransferInfo.setText(Html.fromHtml(getString(R.string.transfer_to_mobily_info)));
                break;
            case Zain:
                txtViewTransferInfo.setText(Html.fromHtml(getString(R.string.transfer_to_zain_info)));
                break;
        }
    }
}
