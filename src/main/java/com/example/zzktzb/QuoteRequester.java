/*
 * Runs one TCP session to a quote server on its own thread. It connects, then loops reading
 * framed, compressed messages and passing each decoded payload to an Android Handler, and writes
 * queued outbound packets in the same loop. Callers on other threads only enqueue packets through
 * the send methods, which pack them with JniStruct; run() alone reads and writes the socket. The
 * handler learns the session state through negative message ids: -100 after connecting, -5 each
 * second from HeartbeatTask, -2 when a connected session ends, and -1 when the connection fails.
 * shutdown() stops the loop by clearing running.
 */
package com.example.zzktzb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHStockType;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class QuoteRequester extends Thread {
    public Handler handler = null;
    public String host = "192.168.1.220";
    public int port = 5656;
    public Timer timer = null;
    /**
     * Holds the frame header while it arrives in pieces across loop passes; run() fills only the
     * first 13 bytes.
     */
    public final byte[] header = new byte[14];
    public boolean running = true;
    /**
     * The "host:port" text built in the constructor, passed as the first argument to every
     * JniStruct pack and uncompress call.
     */
    public String address = "";
    public  boolean connected = false;
    public Socket socket = null;
    public BufferedInputStream input = null;
    public BufferedOutputStream output = null;
    /**
     * Unbounded, so offer() from any thread does not block; run() removes and writes at most one
     * packet per loop pass.
     */
    public final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue<byte[]>();

    public QuoteRequester(String inHost, int inPort, Handler inHandler) {
        host = inHost;
        port = inPort;
        handler = inHandler;
        address = host + ":" + port;
    }

    public final void requestHistory(final String contractCode, final QHStockType stockType, final int startTime, final int count) {
        final byte[] param = JniStruct.GetQHStockHistory(0, contractCode, "  ", stockType.getI(), startTime, count);

        send(263, param);
    }

    public final void login(final int type, final String company, final String hq_account, final int hq_port, final String country, final int version) {
        byte[] loginBytes;
        if (version == 1)
            loginBytes = JniStruct.LoginByteV2(company, hq_account, hq_port, country);
        else
            loginBytes = JniStruct.LoginByte(company, hq_account, hq_port, country);
        send(type, loginBytes);
    }

    /**
     * Posts msgid and the bytes (under the key "recv") to the handler's thread, with this
     * requester as msg.obj so that receivers can tell connections apart. Nothing is posted when
     * there is no handler.
     */
    public final void dispatch(int msgid, byte[] bytes) {
        if (handler != null) {
            Message msg = new Message();
            msg.obj = this;
            Bundle bundle = new Bundle();
            bundle.putByteArray("recv", bytes);
            msg.setData(bundle);
            msg.what = msgid;
            handler.sendMessage(msg);
        }
    }

    /**
     * Packs a one-byte payload rather than an empty one; a null result from PackByte is dropped
     * and nothing is queued.
     */
    public final void sendEmpty(int msgtype) {
        final byte[] dst = JniStruct.PackByte(address, msgtype, new byte[1]);
        if (dst != null) {
            sendQueue.offer(dst);
        }
    }

    public final void send(int msgtype, final byte[] data) {
        final byte[] dst = JniStruct.PackByte(address, msgtype, data);
        if (dst != null) {
            sendQueue.offer(dst);
        }
    }

    public final void sendType(MessageType mt) {
        sendEmpty(mt.getI());
    }

    public final void sendTypeBytes(MessageType mt, final byte[] data) {
        send(mt.getI(), data);
    }

    public final void sendTypeString(MessageType mt, final String str) {
        sendString(mt.getI(), str);
    }

    public final void sendString(int msgtype, final String str) {
        final byte[] strBytes = JniStruct.StringToUtf8(str);
        final byte[] dst = JniStruct.PackByte(address, msgtype, strBytes);
        if (dst != null) {
            sendQueue.offer(dst);
        }
    }

    /**
     * Grows the buffer to at least needed, doubling where it can but never past limit. For
     * example, length 0 and needed 100 give 100, then needed 250 gives max(250, min(limit, 200)) =
     * 250. Since callers never ask for more than limit, the finished body buffer is exactly limit
     * bytes long.
     */
    private static byte[] growBuffer(final byte[] buf, final int needed, final int limit) {
        if (needed <= buf.length) {
            return buf;
        }
        final int cap = (int) Math.max((long) needed, Math.min((long) limit, buf.length * 2L));
        return Arrays.copyOf(buf, cap);
    }

    /**
     * The interrupt only wakes a sleep; the loop ends because it checks running on its next pass.
     */
    public final void shutdown() {
        running = false;
        interrupt();
    }

    @Override
    public final void run() {
        final byte[] header = this.header;
        try {
            final InetSocketAddress remoteIP = new InetSocketAddress(host, port);
            socket = new Socket();
            socket.setKeepAlive(true);
            // Connecting waits at most 2000 ms, and a failure in any step leaves connected false
            // and posts -1 below.
            socket.connect(remoteIP, 2000);
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
            connected = true;
        } catch (ConnectException e) {
            System.out.println("#无法连接服务器，请检查端口是否填写正确！");
            connected = false;
        } catch (UnknownHostException e) {
            System.out.println("#无法连接服务器，请检查地址是否填写正确！");
            connected = false;
        } catch (IOException e) {
            e.printStackTrace();
            connected = false;
        }
        if (!connected && socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        if (connected) {
            dispatch(-100, null);
            timer = new Timer();
            final TimerTask task = new HeartbeatTask(this);
            // The heartbeat first fires after 1 s and then every 1 s, until the cleanup cancels
            // the timer.
            timer.schedule(task, 1000, 1000);
            // 线程处理
            try {
                // 拼接数据
                byte[] data = null;
                byte[] new_data;
                // Counts the header bytes read so far, and once the header is complete it counts
                // the body bytes; it is reset to 0 between the two phases.
                int nPrevSize = 0;
                byte endMark = -1;
                int totalLen = 0;
                int available = 0;
                long nPrevRecvTime = System.currentTimeMillis();
                mainLoop:
                while (running) {
                    // available() does not block, so the loop can also time out and drain the send
                    // queue while no data is arriving.
                    int len = input.available();
                    if (len == 0) {
                        final long curTime = System.currentTimeMillis();
                        // 超过15秒未收到数据则断开
                        if (curTime - nPrevRecvTime > 15000) {
                            break;
                        }
                    }
                    else
                    {
                        nPrevRecvTime = System.currentTimeMillis();

                        // Reads only what is still missing from the 13-byte header; if 5 bytes
                        // came earlier, up to 8 more go in starting at index 5.
                        int ret = input.read(header, nPrevSize, 13 - nPrevSize);
                        if (ret <= 0)
                        {
                            if (ret == 0) {
                                continue;
                            }

                            // A negative result means the stream has ended, which ends the
                            // session.
                            break;
                        }
                        nPrevSize += ret;

                        if (nPrevSize < 13) {
                            continue;
                        }

                        // Header layout in little-endian order: 1 start byte, then total body
                        // length, message type and uncompressed length as 4-byte ints.
                        final ByteBuffer wrap = ByteBuffer.wrap(header);
                        wrap.order(ByteOrder.LITTLE_ENDIAN);
                        final byte startMark = wrap.get();
                        totalLen = wrap.getInt();
                        int msgType = wrap.getInt();
                        int srcLen = wrap.getInt();

                        if (totalLen < 0)
                        {
                            break;
                        }
                        new_data = new byte[0];
                        nPrevSize = 0;
                        boolean bTimeout = false;
                        // Reads exactly totalLen body bytes, sleeping 10 ms while none are
                        // pending; a zero length goes straight to the end byte.
                        do
                        {
                            if (nPrevSize < totalLen && running)
                            {
                                available = input.available();
                                if (available > 0)
                                {
                                    nPrevRecvTime = System.currentTimeMillis();
                                    // Never reads past this frame's body, so the end byte and the
                                    // next frame stay in the stream.
                                    len = Math.min(totalLen - nPrevSize, available);
                                    new_data = growBuffer(new_data, nPrevSize + len, totalLen);
                                    len = input.read(new_data, nPrevSize, len);
                                    if (len > 0) {
                                        nPrevSize += len;
                                    }
                                    continue;
                                }
                                else if (System.currentTimeMillis() - nPrevRecvTime > 10000)
                                {
                                    bTimeout = true;
                                }
                                else {
                                    try {
                                        Thread.sleep(10L);
                                        continue;
                                    } catch (InterruptedException ex3) {
                                        ex3.printStackTrace();
                                        continue;
                                    }
                                }
                            }
                            if (bTimeout) {
                                break mainLoop;
                            }
                            // Every frame must end with '>' right after its body; any other byte
                            // ends the session, because the stream can no longer be split into
                            // frames.
                            endMark = (byte) input.read();
                            if (endMark != '>') {
                                break mainLoop;
                            }

                            // A start byte other than '<' also reaches the break below and ends
                            // the session.
                            if (startMark == '<' && endMark == '>' && nPrevSize == totalLen) {
                                // The quote and trade requesters decode one frame at a time; a
                                // frame waits for the other rather than being dropped.
                                AppState.dataLock.lock();
                                try {
                                    // srcLen from the header is passed to uncompressByte along
                                    // with the body. A null result ends the session, while an
                                    // exception only skips this frame; the finally releases the
                                    // lock on both paths.
                                    data = JniStruct.uncompressByte(address, new_data, srcLen);
                                    if (data == null) {
                                        break mainLoop;
                                    }
                                    dispatch(msgType, data);
                                } catch (Exception ex6) {
                                    ex6.printStackTrace();
                                } finally {
                                    AppState.dataLock.unlock();
                                }
                                // Resets the counter so that the next pass starts a fresh header
                                // at index 0.
                                nPrevSize = 0;
                                continue mainLoop;
                            }
                            break mainLoop;
                        }
                        while (true);
                    }

                    // This is reached only on passes that began with no inbound bytes pending, so
                    // steady inbound traffic delays outgoing packets.
                    if (!sendQueue.isEmpty())
                    {
                        byte[] buff = (byte[]) sendQueue.poll();
                        if (buff != null) {
                            try {
                                output.write(buff);
                                output.flush();
                            } catch (IOException e5) {
                                // A failed write stops the loop through running instead of
                                // throwing out of it.
                                shutdown();
                            }
                        }
                    }
                    else {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e6) {
                            e6.printStackTrace();
                        }
                    }
                }
            } catch (IOException e7) {
                e7.printStackTrace();
            }

            if (timer != null) {
                timer.cancel();
            }
            // -2 is posted only for sessions that did connect; a failed connect posts -1 instead.
            dispatch(-2, null);
            if (timer != null) {
                timer.cancel();
            }
            if (socket != null) {
                // Clearing running also stops the loop from taking more packets from the queue,
                // and the streams and socket are then closed and cleared.
                running = false;
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    input.close();
                    output.close();
                } catch (Exception e9) {
                }
                try {
                    socket.close();
                } catch (Exception e9) {
                }
                socket = null;
                input = null;
                output = null;
            }
            System.gc();
        } else {
            dispatch(-1, null);
        }
    }
}
