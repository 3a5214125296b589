/*
 * Lets the user type or pick a mobile number and dials a carrier-specific collect-call USSD
 * request for it. The request format depends on MainActivity.mServiceProviders. onCreateView
 * inflates the layout and wires both buttons to onClick, which routes by view id. A contact chosen
 * in the system picker returns through onActivityResult under request code 3 and is handed to
 * Contacts along with the number field. onResume reloads the HTML help text.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FragmentCollectCall extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = FragmentCollectCall.class.getSimpleName();

    /**
     * Set from getActivity() in onCreateView; the toasts in the click handlers use it, so they
     * expect the view to exist already.
     */
    private Context mContext;
    /**
     * Inflated root view; initControls searches it for the widgets, so the inflate call has to
     * come first.
     */
    private View mView;

    private TextView txtViewCollectCallInfo;
    private EditText edtCollectCallMobile;
    private Button btnShowContactsCollectCall;
    private Button btnSendCollectCall;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_collect_call, container, false);
        // Must follow the inflate call, because the lookups in initControls read mView.
        initControls();
        return mView;
    }

    private void initControls() {
        txtViewCollectCallInfo = mView.findViewById(R.id.txtViewCollectCallInfo);
        edtCollectCallMobile = mView.findViewById(R.id.edtCollectCallMobile);
        btnShowContactsCollectCall = mView.findViewById(R.id.btnShowContactsCollectCall);
        btnSendCollectCall = mView.findViewById(R.id.btnSendCollectCall);

        // This fragment listens to both buttons and onClick separates them by id.
        btnShowContactsCollectCall.setOnClickListener(this);
        btnSendCollectCall.setOnClickListener(this);
    }


    /**
     * An empty field is the only input rejected; non-digit text is not filtered out. With
     * 0501234567, STC dials tel:*199*0501234567%23, Zain dials tel:*121*0501234567%23 and Mobily
     * dials tel:*90501234567.
     */
    private void btnSendCollectCall_OnClick(View view) {
        String mCollectCallMobile = edtCollectCallMobile.getText().toString();
        if (mCollectCallMobile.length() == 0) {
            edtCollectCallMobile.requestFocus();
            Toast.makeText(mContext, mContext.getString(R.string.fragment_transfer_recipient_number_error), Toast.LENGTH_SHORT).show();
        } else {

            // Left empty when the provider matches no case, which skips the call below.
            String ussdCode = "";
            switch (MainActivity.mServiceProviders) {
                case STC:
                    // The encoded '#' (%23) keeps Uri.parse from treating it as a fragment marker.
                    ussdCode = "*199*" + mCollectCallMobile + Uri.encode("#");
                    break;
                case Mobily:
                    // Mobily's form has no separator after the prefix and no trailing '#', so the
                    // number follows *9 directly.
                    ussdCode = "*9" + mCollectCallMobile;
                    break;
                case Zain:
                    ussdCode = "*121*" + mCollectCallMobile + Uri.encode("#");
                    break;
            }

            if (ussdCode.length() > 0) {
                Log.d("COLLECTCALL", ussdCode);
                try {
                    // ACTION_CALL dials immediately rather than showing the dialer; only
                    // ActivityNotFoundException is handled.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mContext, mContext.getString(R.string.call_failed_message), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Starts the contacts picker under request code 3, the same code onActivityResult checks for.
     */
    private void btnShowContactsCollectCall_OnClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is emptied before the request code and result are checked, so a cancelled pick
        // also clears it.
        edtCollectCallMobile.setText("");
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // Passes the selected contact URI along with the field that should get the
                    // number.
                    Contacts contacts = new Contacts(this, edtCollectCallMobile);
                    contacts.processSelectedContactPhoneNumber(contactData);
                }
                break;
        }
    }

    /**
     * Shows a single-choice dialog titled with the contact name and listing each entry of
     * contact_phones. Choosing one writes it into the mobile field, and Cancel just dismisses the
     * dialog.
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
                edtCollectCallMobile.setText(arrayAdapter.getItem(which));
            }
        });
        builderSingle.show();
    }

    @Override
    public void onClick(View v) {

        // Any other id falls through without action.
        switch (v.getId()) {
            case R.id.btnShowContactsCollectCall:
                btnShowContactsCollectCall_OnClick(v);
                break;
            case R.id.btnSendCollectCall:
                btnSendCollectCall_OnClick(v);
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
        // Called on every resume, so the help text is rebuilt from the string resource each time.
        setDefaults();
    }

    private void setDefaults() {

        txtViewCollectCallInfo.setText(Html.fromHtml(getString(R.string.how_to_send_collect_call)));
    }
}
