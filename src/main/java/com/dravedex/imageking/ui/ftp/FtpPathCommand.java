/*
 * Sends the stored path back to the FTP client, quoted by FtpCommandBase.quotePath, through the
 * inherited sendResponse with the flag false.
 */
package com.dravedex.imageking.ui.ftp;

public class FtpPathCommand extends FtpResponseCommand implements Runnable {

    public String path;

    public FtpPathCommand(FtpSession session, String path) {
        super(session, FtpPathCommand.class.toString());
        this.path = path;
    }

    public void run() {
        String quotedPath = FtpCommandBase.quotePath(path);
        sendResponse(quotedPath, false);
    }
}
