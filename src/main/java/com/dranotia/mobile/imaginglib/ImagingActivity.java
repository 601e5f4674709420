/*
 * Launched with an Intent that carries an integer REQUEST_CODE, this activity turns that code into
 * either an image-to-PDF task or a preview task. Each task gets the activity, the original intent,
 * the shared controller and the activity itself as its callback. The task reports back through
 * onResult, which turns the outcome into an activity result: RESULT_OK with the output file names
 * and page count, or RESULT_FIRST_USER with an ERROR_MSG extra. Both outcomes call finish(), so
 * each launch dispatches at most one request.
 */
package com.dranotia.mobile.imaginglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranotia.imaging.mobile.api.AdvancedImagingActivity;

import org.json.JSONObject;

import app.capture.result.OperationResult;
import app.logging2.FileLogger;
import pdfconvert.ImageToPdfTask;
import pdfconvert.PreviewTask;
import pdfconvert.Task;

public class ImagingActivity extends AdvancedImagingActivity implements Task.TaskCallback {

    private static final String TAG = "ImagingActivity";

    /**
     * Codes 2 and 3 start work and leave the activity open until the task calls back. Any other
     * code, including the 0 that onCreate reads when REQUEST_CODE is absent, fails at once with
     * "Invalid request".
     */
    public void dispatchRequest(int requestCode, Intent intent) {
        switch (requestCode) {
            case 2:
                ImageToPdfTask task = new ImageToPdfTask(this, intent, getController(), this);
                task.doWork();
                break;
            case 3:
                PreviewTask previewTask = new PreviewTask(this, intent, getController(), this);
                previewTask.doWork();
                break;
            default:
                sendErrorResult("Invalid request");
                break;
        }
    }

    /**
     * RESULT_FIRST_USER is the framework's first app-defined result code and differs from
     * RESULT_CANCELED, so a reported failure is not the same as backing out. The text travels
     * under ERROR_MSG, and finish() hands the result to the caller.
     */
    protected void sendErrorResult(String error) {
        FileLogger.logPlain(TAG, "sendErrorResult");
        FileLogger.logPlain(TAG, "error : " + error);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("ERROR_MSG", error);
        setResult(Activity.RESULT_FIRST_USER, resultIntent);
        finish();
    }

    /**
     * The first name is also sent alone as output_file, so fileNames must hold at least one entry;
     * onResult checks the length before calling this.
     */
    protected void sendSuccessResult(String[] fileNames, int pageCount) {
        FileLogger.logPlain(TAG, "sendSuccessResult");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("output_file", fileNames[0]);
        resultIntent.putExtra("output_files", fileNames);
        resultIntent.putExtra("page_count", pageCount);

        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onResult(OperationResult result) {
        FileLogger.logPlain(TAG, "AdvancedImagingCallback finished");
        if (result.isError()) {
            sendErrorResult(result.statusStr);
        } else {
            FileLogger.logPlain(TAG, "parsing result...");
            JSONObject output = result.jsonResult;

            String[] fileNames = (String[]) output.opt("output_filenames");
            // page_count falls back to 1 when the JSON lacks the key or holds a value that cannot
            // be read as an int.
            int pageCount = output.optInt("page_count", 1);

            if (fileNames.length > 0) {
                sendSuccessResult(fileNames, pageCount);
            } else {
                sendErrorResult("Failed to parse output names");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        FileLogger.logPlain(TAG, "onCreate");

        Intent intent = getIntent();
        // With no intent, nothing is dispatched and the activity stays open without setting a
        // result.
        if (intent != null) {
            int requestCode = intent.getIntExtra("REQUEST_CODE", 0);
            dispatchRequest(requestCode, intent);
        }
    }

    @Override
    protected void onDestroy() {
        FileLogger.logPlain(TAG, "onDestroy");
        super.onDestroy();
    }
}
