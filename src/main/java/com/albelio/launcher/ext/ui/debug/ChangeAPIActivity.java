/*
 * Debug screen for pointing ApiConfig at another server. initViews fills the host and port fields
 * with the current ApiConfig values and offers the listed hosts and ports as dropdown suggestions;
 * onApply checks both fields and, when both pass, hands host, port and the checkbox state to
 * ApiConfig.setServer.
 */
package com.albelio.launcher.ext.ui.debug;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.albelio.launcher.R;

import unnamed.ApiConfig;
import unnamed.ToastHelper;

public class ChangeAPIActivity extends Activity {

    AutoCompleteTextView hostInput;
    ArrayAdapter<String> hostAdapter;
    /**
     * These are suggestions only; any non-empty typed host is accepted.
     */
    String[] hosts = {"203.0.113.10", "192.168.1.119"};

    AutoCompleteTextView portInput;
    ArrayAdapter<Integer> portAdapter;
    Integer[] ports = {8000, 8008, 8888};
    CheckBox portCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_api);
        initViews();
    }

    private void initViews() {
        hostInput = (AutoCompleteTextView) findViewById(R.id.actxt_host);
        hostInput.setText(ApiConfig.getHost());
        hostAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, hosts);
        hostInput.setAdapter(hostAdapter);

        portInput = (AutoCompleteTextView) findViewById(R.id.actxt_port);
        portInput.setText(String.valueOf(ApiConfig.getPort()));
        portAdapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_dropdown_item_1line, ports);
        portInput.setAdapter(portAdapter);
        portCheckBox = (CheckBox) findViewById(R.id.cb_port);
    }

    /**
     * Checks run host first, then port; each failure sets an error on its field and returns
     * without changing ApiConfig.
     */
    public void onApply(View view) {
        boolean hasPort = portCheckBox.isChecked();
        String host = hostInput.getText().toString();
        if (TextUtils.isEmpty(host)) {
            hostInput.setError("null");
            return;
        }
        String port = portInput.getText().toString();
        if (!TextUtils.isEmpty(port)) {
            // p stays 0 when parsing fails, so text like abc or 99999999999 falls through to the
            // invalid port error.
            int p = 0;
            try {
                p = Integer.valueOf(port);
            } catch (NumberFormatException e) {
                // not a number, or beyond int: an invalid port below
            }
            // Accepts 1 to 65535: 8008 is applied, while 0 or 70000 are rejected.
            if (p > 0 && p <= 65535) {
                ApiConfig.setServer(host, p, hasPort);
                ToastHelper.show("Done!");
                return;
            }
            portInput.setError("invalid port");
            return;
        }
        // Reached only when the port field is empty.
        portInput.setError("null");
    }
}
