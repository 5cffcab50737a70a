/*
 * Installs app-wide crash handling when the process starts. onCreate initializes ACRA, saves the
 * default uncaught-exception handler then in place, swaps in the handler built by the constructor,
 * and routes ACRA reports to a MailService sender. When any thread throws an uncaught exception,
 * that handler logs it, starts ErrorHandlerActivity with the Throwable in the extras under
 * "exception", and then ends the process.
 */
package com.fenrivex.application;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenrivex.modele.util.ModelXML;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

/** Application class for the whole app*/
@ReportsCrashes(
        formKey = "",
        customReportContent = {
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.SHARED_PREFERENCES,
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT
        }
)
public class AnnonceAutomobile extends Application {
    
/*
    * ---------------------------------------------- Attributs
    * ----------------------------------------------
    */
    private static ModelXML staticInstance;
    // Both references receive ModelXML.getInstance() in onCreate; staticInstance is shared by
    // every instance of this class.
    private ModelXML instance;
    private Thread.UncaughtExceptionHandler handler;
    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    public AnnonceAutomobile(){
        
        this.handler = new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("AnnonceAutomobile", "Uncaught exception is: ", ex);
                System.out.println("ICI 1");
                // The application is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is
                // required for startActivity to launch from here; the Throwable goes in as a
                // Serializable extra.
                Intent i = new Intent(AnnonceAutomobile.this,ErrorHandlerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                System.out.println("ICI 2");
                Bundle extras = new Bundle();
                extras.putSerializable("exception", ex);
                i.putExtras(extras);
                System.out.println("ICI 3");
                try {
                    startActivity(i);
                } catch (Exception e)  {
                    e.printStackTrace();
                }
                
                System.out.println("Je kill AnnonceAuto");
                android.os.Process.killProcess(android.os.Process.myPid());
                androidDefaultUEH.uncaughtException(thread, ex);
                System.exit(0); 
            }
        };
    }
    
    @Override
    public void onCreate(){
        super.onCreate();        
        
        instance= ModelXML.getInstance();
        staticInstance= ModelXML.getInstance();
        ACRA.init(this);
        
        // Must run after ACRA.init, so the saved handler is whichever one is registered once ACRA
        // is set up, and before setDefaultUncaughtExceptionHandler replaces it.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        
        MailService ms = new MailService();
        ACRA.getErrorReporter().setReportSender(ms);
    }
    
    
}
