/*
 * Hosts one screen fragment at a time in the container, picked from the id of the last tapped
 * button kept in mShowingId. The provider radio group and the ID field copy their values into
 * static fields that the screens read when a button is tapped. A provider change rebuilds the
 * current screen. mShowingId survives recreation through the saved-state bundle, while the
 * fragment itself is put back by the fragment manager. The permissions are requested on every
 * onCreate.
 */
package com.melveria.rechargeinsaudinetworks;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Holds the provider choice, the ID field and the four buttons, and shows the chosen screen in the
 * container below them.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    // Read by the screens when a button is tapped.
    public static Shared.ServiceProviders mServiceProviders;
    public static String mID;

    /**
     * Starts on the recharge screen; any id that showScreen does not know also gives FragmentMain.
     */
    private int mShowingId = R.id.btnShowMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // What the controls show at first; a restored state sets both again through the listeners.
        mServiceProviders = Shared.ServiceProviders.STC;
        mID = "";
        initControls();
        // Only a fresh start adds a screen here; after recreation the fragment manager restores
        // the one it saved, and only the id is read back.
        if (savedInstanceState == null) {
            showScreen();
        } else {
            mShowingId = savedInstanceState.getInt("showingId", mShowingId);
        }
        // ACTION_CALL, the SMS and the contact query need these.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS}, 1);
    }

    private void initControls() {
        RadioGroup rdgServiceProviders = findViewById(R.id.rdgServiceProviders);
        rdgServiceProviders.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside these cases, such as -1 when the group is cleared, keeps
                // the previous provider but still rebuilds the screen.
                switch (checkedId) {
                    case R.id.rdbSTC:
                        mServiceProviders = Shared.ServiceProviders.STC;
                        break;
                    case R.id.rdbMobily:
                        mServiceProviders = Shared.ServiceProviders.Mobily;
                        break;
                    case R.id.rdbZain:
                        mServiceProviders = Shared.ServiceProviders.Zain;
                        break;
                }
                // Shown afresh, so that the provider texts of the screen follow.
                showScreen();
            }
        });

        EditText edtID = findViewById(R.id.edtID);
        edtID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so mID always equals the whole field, including an empty
                // string once it is cleared.
                mID = s.toString();
            }
        });

        findViewById(R.id.btnShowMain).setOnClickListener(this);
        findViewById(R.id.btnShowTransfer).setOnClickListener(this);
        findViewById(R.id.btnShowCallMe).setOnClickListener(this);
        findViewById(R.id.btnShowCollectCall).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("showingId", mShowingId);
    }

    @Override
    public void onClick(View v) {
        // Tapping the button of the screen already shown still builds a new fragment, which drops
        // what was typed in it.
        mShowingId = v.getId();
        showScreen();
    }

    private void showScreen() {
        Fragment fragment;
        switch (mShowingId) {
            case R.id.btnShowTransfer:
                fragment = new FragmentTransfer();
                break;
            case R.id.btnShowCallMe:
                fragment = new FragmentCallMe();
                break;
            case R.id.btnShowCollectCall:
                fragment = new FragmentCollectCall();
                break;
            default:
                fragment = new FragmentMain();
                break;
        }
        // replace removes the previous screen; commit is not carried out at once but posted to the
        // main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
