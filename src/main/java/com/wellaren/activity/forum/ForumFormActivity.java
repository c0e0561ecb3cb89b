/*
 * Builds a form of up to three text fields from a subclass's hints, and on the send button passes
 * all three texts to the subclass's send on a background thread through SendTask. The send method
 * relies on appContext and moduleId, which onCreate fills in before the button can be pressed. The
 * result returns on the main thread to onPostExecute. It either sets RESULT_FIRST_USER and closes
 * the form, or shows a toast and leaves the fields as typed so the user can try again.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daily.abrajmgf.R;
import com.wellaren.context.ApplicationContext;

import app.core.api.ForumClient;
import app.core.helper.ErrorReporter;
import app.core.util.BackgroundTask;

/**
 * A form of up to three fields, one hint each (0 hides the field), sent to the forum server in the
 * background. Success sets RESULT_FIRST_USER and finishes; a failure shows the server's message
 * and stays.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
    /**
     * One string resource per field, with 0 meaning hidden; onCreate reads hints[0] to hints[2],
     * so a subclass must pass at least three values.
     */
    public final int[] hints;
    public ApplicationContext appContext;
    public long moduleId;
    public EditText[] fields;

    public ForumFormActivity(int... hints) {
        this.hints = hints;
    }

    /**
     * Runs in the background with the fields' texts.
     */
    public abstract ForumClient.ActionResult send(String[] values) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_form);
        appContext = (ApplicationContext) getApplicationContext();
        // Falls back to 0 when the intent carries no ARG_MODULE_ID.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        fields = new EditText[] {(EditText) findViewById(R.id.field1), (EditText) findViewById(R.id.field2), (EditText) findViewById(R.id.field3)};
        for (int i = 0; i < fields.length; i++) {
            if (hints[i] == 0) {
                fields[i].setVisibility(View.GONE);
            } else {
                fields[i].setHint(hints[i]);
            }
        }
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden fields are read too, so send always receives three strings in field
                // order, and a hidden field's text is normally empty.
                new SendTask().execute(fields[0].getText().toString(), fields[1].getText().toString(), fields[2].getText().toString());
            }
        });
    }

    public class SendTask extends BackgroundTask<String, Void, ForumClient.ActionResult> {

        @Override
        public ForumClient.ActionResult doInBackground(String... values) {
            try {
                return send(values);
            } catch (Exception ex) {
                ErrorReporter.reportException(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumClient.ActionResult result) {
            // For example, a result with success false and message "No such user" shows that text,
            // while the same result with an empty message falls through to the standard error.
            if (result != null && result.success) {
                setResult(RESULT_FIRST_USER);
                finish();
            } else if (result != null && !TextUtils.isEmpty(result.message)) {
                Toast.makeText(ForumFormActivity.this, result.message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ForumFormActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
