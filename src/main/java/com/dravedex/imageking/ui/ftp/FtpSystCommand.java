/*
 * Answers the FTP SYST command by writing one fixed 215 reply to the session, which tells the
 * client to expect a UNIX-style system.
 */
package com.dravedex.imageking.ui.ftp;

import android.util.Log;

public class FtpSystCommand extends FtpCommandBase implements Runnable {

    private static final String TAG = FtpSystCommand.class.getSimpleName();

    // response
    public static final String systReply = "215 UNIX Type: L8\r\n";

    public FtpSystCommand(FtpSession session, String input) {
        super(session);
    }

    @Override
    public void run() {
        Log.d(TAG, "SYST executing");
        session.writeString(systReply);
        Log.d(TAG, "SYST finished");
    }
}
