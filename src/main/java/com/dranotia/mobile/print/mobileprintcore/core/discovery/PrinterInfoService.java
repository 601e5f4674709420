/*
 * Runs a bound service that polls printers once a second and sends their status back to a client
 * through Messenger replies. A client sends a message with what 1 and a printer address as obj;
 * the handler keeps the client's reply Messenger and appends the address to a shared static list.
 * A Timer task walks that list on each tick and sends one IPP request per address through a new
 * RequestDispatcher, with this service as listener. Successful responses are parsed into
 * PrinterInfo2 and sent to the reply Messenger; errors send an unreachable status instead.
 * onCreate starts polling and onDestroy tears it down.
 */
package com.dranotia.mobile.print.mobileprintcore.core.discovery;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import app.printer.AppConfig;

import net.melroro.ConnectionFactory;
import net.melroro.RequestDispatcher;

import app.discovery.PrinterRequestFactory;

import printer.info.PrinterInfo2;

import ipp.attribute.PrinterUri;

import printer.ipp.ErrorResponse;
import printer.ipp.IppOperationRequest;
import printer.ipp.Request;
import printer.ipp.Response;

import app.protocol.StreamReader;

import app.drawables.StringIds;

import ipp.transport.Transport;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterInfoService extends Service implements RequestDispatcher.Listener
{
    private static final String TAG = PrinterInfoService.class.getName();

    private Timer timer = null;

    private PollTask pollTask = null;

    /**
     * Static and overwritten by each incoming message, so replies go only to the most recent
     * sender.
     */
    private static Messenger replyMessenger;

    /**
     * Shared between the handler and the poll task; null before onCreate and after onDestroy, when
     * new addresses are dropped. Entries are appended without a duplicate check, so an address
     * registered twice is polled twice per tick.
     */
    private static ArrayList<String> printerAddresses = null;

    private ErrorResponse currentPrinter = null;


    static class IncomingHandler extends Handler {

	     public void handleMessage(Message msg)
	     {
	          switch (msg.what)
	          {
	               // Message code 1 registers an address for polling; the reply target comes from
	               // this same message.
	               case 1: String addr = (String) msg.obj;
	                       replyMessenger = msg.replyTo;
	                       if (printerAddresses != null){
	                           printerAddresses.add(addr);
                           }
	               
				break;
	                    
	               default: super.handleMessage(msg);
	          }  
	     }
    }

    /**
     * Binder returned by onBind. Its handler uses the looper of the thread that creates the
     * service, so incoming messages are handled on that thread.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());


    private void startPolling() 
    {
            HandlerThread thread = new HandlerThread("PrinterInfoServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            printerAddresses = new ArrayList<String>();

            // Cancels any earlier timer so that a restart leaves only one poll schedule running.
            if (timer != null)
            {
                timer.cancel();
            }

            timer = new Timer();

            pollTask = new PollTask();

            // The first poll runs at once, then every 1000 ms; fixed-rate timing catches up after
            // a slow run instead of drifting.
            timer.scheduleAtFixedRate(pollTask, 0, 1*1000);
    }

    private void sendToClient(PrinterInfo2 info) 
    {
    	// With no registered client there is nowhere to reply, so the info is dropped.
    	if (replyMessenger != null)
    	{
            try 
            {
                // The reply carries the PrinterInfo2 in obj and leaves what at 0.
                Message msg = new Message();
                msg.obj = info;
                replyMessenger.send(msg);
            } 
            catch (RemoteException e) 
            {
                e.printStackTrace();
            }
    	}
    }

    @Override
    public void onResponse(RequestDispatcher requestDispatcher, Transport transport, Request request, Response response) 
    {
    	// The lock serialises parsing and replies if several dispatchers call back at the same
    	// time.
    	synchronized (this)
        {
    		// Null or unsuccessful responses are ignored, so the client receives nothing for that
    		// poll.
    		if (response == null || !StreamReader.isSuccess(response.getResponseStatus())) 
            {
                return;
            }

    		requestDispatcher.interruptAll();

            // The model text comes from the request's operation attributes, not from the response.
            String model = ((IppOperationRequest) request).getOperationAttributes().toString();

            ErrorResponse printerError = (ErrorResponse) response;

            currentPrinter = printerError;

            PrinterInfo2 info = PrinterInfo2.parse(printerError);

            info.setModel(model);

            sendToClient(info);
        }
    }

    @Override
    public void onError(RequestDispatcher requestDispatcher, Transport transport, Request request, Exception ex) 
    {
        Log.d(TAG, "error");

        // Each failed request sends state code -1 with the localised unreachable text.
        String printerUnreachable = this.getResources().getString(StringIds.printer_state_reason_unreachable);

    	PrinterInfo2 info = new PrinterInfo2();

    	info.setStateCode(-1);
    	info.setStatusText(printerUnreachable);

    	sendToClient(info);
    }

    class PollTask extends TimerTask 
    {
        public void run() 
        {
        	if (printerAddresses != null)
        	{
        		int size = printerAddresses.size();
        		// The size is read once per tick, so addresses added during the loop wait for the
        		// next tick.
        		for (int index = 0; index < size; index++)
        		{
        			String printerAddress = printerAddresses.get(index);

        			// Each address gets its own dispatcher on each tick, started on its own.
        			RequestDispatcher requestDispatcher = new RequestDispatcher(true);

        			PrinterUri uri = new PrinterUri(printerAddress, "");

        			IppOperationRequest request = PrinterRequestFactory.build(uri);

        			ConnectionFactory.getInstance().setConnectTimeout(5000);
        			ConnectionFactory.getInstance().setReadTimeout(5000);

        			AppConfig appConfig = AppConfig.getInstance();
        			String addressPort = uri.getHost() + ":" + appConfig.getDirectPrintingPort() + "/";

        			requestDispatcher.enqueue(ConnectionFactory.getInstance().openConnection(addressPort), request, PrinterInfoService.this);
        			requestDispatcher.start();
        		}

  	        }
          }
   }

    @Override 
    public IBinder onBind(Intent arg0) {
        // Clients reach the service only through this Messenger.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() 
    {
        startPolling();
    }

    @Override
    public void onDestroy() {

        // Both the task and the timer are cancelled so that no further tick starts; nulling the
        // list afterwards makes the handler ignore later addresses.
        if (pollTask != null){
           pollTask.cancel();
           pollTask = null;
        }
        
        if (timer != null) {

            timer.cancel();	
            timer = null;
        }

        printerAddresses.clear();
        printerAddresses = null;

    }

}
