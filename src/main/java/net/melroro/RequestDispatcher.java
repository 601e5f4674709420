package net.melroro;

import printer.ipp.Request;
import printer.ipp.Response;
import ipp.transport.Transport;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

public class RequestDispatcher {

    /**
     * Interface for a listener interested in responses
     */
    public interface Listener {
        void onResponse(RequestDispatcher dispatcher, Transport dispatch, Request request,
                        Response response);

        void onError(RequestDispatcher dispatcher, Transport dispatch, Request request,
                     Exception error);

    }

    /**
     * Background task that issues a single request and notifies the listener.
     */
    protected class DispatchTask implements Runnable {

        protected Transport dispatch;
        protected Request request;
        protected Listener listener;
        protected int delay;

        protected Response response;

        protected Exception error;


        /**
         * Constructor
         *
         * @param dispatch Dispatch connection
         * @param request  Request to send
         * @param listener Where to listen for responses
         * @param delay    Number of milliseconds to wait before issuing request
         * @throws IllegalArgumentException Throws exception with invalid arguments
         */
        public DispatchTask(Transport dispatch, Request request, Listener listener,
                            int delay) throws IllegalArgumentException {
            // Make sure args are good
            if (dispatch == null) {
                throw new IllegalArgumentException("dispatch cannot be null");
            }
            if (request == null) {
                throw new IllegalArgumentException("request cannot be null");
            }
            if (delay < 0) {
                throw new IllegalArgumentException("delay must be zero or greater");
            }

            // Init instance variables
            this.dispatch = dispatch;
            this.request = request;
            this.listener = listener;
            this.delay = delay;
            this.response = null;
            this.error = null;
        }

        @Override
        public void run() {
            // the host has been shut down so this request can't be executed
            if (this.dispatch.isShutdown()) {
                return;
            }
            try {
                // Wait out the requested delay
                Thread.sleep(delay);

                // Reads the enclosing dispatcher's sync flag at run time, so every task of one
                // dispatcher uses the same mode.
                if (sync) {
                    // Synchronous request: send and receive
                    response = this.dispatch.sendRequest(request, true);
                } else {
                    // Non-synchronous, one-way request; send only
                    response = this.dispatch.send(request);
                }

            } catch (InterruptedIOException ie) {
                // Request was cancelled
                // Ignore
            } catch (Exception e) {
                e.printStackTrace();
                // Store the error for later notification
                error = e;
            }

            // Do the shutdown steps
            this.dispatch.shutdown();

            // Notify listener of the results
            if (this.listener != null) {
                // A null response produces an onError with a generic message only when no error is
                // stored; otherwise the stored exception is reported instead.
                if (response != null) {
                    this.listener.onResponse(RequestDispatcher.this, this.dispatch, this.request,
                            this.response);
                } else if (this.error == null) {
                    Exception errorResult = new Exception("No response from host.");
                    this.listener.onError(RequestDispatcher.this, this.dispatch, this.request,
                            errorResult);
                }
                if (this.error != null) {
                    this.listener.onError(RequestDispatcher.this, this.dispatch, this.request,
                            this.error);
                }
            }
        }
    }

    // Internal member variables
    protected final List<Thread> threads;
    protected boolean started;
    protected boolean sync;

    /**
     * Constructor
     *
     * @param sync Indicates if requests are transmitted synchronously.
     */
    public RequestDispatcher(boolean sync) {
        this.sync = sync;
        this.started = false;
        this.threads = new ArrayList<Thread>();
    }

    /**
     * Adds a request to the queue.
     *
     * @param dispatch Dispatch connection
     * @param request  Request to send
     * @param listener Where to listen for responses
     * @throws IllegalArgumentException      Throws exception for invalid arguments
     * @throws UnsupportedOperationException Throws exception if start() already called
     */
    public void enqueue(Transport dispatch, Request request, Listener listener)
            throws IllegalArgumentException, UnsupportedOperationException {
        enqueueDelayed(dispatch, request, listener, 0);
    }


    /**
     * Adds a request to the queue. The dispatch of the request can be delayed.
     *
     * @param dispatch Dispatch connection
     * @param request  Request to send
     * @param listener Where to listen for responses
     * @param delay    Additional time to delay, in milliseconds
     * @throws IllegalArgumentException      Throws exception for invalid arguments
     * @throws UnsupportedOperationException Throws exception if start() already called
     */
    public void enqueueDelayed(Transport dispatch, Request request, Listener listener,
                               int delay) throws IllegalArgumentException,
            UnsupportedOperationException {
        // Disallow after starting
        if (this.started) {
            throw new UnsupportedOperationException("start() has already been called");
        }

        // Add to waiting threads; these will be started up during start()
        this.threads.add(new Thread(new DispatchTask(dispatch, request, listener, delay)));
    }

    /**
     * Interrupt all worker threads.
     *
     * @throws UnsupportedOperationException Thrown if start() has not been
     *                                       called.
     */
    public void interruptAll() throws UnsupportedOperationException {
        // Disallow execution if not started
        if (!this.started) {
            throw new UnsupportedOperationException("start() has not yet been called");
        }

        // Interrupt all threads
        for (int i = 0; i < this.threads.size(); i++) {
            this.threads.get(i).interrupt();
        }
    }

    /**
     * Checks whether the dispatcher has not started yet or still has work running.
     *
     * @return True if start() was never called or if any worker thread is still alive.
     */
    public boolean isPending() {
        if (!this.started) {
            return true;
        }

        // Check to see if any thread is still alive
        for (int i = 0; i < this.threads.size(); i++) {
            // Returns true as soon as one worker is alive; an empty queue after start() reports
            // not pending.
            if (this.threads.get(i).isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts executing the requests in the queue.
     *
     * @throws UnsupportedOperationException Throws exception if start() already called.
     */
    public void start() throws UnsupportedOperationException {
        // Disallow restarts
        if (this.started) {
            throw new UnsupportedOperationException("start() has already been called");
        }
        // Set before starting threads, so enqueue calls made during startup are rejected.
        this.started = true;

        // Start up all threads
        for (int i = 0; i < this.threads.size(); i++) {
            this.threads.get(i).start();
        }
    }
}
