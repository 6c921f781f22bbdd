/*
 * Feeds hand-built frames straight into lxProtoPro's TCP and UDP receive callbacks, reaching its
 * private static sockets by reflection. The TCP test splits a frame across two reads and checks
 * the decoded electricity value after each. The UDP test checks that a packet with one altered
 * byte is dropped while the intact packet reaches the callback.
 */
package com.calvadex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.TcpSocket;
import unnamed.UdpSocket;

/** The framing rules of the device link, fed through lxProtoPro's socket callbacks. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    private final lxProtoPro pro = lxProtoPro.getInstance();

    /**
     * Reads a private static field of lxProtoPro by name, since the receive callbacks take the
     * socket as their first argument.
     */
    private static Object socket(String name) throws Exception {
        Field f = lxProtoPro.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Builds a device-state message and puts a four-byte header in front of it: the low byte of
     * the length goes in byte 0, and bytes 1 to 3 stay zero.
     */
    private static byte[] frame(int electricity) {
        byte[] m = LxProto.CmdInFo.newBuilder().setType(LxProto.CmdType.eDevSteCmd)
                .setDevState(LxProto.DevState.newBuilder().setElectricity(electricity)).build().toByteArray();
        byte[] f = new byte[m.length + 4];
        f[0] = (byte) m.length;
        System.arraycopy(m, 0, f, 4, m.length);
        return f;
    }

    @Test
    public void frameSplitAcrossReadsIsDecodedWhole() throws Exception {
        TcpSocket tcp = (TcpSocket) socket("tcpSock");
        byte[] a = frame(50), b = frame(60);
        byte[] first = new byte[a.length + 2];
        System.arraycopy(a, 0, first, 0, a.length);
        System.arraycopy(b, 0, first, a.length, 2);
        // The first read holds frame a plus two bytes of frame b; only a is decoded, and those two
        // bytes must be kept until the rest arrives.
        pro.onlgTcpSocketRecvCbk(tcp, first, first.length);
        assertEquals(50, pro.devState.getElectricity());
        byte[] rest = new byte[b.length - 2];
        System.arraycopy(b, 2, rest, 0, rest.length);
        pro.onlgTcpSocketRecvCbk(tcp, rest, rest.length);
        assertEquals(60, pro.devState.getElectricity());
    }

    @Test
    public void udpPacketNeedsItsCheckByte() throws Exception {
        UdpSocket udp = (UdpSocket) socket("udpSock");
        List<Integer> got = new CopyOnWriteArrayList<>();
        // lxProtoPro is a single instance shared across tests, so its callback is swapped for a
        // recorder here and put back in finally.
        lxProtoPro.Callback saved = pro.mCallback;
        pro.mCallback = (lxProtoPro.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{lxProtoPro.Callback.class}, (p, m, a) -> {
                    if (m.getName().equals("onlxProtoProUdpCmdCbk")) got.add((Integer) a[2]);
                    return null;
                });
        try {
            // FLYINFO, seq 0x21, 8-byte payload, check byte 0x26 at [10]
            byte[] pkg = {0x5b, 0x52, 0x74, 0x3e, 0x14, 0, 0, 0x21, (byte) 0xd0, 0, 0x26, 0,
                    (byte) 0xa5, 0x08, 0x01, 0x04, 0x11, 0x22, 0x33, 0x5a};
            byte[] bad = pkg.clone();
            // Flipping one bit in byte 15 makes the packet fail its check, so no command reaches
            // the callback.
            bad[15] ^= 0x10;
            pro.onlxUdpSocketCbk(udp, bad, bad.length);
            assertEquals(0, got.size());
            pro.onlxUdpSocketCbk(udp, pkg, pkg.length);
            assertEquals(1, got.size());
            assertEquals(8, (int) got.get(0));
        } finally {
            pro.mCallback = saved;
        }
    }
}
