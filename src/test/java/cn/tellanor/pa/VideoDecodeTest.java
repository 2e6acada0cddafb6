/*
 * Robolectric tests for the H.264 helpers in Util and for VideoDecode. Fake codecs are registered
 * with ShadowMediaCodecList, and a ShadowMediaCodec decoder records each queued input's size and
 * the format and surface passed when it is configured. From those records the tests check which
 * codec name is picked, what is fed to the decoder, and that Stop ends the render thread and drops
 * the codec.
 */
package cn.tellanor.pa;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.nio.ByteBuffer;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class VideoDecodeTest
{
	static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x1e};
	static final byte[] PPS = {0, 0, 0, 1, 0x68, 0x3c};
	static final byte[] IDR = {0, 0, 0, 1, 0x65, 0x10};
	static final byte[] P = {0, 0, 0, 1, 0x41, 0x1a};
	/**
	 * 7 + 6 + 6 = 19 bytes, so the backing array holds SPS, PPS and IDR back to back with no spare
	 * bytes.
	 */
	static final byte[] KEY_FRAME = ByteBuffer.allocate(19).put(SPS).put(PPS).put(IDR).array();

	/**
	 * Registers one codec with the given name, mime type and direction and no color formats, so
	 * the Util lookups have candidates to choose from.
	 */
	static void addCodec(String name, String mime, boolean encoder)
	{
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, mime);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
						.setIsEncoder(encoder).setColorFormats(new int[0]).build()).build());
	}

	@Test
	public void helpersPreferVendorDecodersAndCutNalUnits()
	{
		addCodec("OMX.google.h264.decoder", "video/avc", false);
		addCodec("OMX.Vendor.AVC.Encoder", "video/avc", true);
		addCodec("OMX.Vendor.AVC.Decoder", "video/avc", false);
		addCodec("OMX.google.hevc.decoder", "video/hevc", false);
		// The vendor AVC decoder wins over the google one and over the vendor encoder, and its
		// name comes back lowercased.
		assertEquals("omx.vendor.avc.decoder", Util.H264Name());
		assertEquals("omx.google.hevc.decoder", Util.H265Name());
		// A mime type with no registered decoder yields an empty string rather than null.
		assertEquals("", Util.DecoderName("video/vp9"));
		// Bytes 0x0a and 0xf3 become uppercase two-digit hex joined by the given separator.
		assertEquals("0A F3", Util.ByteToHex(new byte[] {0x0a, (byte) 0xf3}, 2, " "));
		// Cutting with 5 from the 19-byte key frame returns exactly the six IDR bytes, start code
		// included.
		assertArrayEquals(IDR, Util.H264.getNAL_Frame(KEY_FRAME, 5));
	}

	@Test
	public void keyFrameStartsDecoderOnSurfaceLaterFramesQueueStopReleases()
	{
		addCodec("OMX.allwinner.video.decoder.avc", "video/avc", false);
		List<Integer> queued = new Vector<>();
		Object[] configured = new Object[2];
		// Both buffers are 4096 bytes; process sees each queued input and onConfigured sees the
		// configure arguments.
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
				new ShadowMediaCodec.CodecConfig.Codec()
				{
					public void process(ByteBuffer in, ByteBuffer out)
					{
						queued.add(in.remaining());
					}

					public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags)
					{
						configured[0] = format;
						configured[1] = surface;
					}
				}));
		Surface surface = new Surface(new SurfaceTexture(1));
		VideoDecode decode = new VideoDecode(surface, 1280, 720);
		// Only the key frame starts the decoder, and the final P frame is then queued to it.
		decode.Decode(P);
		decode.Decode(KEY_FRAME);
		decode.Decode(P);
		MediaFormat format = (MediaFormat) configured[0];
		assertSame(surface, configured[1]);
		assertEquals(ByteBuffer.wrap(SPS), format.getByteBuffer("csd-0"));
		assertEquals(ByteBuffer.wrap(PPS), format.getByteBuffer("csd-1"));
		// The expected max input size is 1920 * 1080 even though 1280 x 720 was passed to the
		// constructor.
		assertEquals(1920 * 1080, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
		// a frame before SPS and PPS is dropped
		assertEquals(Arrays.asList(KEY_FRAME.length, P.length), queued);

		// The render thread is found by name; get throws if the key frame did not start it.
		Thread render = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("Render Thread")).findFirst().get();
		decode.Stop();
		// Stop must have ended the render thread and cleared _MediaCodec by the time it returns.
		assertFalse(render.isAlive());
		assertNull(decode._MediaCodec);
	}
}
