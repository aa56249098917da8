/*
 * Lets path-answering commands write one reply line: sendResponse logs it under the command's tag,
 * then sends it with code 550 when failed, else 257.
 */
package com.dravedex.imageking.ui.ftp;

import android.util.Log;

/**
 * 以路径应答的命令: 成功时回257, 失败时回550
 */
public abstract class FtpResponseCommand extends FtpCommandBase {

    private final String tag;

    public FtpResponseCommand(FtpSession session, String tag) {
        super(session);
        this.tag = tag;
    }

    protected void sendResponse(String response, boolean failed) {
        Log.d(tag, response);
        // Example: a successful "/DCIM" in quotes goes out as 257 "/DCIM" followed by CRLF.
        session.writeString((failed ? "550 " : "257 ") + response + "\r\n");
    }
}
