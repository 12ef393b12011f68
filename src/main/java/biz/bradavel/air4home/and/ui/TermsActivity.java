/*
 * Sets up the terms screen and wires its accept button to record acceptance, reopen MainActivity
 * when this screen is the task root, and close.
 */
package biz.bradavel.air4home.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TermsStore;

/**
 * Shows the terms. Accept records them in TermsStore and closes the screen. MainActivity finishes
 * after opening this screen, so when nothing is left beneath it MainActivity is opened again;
 * opened over the tutorial, it just closes.
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setTitle(getString(R.string.terms_title));

        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is saved before either branch runs, so it is recorded whether or not
                // MainActivity is started.
                TermsStore.getInstance(TermsActivity.this).acceptTerms();
                if (isTaskRoot()) {
                    startActivity(new Intent(TermsActivity.this, MainActivity.class));
                }
                // finish runs on both paths; when MainActivity is needed it is started first, so
                // the task never ends up empty.
                finish();
            }
        });
    }
}
