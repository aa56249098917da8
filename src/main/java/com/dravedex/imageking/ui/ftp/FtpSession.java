/*
 * Wraps an Apache FTP session so commands can send a ready-made reply line.
 */
package com.dravedex.imageking.ui.ftp;

import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.impl.FtpIoSession;

/**
 * 一个FTP控制连接: 命令通过它把应答写回客户端
 */
public class FtpSession {

    private final FtpIoSession ioSession;

    public FtpSession(FtpIoSession ioSession) {
        this.ioSession = ioSession;
    }

    /**
     * 原样写出一行应答(以三位应答码开头, 以\r\n结尾)
     */
    public void writeString(final String reply) {
        // The first three characters must be the numeric code: "257 \"/\"\r\n" gives code 257 and
        // message "\"/\"", while a shorter or non-numeric start throws. toString returns the line
        // unchanged.
        ioSession.write(new DefaultFtpReply(Integer.parseInt(reply.substring(0, 3)), reply.substring(3).trim()) {
            @Override
            public String toString() {
                return reply;
            }
        });
    }
}
