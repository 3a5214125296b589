/*
 * Main screen that builds a recharge USSD code, a balance-check USSD code and a service-centre
 * number, then dials each with ACTION_CALL. All three depend on the provider in
 * MainActivity.mServiceProviders. Recharging also reads the ID kept in the static MainActivity.mID
 * and checks it before building the code. initControls wires the three buttons to onClick, which
 * dispatches by view id, and sets both help texts once per view creation; onResume only moves
 * focus back to the recharge field.
 */
package com.melveria.rechargeinsaudinetworks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentMain extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = FragmentMain.class.getSimpleName();

    /**
     * Assigned from getActivity() in onCreateView; the toasts in every click handler read it.
     */
    private Context mContext;
    private View mView;

    private TextView txtViewHowToRecharge;
    private TextView txtViewHowToCheckBalance;
    private EditText edtRechargeNumber;
    private Button btnRecharge;
    private Button btnCheckBalance;
    private Button btnCallServiceCenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mView = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run after inflation, because initControls looks up the widgets in mView.
        initControls();
        return mView;
    }


    private void initControls() {
        txtViewHowToRecharge = mView.findViewById(R.id.txtViewHowToRecharge);
        txtViewHowToCheckBalance = mView.findViewById(R.id.txtViewHowToCheckBalance);
        edtRechargeNumber = mView.findViewById(R.id.edtRechargeNumber);
        btnRecharge = mView.findViewById(R.id.btnRecharge);
        btnRecharge.setOnClickListener(this);
        btnCheckBalance = mView.findViewById(R.id.btnCheckBalance);
        btnCheckBalance.setOnClickListener(this);
        btnCallServiceCenter = mView.findViewById(R.id.btnCallServiceCenter);
        btnCallServiceCenter.setOnClickListener(this);

        // Html.fromHtml renders the markup held in the string resources; this is done once here,
        // not on each resume.
        txtViewHowToRecharge.setText(Html.fromHtml(getString(R.string.how_to_recharge)));
        txtViewHowToCheckBalance.setText(Html.fromHtml(getString(R.string.how_to_check_balance)));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnRecharge:
                btnRecharge_OnClick(v);
                break;
            case R.id.btnCheckBalance:
                btnCheckBalance_OnClick(v);
                break;
            case R.id.btnCallServiceCenter:
                btnCallServiceCenter_OnClick(v);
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
        // Only moves focus; the help texts were already filled by initControls.
        edtRechargeNumber.requestFocus();
    }

    /**
     * The checks run in order: recharge number present and all digits, ID present, ID exactly 10
     * digits. The first failure shows its toast and stops; nothing is dialled.
     */
    public void btnRecharge_OnClick(View view) {
        // isNumber rejects the empty string, so this single check covers both a missing recharge
        // number and one that contains non-digits.
        String mRechargeNumber = edtRechargeNumber.getText().toString();
        if (!isNumber(mRechargeNumber)) {
            edtRechargeNumber.requestFocus();
            Toast.makeText(mContext, getString(R.string.recharge_number_failer_message) ,Toast.LENGTH_SHORT).show();
        } else if (MainActivity.mID.length() == 0) {
            Toast.makeText(mContext, getString(R.string.iqama_number_failer_message) ,Toast.LENGTH_SHORT).show();
        } else if (MainActivity.mID.length() != 10 || !isNumber(MainActivity.mID)) {
            Toast.makeText(mContext, getString(R.string.iqama_number_ten_digits_failer_message) ,Toast.LENGTH_SHORT).show();
        } else {
            // Both values passed the digit checks above, so neither is replaced by "0" here.
            mRechargeNumber = (isNumber(mRechargeNumber) ? mRechargeNumber : "0");
            MainActivity.mID = (isNumber(MainActivity.mID) ? MainActivity.mID : "0");
            // Stays "0" if the provider matches no case, and the code is still built and dialled
            // with it.
            String Num = "0";
            switch (MainActivity.mServiceProviders) {
                case STC:
                    Num = "155";
                    break;
                case Mobily:
                    Num = "1400";
                    break;
                case Zain:
                    Num = "141";
                    break;
            }
            // Zain expects the ID before the recharge number; the others the other way round
            String ussdCode =
                    "*" + Num + "*" +
                            (MainActivity.mServiceProviders == Shared.ServiceProviders.Zain ? MainActivity.mID : mRechargeNumber) + "*" +
                                    (MainActivity.mServiceProviders == Shared.ServiceProviders.Zain ? mRechargeNumber : MainActivity.mID) + Uri.encode("#");
            // Example: STC, recharge number 12345 and ID 1234567890 give *155*12345*1234567890%23;
            // for Zain the prefix is 141 and the two middle fields swap places.
            Log.d(LOG_TAG, ussdCode);
            try {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(mContext, getString(R.string.call_failed_message) ,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs no input; for Mobily the dialled URI is tel:*1411%23, and the trailing '#' is encoded
     * so Uri.parse keeps it in the number.
     */
    public void btnCheckBalance_OnClick(View view) {
        String Num = "0";
        switch (MainActivity.mServiceProviders) {
            case STC:
                Num = "166";
                break;
            case Mobily:
                Num = "1411";
                break;
            case Zain:
                Num = "142";
                break;
        }

        String ussdCode = "*" + Num + Uri.encode("#");
        Log.d(LOG_TAG, ussdCode);
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, getString(R.string.call_failed_message) ,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Dials a plain number, so no '#' encoding is needed; with Zain the URI is tel:959.
     */
    public void btnCallServiceCenter_OnClick(View view) {
        String serviceCenter = "0";
        switch (MainActivity.mServiceProviders) {
            case STC:
                serviceCenter = "902";
                break;
            case Mobily:
                serviceCenter = "1100";
                break;
            case Zain:
                serviceCenter = "959";
                break;
        }

        // Stays "0" and is dialled as tel:0 when the provider matches no case.
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + serviceCenter)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mContext, getString(R.string.call_failed_message) ,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches only whole strings of one or more ASCII digits: "" and "12a" fail and "007" passes.
     * Because the empty string fails, this check also serves as the presence check in
     * btnRecharge_OnClick.
     */
    private boolean isNumber(String value) {
        String regex = "[0-9]+";
        return value.matches(regex);
    }
}
