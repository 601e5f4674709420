package app.remote;

import retrofit2.Response;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;

/**
 * Interface that request sender must call in case sending was successful or unsuccessful.
 */
public interface RequestCallback {
    /**
     * Called in case request was sent successfully.
     * @param response retrofit Response.
     * @param taskInfo TaskInfo instance.
     */
    void onSuccess(Response<Void> response, TaskInfo taskInfo);

    /**
     * Called in case of request-sending failure.
     * @param t Throwable cause.
     * @param taskInfo TaskInfo instance.
     */
    void onFailure(Throwable t, TaskInfo taskInfo);
}
