package app.capture.result;

/**
 * Describes current state of image capturing process
 */
public enum CaptureState {
    /**
     * Default state when no capture step is active.
     */
    eStateIdle,
    // Processing a picture
    eStateProcessing,
    // Taking a picture
    eStateTakingPicture,
    // Waiting for focus
    eStateWaitingForFocus,
    eStateStabilizing,
}
