/*
 * Shows the crash screen that the application's uncaught-exception handler starts. onCreate reads
 * the Throwable passed under "exception" and runs handleError, whose background step hands it to
 * ACRA's error reporter while a progress dialog shows. When the task finishes, a modal explains
 * the error, and its OK button relaunches the app's launch activity and ends the current process.
 */
package com.fenrivex.application;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivex.R;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.acra.ACRA;

public class ErrorHandlerActivity extends Activity {

    protected ProgressDialog progressDialog;
    protected Throwable exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("On create !");
        setContentView(R.layout.activity_error_handler);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Envoie des donnees de crash...");

        // Expects the "exception" extra; if the activity is started without extras, getExtras()
        // returns null and this line throws.
        this.exception = (Throwable) this.getIntent().getExtras().getSerializable("exception");

        System.out.println("Je lance l'async");
        try {
            // get() blocks the UI thread until the task returns or 2500 ms pass. onPreExecute has
            // already run inside execute(), and onPostExecute is posted to this same thread, so it
            // runs only after onCreate returns, whether or not the wait timed out.
            new handleError().execute().get(2500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.error_handler, menu);
        return true;
    }

    /**
     * Runs the report off the UI thread; onPostExecute does not read the string result.
     */
    private class handleError extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... args) {
            // on envoie le mail, on attend le retour puis on display un message
            ACRA.getErrorReporter().handleException(exception);
            return "";
        }

        protected void onPostExecute(String result) {
            System.out.println("PostExecute");
            // Dismisses only if the dialog is still showing, leaving an already closed one alone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            final Dialog dialog = new Dialog(ErrorHandlerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.modal_ok);

            // set the custom dialog components - text and button
            TextView text = (TextView) dialog.findViewById(R.id.text);
            text.setText("Oups... Une erreur est survenue. Nous nous excusons du désagrément occasioné.");
            Button buttonNogo = (Button) dialog.findViewById(R.id.buttonOk);

            buttonNogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Builds the intent the launcher uses for this package; NEW_TASK and CLEAR_TOP
                    // are set, and the restart is requested before finish() and killProcess end
                    // this activity and the process.
                    Intent restart = ErrorHandlerActivity.this.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(ErrorHandlerActivity.this.getBaseContext().getPackageName());
                    restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    System.out.println("Je restart");
                    startActivity(restart);

                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);

                }
            });

            dialog.show();
        }
    }
}
