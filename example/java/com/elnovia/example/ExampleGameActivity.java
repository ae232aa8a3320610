/*
 * A minimal game screen that drives the SDK from the activity lifecycle. onCreate builds a status
 * line and a pay button, then calls QbaoSdk.initSDK, whose login callback writes the session into
 * the status line. The pay button hands the current orderId to QbaoSdk.pay, and onBackPressed asks
 * QbaoSdk.exit instead of leaving the screen directly. Every callback goes through show, which
 * both sets the status text and prints it, so getStatus reads back the latest result for anyone
 * polling the screen.
 */
package com.elnovia.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovia.sdk.api.QbaoSdk;

/**
 * An example game: it starts the SDK with its login, pays an order with the pay button, and asks
 * the SDK's exit dialog on back.
 */
public class ExampleGameActivity extends Activity {

    /** The order that the game's server placed for the player, paid with the pay button. */
    public String orderId;

    /**
     * Created in onCreate; show and getStatus dereference it, so neither works before onCreate has
     * run.
     */
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before any view is built, so the window and
        // the views made below pick it up.
        setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        Button payButton = new Button(this);
        payButton.setText("购买金币");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderId is read when the button is clicked, not when the listener is made, so a
                // value assigned after onCreate is the one that gets paid.
                QbaoSdk.pay(ExampleGameActivity.this, orderId, new QbaoSdk.IPayCallback() {
                    @Override
                    public void onResult(int resultCode, String resultDesc, Object bundle) {
                        show("pay result " + resultCode + ": " + resultDesc);
                    }
                });
            }
        });
        layout.addView(status);
        layout.addView(payButton);
        setContentView(layout);

        // initSDK comes after setContentView, so the game's layout is already in place beneath the
        // login dialog that the SDK opens.
        QbaoSdk.initSDK(this, "example-app-key", "example-client-key", new QbaoSdk.ILoginCallback() {
            @Override
            public void onResult(int resultCode, String sid, Object bundle) {
                show("login result " + resultCode + ": session " + sid);
            }
        });
    }

    @Override
    public void onBackPressed() {
        QbaoSdk.exit(this, new QbaoSdk.IExitCallback() {
            @Override
            public void onConfirmExit() {
                show("exit confirmed");
            }

            @Override
            public void onCancelExit() {
                show("exit cancelled");
            }
        });
    }

    private void show(String text) {
        status.setText(text);
        System.out.println("[game] " + text);
    }

    public String getStatus() {
        return status.getText().toString();
    }
}
