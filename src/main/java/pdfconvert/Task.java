/*
 * doWork starts a task, and implementations deliver their outcome as an OperationResult through
 * TaskCallback.onResult.
 */
package pdfconvert;

import app.capture.result.OperationResult;

public interface Task {

    interface TaskCallback {
        void onResult(OperationResult result);
    }

    void doWork();

}
