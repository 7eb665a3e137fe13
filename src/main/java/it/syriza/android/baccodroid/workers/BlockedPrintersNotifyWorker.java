/*
 * Listens on UDP port 11002 for printer status datagrams and shows a modal alert when one reports
 * a blocked printer. startListenForUDPBroadcast stores the context and activity, then starts a
 * background thread that calls listenAndWaitAndThrowIntent again and again. Each call opens a
 * fresh socket, blocks for one datagram, parses it and closes the socket. A blocked-printer
 * message sets printerBloccata, nPrinter and NomeStampante, with the name read from the database
 * through getNomeStampante; the loop then clears the flag and posts the dialog to the UI thread.
 * Destroy clears shouldRestartSocketListen and closes the current socket, which makes the pending
 * receive throw and ends the thread.
 */
package it.syriza.android.baccodroid.workers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.PrinterList;
import it.syriza.android.baccodroid.shared.DevicePreferencies;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class BlockedPrintersNotifyWorker {
    Context mycontext;
    AppCompatActivity myactivity;
    Thread UDPBroadcastThread;
    DatagramSocket socket;
    Handler h;
    /**
     * Set when a MTP_BLOCST message is parsed and cleared by the loop before posting the dialog;
     * apart from the reset before the thread starts, it is written and read only on the listener
     * thread.
     */
    Boolean printerBloccata=false;
    int nPrinter=0;
    String NomeStampante="";


    // =============================================================================================
    // ==================================  UDP COMUNICATION  =======================================
    // =============================================================================================

    // Keeps the listening loop running for broadcast messages from the printers
    private Boolean shouldRestartSocketListen=true;

    private void listenAndWaitAndThrowIntent(int port) throws Exception {
        byte[] recvBuf = new byte[1024];

        // The flag check and the socket creation hold the same lock as Destroy. Once Destroy has
        // run, no new socket is opened here, and a socket opened before it is closed by it.
        synchronized (this) {
            if (!shouldRestartSocketListen) return;
            socket = new DatagramSocket(port);
        }
        try {
        DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);

        Log.e("UDP", "Waiting for UDP broadcast");
        // Blocks until a datagram arrives or the socket is closed; a close from Destroy makes this
        // throw, which ends the listening loop.
        socket.receive(packet);

        String sourceIP = packet.getAddress().getHostAddress();
        // Decodes the whole 1024-byte buffer with the platform charset; trim drops the zero bytes
        // left after a shorter datagram, and any leading or trailing separator characters too.
        String message = new String(packet.getData()).trim();

        // Process only messages in the format MTP_BLOCST\1NomeStampante\1Numero
        String[] parts = message.split(String.valueOf((char)1));
        // Example: MTP_BLOCST, char 1, P1, char 1, 3 splits into three parts, so nPrinter becomes
        // 3 and the name is then read from the database, not taken from parts[1]. Messages with
        // any other number of parts are only logged.
        if (parts.length == 3) {
            String TipoComunicazione = parts[0];
            // parts[2] must be a decimal integer. Otherwise the message is only logged and
            // listening goes on. nPrinter is updated even when the message type is
            // not MTP_BLOCST.
            try {
                nPrinter   = Integer.valueOf(parts[2]);
            } catch (NumberFormatException e) {
                Log.w("UDP", "Invalid printer number in message: " + message);
                return;
            }

            if (TipoComunicazione.equals("MTP_BLOCST")){
                // Notify message from blocked printer: look up the printer name from its number
                NomeStampante=getNomeStampante(nPrinter);
                printerBloccata = true;
            }
        }

        Log.e("UDP", "Got UDB broadcast from " + sourceIP + ", message: " + message);
        } finally {
            // Closing here frees the port before the next loop iteration binds a new socket to it.
            socket.close();
        }
    }

    public void startListenForUDPBroadcast(Context mycontext,AppCompatActivity myactivity) {

        try {
            this.mycontext=mycontext;
            this.myactivity=myactivity;

            final int UDPBroadcastPort = 11002;

                UDPBroadcastThread = new Thread(new Runnable() {
                    public void run() {

                        // Gives this thread a Looper. After the receive loop ends, that looper is
                        // quit, so Looper.loop() below returns and the thread ends.
                        Looper.prepare();

                        try {
                            // Each iteration handles exactly one datagram; the loop ends when
                            // Destroy clears the flag or any exception escapes
                            // listenAndWaitAndThrowIntent.
                            while (shouldRestartSocketListen) {

                                listenAndWaitAndThrowIntent(UDPBroadcastPort);

                                    if (printerBloccata){
                                        // Cleared before posting, so a later datagram that is not
                                        // a block message does not show the dialog again.
                                        printerBloccata = false;
                                        final int nPrinterNotifica = nPrinter;
                                        final String nomeNotifica = NomeStampante;
                                        Log.w("startListenForUDPBroadcast","runOnUiThread");
                                        // Dialogs must be built on the UI thread. The printer number
                                        // and name are copied when the datagram was parsed, not
                                        // read when this runnable runs.
                                        BlockedPrintersNotifyWorker.this.myactivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.w("startListenForUDPBroadcast","visua notify printer");
                                                AlertDialog.Builder builder =
                                                        new AlertDialog.Builder(BlockedPrintersNotifyWorker.this.mycontext);

                                                builder.setTitle("Stampante bloccata");
                                                builder.setMessage("La stampante (n. " + String.valueOf(nPrinterNotifica)+") " +  nomeNotifica + " è bloccata.")
                                                        .setCancelable(false)
                                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });

                                                AlertDialog alert = builder.create();
                                                alert.show();

                                                Log.w("startListenForUDPBroadcast","lanciata notify printer");

                                            }
                                        });
                                    }
                            }

                        } catch (Exception e) {
                            Log.i("UDP", "no longer listening for UDP broadcasts cause of error " + e.getMessage());
                            Log.w("startListenForUDPBroadcast","errore notify printer"+e.getMessage());
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }

                });
                // Reset before the thread starts, so a flag left by an earlier listener on this
                // instance does not trigger a dialog.
                printerBloccata=false;
                UDPBroadcastThread.start();
        } catch(Exception e) {
            Log.i("UDP", "error in listenAndWaitAndThrowIntent " + e.getMessage());
        }
    }


    /**
     * Opens a new adapter, reads the PrinterList for the given number and closes the adapter
     * before reading the name from it.
     */
    public String getNomeStampante(int nPrinter){
        BaccoDBAdapter dbAdapter = new BaccoDBAdapter(myactivity, DevicePreferencies.DemoMode);
        dbAdapter.openForWrite();

        PrinterList pl=dbAdapter.getPrinter(nPrinter);

        dbAdapter.close();

        return pl.getNomeStampante().toString();
    }

    public void Destroy()
    {
        // interrupt does not wake a thread blocked in DatagramSocket.receive; the socket close
        // below is what stops it.
        if (UDPBroadcastThread != null && !UDPBroadcastThread.isInterrupted())  {
            UDPBroadcastThread.interrupt();
            UDPBroadcastThread=null;
        }
        synchronized (this) {
            // Nothing in this class sets the flag back to true. A startListenForUDPBroadcast call
            // after Destroy starts a thread that exits without listening.
            shouldRestartSocketListen=false;
            if (socket != null) socket.close();
        }
    }

}
