/*
 * Receives one scan job from a device over a TCP connection and writes its image data to JPEG
 * files in a destination directory. collectScan accepts a single connection on a caller-supplied
 * ServerSocket, skips a 2-byte header, and then reads fixed 18-byte commands in a loop. Depending
 * on the command, it appends data to the current file, starts a new file, records a text info
 * block, or patches bytes already written. The loop ends when a command signals completion,
 * cancellation or an error. cancel may be called from another thread; it closes the listening
 * socket so that a blocked accept fails. getFiles and getInfoBlocks expose what the last call to
 * collectScan produced.
 */
package net.ixletra;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import app.imaging.FileFormat;
import util.FileNames;
import util.Logger;

/**
 * One instance can serve repeated collections, because collectScan resets the file counter and
 * both lists at the start of every call.
 */
class ScanCollector {
    // Return values of collectScan
    static final int COLLECT_COMPLETE = 0;
    /**
     * ERROR covers an overwritten job, an unrecognized command and any parse or I/O failure during
     * collection.
     */
    static final int ERROR = 1;
    static final int CANCELLED = 2;
    static final int TIMED_OUT = 3;

    // Scan Socket we are monitoring
    private ServerSocket serverSocket = null;
    //field that contains number of scan files created
    private int fileCount = 0;
    //field used to store references to the scanned files
    private List<File> files = null;

    //field used to store information blocks during scan process
    private List<String> infoBlocks = null;

    public ScanCollector() { }

    /**
     * Maps an 18-byte command to a small code by prefix, so trailing padding is ignored; for
     * example "BLOCK=004096" followed by spaces gives 1. The prefixes don't overlap, so the order
     * of the checks only affects speed.
     */
    private int commandOf(String command) {
        if (command.startsWith("BLOCK="))
            return 1;
        else if (command.startsWith("NEWFILE"))
            return 2;
        else if (command.startsWith("JOBDONE"))
            return 3;
        else if (command.startsWith("LINFO="))
            return 4;
        else if (command.startsWith("JOBCANCEL"))
            return 5;
        else if (command.startsWith("JOBOVERWRITTEN"))
            return 6;
        else if (command.startsWith("LPFIX"))
            return 7;

        // The -1 falls into collectScan's default branch, which ends the collection with ERROR.
        Logger.error("Unknown command : [" + command + "]");
        return -1;
    }

    /**
     * Opens a new empty output file named from the current timestamp and a per-collection sequence
     * number, and returns it open for writing at offset 0. The caller owns the returned file and
     * must close it.
     */
    private RandomAccessFile createScanFile(
            String destinationDirectory)
            throws IOException {
        // The counter is incremented before the name is built, so the first file of a collection
        // ends in "_1", the second in "_2", and so on.
        fileCount++;
        String fileName = FileNames.currentTimestamp() + "_" + fileCount + FileFormat.JPEG.getDotExtension();

        // Put the file in the list of scanned files
        File scannedFile = new File(destinationDirectory, fileName);

        // The file is listed before it is opened, so it still appears in getFiles if opening or
        // truncating fails.
        files.add(scannedFile);

        // Now that we have the filename, create the file we put the data into.
        RandomAccessFile result = new RandomAccessFile(scannedFile, "rw");

        // Create the file and truncate it.  If an exception is thrown make
        // sure and close the file and rethrow the exception.
        try {
            // Mode "rw" keeps any existing content, so the file is truncated explicitly in case a
            // file of the same name already exists.
            result.setLength(0);
        } catch (IOException exp) {
            try {
                result.close();
            } catch (IOException ee) {
                ;
            }
            throw exp;
        }
        return result;
    }

    /**
     * Patches bytes already written to scanFile using a whitespace-separated hex script. For
     * example, "OFFSET=0x1A 3F 40 END" seeks to byte 26 and writes 0x3F and 0x40 there. Afterwards
     * the position is moved back to the end of the file, so the next BLOCK data is appended rather
     * than overwriting.
     */
    private void applyChanges(byte[] data, RandomAccessFile scanFile) throws IOException {
        String strData = new String(data, "UTF-8");

        StringTokenizer st = new StringTokenizer(strData);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            if (token.startsWith("OFFSET")) {
                //Add 3 characters to skip "=0x"
                int itemStart = token.indexOf("=");
                if (itemStart != -1) {
                    // indexOf points at "=", so adding 3 skips "=0x" and leaves just the hex
                    // digits.
                    itemStart += 3;

                    String strValue = token.substring(itemStart);
                    long byteOffset = Long.parseLong(strValue, 16);
                    Logger.debug("File Offset = " + byteOffset);
                    // An offset equal to the file length is accepted; the writes that follow then
                    // extend the file.
                    if (byteOffset < 0 || byteOffset > scanFile.length())
                        throw new IOException("File offset out of range: " + byteOffset);
                    scanFile.seek(byteOffset);
                }
            } else if (!token.startsWith("END")) {
                // Any token other than OFFSET or END is a hex byte value; a token that is not
                // valid hex throws NumberFormatException, which collectScan turns into ERROR.
                long byteValue = Long.parseLong(token, 16);
                Logger.debug("Change byte = " + byteValue);

                //Note: writeByte writes only the low byte of the value
                scanFile.writeByte((int)byteValue);
            }
        }

        //Continue writing at the end of the file
        scanFile.seek(scanFile.length());
    }

    // Cancel the scan collection by closing the server socket
    // we are listening on. This will cause any thread
    // that is waiting to have its accept call fail. This thread
    // needs to catch the SocketException and exit.
    public void cancel() {
        try {
            if (serverSocket != null) {
                Logger.debug("Canceling a scan collection");
                // collectScan sets this field to null in its finally block, so calling cancel
                // after a collection has ended does nothing.
                serverSocket.close();
            }
        } catch(IOException iox) {
            Logger.warnWithException("Failed to close the ServerSocket", iox);
        }
    }

    /**
     * Runs one collection and returns COLLECT_COMPLETE, ERROR, CANCELLED or TIMED_OUT. It takes
     * ownership of mServerSocket and always closes it before returning. The listener is notified
     * once, right after a connection is accepted and before any data is read.
     */
    public int collectScan(String destinationDirectory, ScanDevice.Callback listener, ServerSocket mServerSocket) {
        Logger.logEntry();
        Socket connectedSocket      = null;
        RandomAccessFile scanFile   = null;
        DataInputStream dataStream  = null;

        // Per-call state is reset here, so the getters reflect only the latest collection.
        fileCount = 0;
        files = new ArrayList<>();
        infoBlocks = new ArrayList<>();

        try {
            Logger.debug("Listening...");

            serverSocket = mServerSocket;
            // accept waits at most 60 seconds; if no device connects in that time, it throws
            // SocketTimeoutException and the method returns TIMED_OUT.
            serverSocket.setSoTimeout(60000);

            // If cancel closes the server socket while this call is blocked here, accept throws
            // SocketException and the method returns CANCELLED.
            connectedSocket = serverSocket.accept();

            Logger.debug("Connection Made");

            //Tell the listener that a connection has been made
            listener.onComplete();

            // Allow up to a minute between reads, the scanner
            // may take a while to send its data.
            connectedSocket.setSoTimeout(60000);

            //We use here a DataInputStream to easily read a binary stream
            dataStream  = new DataInputStream(connectedSocket.getInputStream());
            // The first output file is opened before any command is read, so BLOCK data that
            // arrives before any NEWFILE goes into file "_1".
            scanFile    = createScanFile(destinationDirectory);

            //Discard the 2-byte scanner header
            byte[] discard = new byte[2];
            dataStream.readFully(discard, 0, 2);

            while(true) {
                byte[] commandData = new byte[18];
                // Every command occupies exactly 18 bytes; readFully blocks until all of them
                // arrive or throws EOFException, which ends the collection with ERROR.
                dataStream.readFully(commandData, 0, 18);
                String command = new String(commandData, 0, 18, "UTF-8");
                Logger.debug("command is [" + command + "]");
                switch (commandOf(command)) {
                    case 1:{
                        // The size is the six decimal digits right after "="; for example,
                        // "BLOCK=004096" reads 4096 payload bytes that follow the command.
                        int itemStart = command.indexOf("=") + 1;
                        String size = command.substring(itemStart, itemStart + 6);
                        int byteCount = Integer.valueOf(size);

                        byte[] scanData = new byte[byteCount];
                        dataStream.readFully(scanData);

                        scanFile.write(scanData);
                        break;
                    }
                    case 2: {
                        // The current file is closed before the next is created, so only one
                        // output file is open at a time.
                        scanFile.close();
                        scanFile = createScanFile(destinationDirectory);
                        break;
                    }
                    case 3: {
                        // The finally block still closes the open file and both sockets after this
                        // return.
                        return COLLECT_COMPLETE;
                    }
                    case 4: {
                        int itemStart = command.indexOf("=") + 1;
                        // LINFO uses the same six-digit size field as BLOCK; its payload is stored
                        // as UTF-8 text instead of being written to the file.
                        String size = command.substring(itemStart, itemStart + 6);
                        int byteCount = Integer.valueOf(size);

                        String infoBlock;
                        byte[] scanData = new byte[byteCount];
                        dataStream.readFully(scanData);
                        infoBlock = new String(scanData, "UTF-8");
                        Logger.debug("Info block: " + infoBlock);
                        infoBlocks.add(infoBlock);
                        break;
                    }
                    case 5: {
                        return CANCELLED;
                    }
                    case 6: {
                        // An overwritten job is reported to the caller as ERROR.
                        return ERROR;
                    }
                    case 7: {
                        int itemStart = command.indexOf("=") + 1;
                        String size = command.substring(itemStart, itemStart + 6);
                        int byteCount = Integer.valueOf(size);
                        Logger.debug("LPFIX Block size = " + byteCount);
                        // LPFIX edits apply only to the file currently open, which means bytes
                        // written since the last NEWFILE.
                        byte[] lpBlocks = new byte[byteCount];
                        dataStream.readFully(lpBlocks);

                        //Apply these changes to the image
                        applyChanges(lpBlocks, scanFile);
                        break;
                    }
                    default: {
                        Logger.error("Unrecognized command from printer");
                        return ERROR;
                    }
                }
            }
        } catch (java.net.SocketTimeoutException stox) {
            Logger.warnWithException("socket timed out", stox);
            return TIMED_OUT;
        } catch (java.net.SocketException socketX) {
            Logger.warn("Scan was cancelled");
            return CANCELLED;
        } catch (Exception ex) {
            Logger.errorWithException("Unable to receive scan data", ex);
            return ERROR;
        } finally {
            // Resources are closed in reverse order of acquisition. Because one try block wraps
            // all the closes, an exception from an earlier close skips the later ones.
            try {
                if (scanFile != null)
                    scanFile.close();

                if (dataStream != null)
                    dataStream.close();

                if (connectedSocket != null)
                    connectedSocket.close();

                if (serverSocket != null) {
                    serverSocket.close();
                    // Setting the field to null makes any later cancel call do nothing.
                    serverSocket = null;
                }
            } catch(Exception ex){
                Logger.warn("Unable to clean up scan collection");
            }
        }
    }

    // Returns the information blocks received as Strings.
    public List<String> getInfoBlocks() {
        // Returns null until collectScan has run once; after that, it returns the list built
        // during the latest call.
        return infoBlocks;
    }

    /**
     * Includes every file created during the latest call, even when that call ended with an error,
     * a cancel or a timeout.
     */
    public List<File> getFiles() {
        return files;
    }
}
