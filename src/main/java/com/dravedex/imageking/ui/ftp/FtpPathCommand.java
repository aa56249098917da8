package com.dravedex.imageking.ui.ftp;

public class FtpPathCommand extends FtpResponseCommand implements Runnable {

    public String path;

    public FtpPathCommand(FtpSession controlConnection, String path) {
        super(controlConnection, FtpPathCommand.class.toString());
        this.path = path;
    }

    public void run() {
        String quotedPath = FtpCommandBase.quotePath(path);
        sendResponse(quotedPath, false);
    }
}
