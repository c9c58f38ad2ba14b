/*
 * Feeds H264Packetizer one access unit and parses its output as RTSP interleaved frames on channel
 * 2. The unit holds an SPS, a PPS and a large IDR slice, behind both 4-byte and 3-byte start
 * codes. Each frame's RTP header is checked for version, payload type 96, consecutive sequence
 * numbers and a 90 kHz timestamp. The SPS and PPS must go out whole, and the slice as FU-A
 * fragments whose payloads rebuild it byte for byte.
 */
package net.ixvaza.streaming.rtp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H264PacketizerTest {

    @Test
    public void sendsSmallNalUnitsWholeAndSplitsALargeOneIntoFuA() throws Exception {
        byte[] sps = {0x67, 0x42, (byte) 0x80, 0x1f, 0x11};
        byte[] pps = {0x68, (byte) 0xce, 0x06, (byte) 0xe2};
        byte[] idr = new byte[3 * H264Packetizer.MAX_PAYLOAD + 100];
        new Random(1).nextBytes(idr);
        // 0x65 means NRI 3 and type 5 (IDR); the FU-A checks below expect exactly these bits.
        idr[0] = 0x65;
        for (int i = 0; i < idr.length; i++) {
            if (idr[i] == 0) {
                idr[i] = 7; // no start code inside the NAL unit
            }
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(new byte[]{0, 0, 0, 1});
        buffer.write(sps);
        buffer.write(new byte[]{0, 0, 1});
        buffer.write(pps);
        buffer.write(new byte[]{0, 0, 0, 1});
        buffer.write(idr);
        byte[] accessUnit = buffer.toByteArray();

        H264Packetizer packetizer = new H264Packetizer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 2 is the interleaved channel that every frame must carry.
        packetizer.setDestination(out, 2);
        // 1,000,000 µs is one second, which at 90 kHz gives the 90000 expected in every timestamp.
        packetizer.packetize(accessUnit, accessUnit.length, 1000000);
        assertArrayEquals(sps, packetizer.getSps());
        assertArrayEquals(pps, packetizer.getPps());

        byte[] frames = out.toByteArray();
        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        int count = 0;
        int sequence = -1;
        for (int pos = 0; pos < frames.length; count++) {
            assertEquals('$', frames[pos]);
            assertEquals(2, frames[pos + 1]);
            // Each frame is '$', a channel byte and a 16-bit big-endian length, followed by the
            // RTP packet.
            int size = (frames[pos + 2] & 0xFF) << 8 | frames[pos + 3] & 0xFF;
            byte[] rtp = Arrays.copyOfRange(frames, pos + 4, pos + 4 + size);
            pos += 4 + size;
            // 0x80 means version 2 with no padding, extension or CSRCs, so the RTP header is 12
            // bytes long.
            assertEquals(0x80, rtp[0] & 0xFF);
            assertEquals(96, rtp[1] & 0x7F);
            int seq = (rtp[2] & 0xFF) << 8 | rtp[3] & 0xFF;
            if (sequence >= 0) {
                assertEquals((sequence + 1) & 0xFFFF, seq);
            }
            sequence = seq;
            assertEquals(90000, ((rtp[4] & 0xFF) << 24) | ((rtp[5] & 0xFF) << 16) | ((rtp[6] & 0xFF) << 8) | (rtp[7] & 0xFF));
            boolean marker = (rtp[1] & 0x80) != 0;
            byte[] payload = Arrays.copyOfRange(rtp, 12, rtp.length);
            if (count == 0) {
                assertArrayEquals(sps, payload);
            } else if (count == 1) {
                assertArrayEquals(pps, payload);
            } else {
                // FU-A: indicator keeps F and NRI with type 28; the header has S on the first, E on the last.
                assertEquals(0x60 | 28, payload[0] & 0xFF);
                boolean last = pos == frames.length;
                assertEquals((count == 2 ? 0x80 : 0) | (last ? 0x40 : 0) | 5, payload[1] & 0xFF);
                assertEquals(last, marker);
                assertTrue(payload.length <= H264Packetizer.MAX_PAYLOAD);
                if (count == 2) {
                    // Rebuilds the original NAL header from the indicator's F and NRI bits and the
                    // fragment's type: 0x60 | 5 = 0x65.
                    nal.write((payload[0] & 0xE0) | (payload[1] & 0x1F));
                }
                nal.write(payload, 2, payload.length - 2);
            }
        }
        // The output is the SPS and PPS packets plus four fragments. Each fragment carries at most
        // MAX_PAYLOAD - 2 slice bytes, and the 3 * MAX_PAYLOAD + 99 bytes after the header byte
        // need more than three.
        assertEquals(2 + 4, count);
        assertArrayEquals(idr, nal.toByteArray());
    }
}
