/*
 * Helpers that write bytes as hex, probe the installed MediaCodec components by name or MIME type,
 * and pull H.264 parameter-set NAL units out of a byte stream that uses four-byte start codes. The
 * codec lookups return false or an empty string at API level 16 and below, so callers must treat
 * "" as meaning no decoder.
 */
package cn.tellanor.pa;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.Locale;

public final class Util
{
	public final static String ByteToHex(byte b[], int n, String strSplit)
	{
		char[] HexCode =  {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		// Each byte below n is written as its high nibble and then its low nibble, so 0xA5 gives
		// "A5"; masking with 0x0f keeps the sign of a negative byte from indexing outside the
		// table.
		StringBuffer hexstring = new StringBuffer(b.length * 2);
		for (int i = 0; i < n; i++)
		{
			hexstring.append(HexCode[(b[i] >> 4) & 0x0f]);
			hexstring.append(HexCode[b[i] & 0x0f]);
			if (i < b.length - 1)
			{
				hexstring.append(strSplit);
			}
		}
		return hexstring.toString();
	}
	
	@SuppressLint("NewApi")
	public static boolean IsMediaCodecName(String name)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			int i = MediaCodecList.getCodecCount();
			for (int n = 0; n < i; n++)
			{
				MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(n);
				String cn = mci.getName().toLowerCase(Locale.getDefault());
				// Encoders and decoders are both scanned, and both names are lowered in the
				// default locale, so the match ignores case.
				if (cn.equals(name.toLowerCase(Locale.getDefault())))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	public static String H264Name()
	{
		return DecoderName("video/avc");
	}
	
	public static String H265Name()
	{
		return DecoderName("video/hevc");
	}

	// 优先返回非 Google 软解码器, 否则返回 Google 解码器
	public static String DecoderName(String mime)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			String googleName = null;
			int i = MediaCodecList.getCodecCount();
			for (int n = 0; n < i; n++)
			{
				MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(n);
				if (!mci.isEncoder())
				{
					String cn = mci.getName().toLowerCase(Locale.getDefault());
					String[] types = mci.getSupportedTypes();
					for (String type : types)
					{
						// The first decoder listing this MIME whose name lacks "omx.google" is
						// returned at once; otherwise the last matching name that has it is kept
						// as the fallback. Only the codec's type is lowered, so mime must be
						// passed in lower case. Returned names are lower case.
						if (type.toLowerCase(Locale.getDefault()).equals(mime))
						{
							if (!cn.contains("omx.google"))
							{
								return cn;
							}
							else
							{
								googleName = cn;
							}
						}
					}
				}
			}
			if (googleName != null)
			{
				return googleName;
			}
		}
		return "";
	}
	
	
	public final static class H264
	{
		/**
		 * NAL type 7 is the SPS and 8 is the PPS; each returns null when the frame holds no unit
		 * of that type.
		 */
		public final static byte[] getSPS(byte H264_Frame[])
		{
			return (getNAL_Frame(H264_Frame, 7));
		}
		
		public final static byte[] getPPS(byte H264_Frame[])
		{
			return (getNAL_Frame(H264_Frame, 8));
		}
		
		public final static byte[] getNAL_Frame(byte H264_Frame[], int nal_t)
		{
			byte nal[] = null;
			// Only 00 00 00 01 start codes are matched, and each new search begins four bytes past
			// the previous start code.
			for (int i = getStartCodeIndex(0, H264_Frame); i != -1; i = getStartCodeIndex(i + 4, H264_Frame))
			{
				// Low 5 bits of the byte after the start code are the NAL type; the search only
				// ensures i + 3 is below the length, so a frame ending on a start code throws.
				if ((H264_Frame[i + 4] & 0x1F) == nal_t)
				{
					int nextIndex = getStartCodeIndex(i + 4, H264_Frame);
					// The copy keeps the 4-byte start code and runs to the next start code or to
					// the end of the array; start codes at 0 and 12 give a 12-byte unit.
					int len = (nextIndex == -1 ? H264_Frame.length : nextIndex) - i;
					nal = new byte[len];
					System.arraycopy(H264_Frame, i, nal, 0, len);
					return nal;
				}
			}
			return nal;
		}
		
		public final static int getStartCodeIndex(int index, byte H264_Frame[])
		{
			// The bound i + 3 < length keeps all four reads inside the array; -1 means no start
			// code begins at or after index.
			for (int i = index; i + 3 < H264_Frame.length; i++)
			{
				if (H264_Frame[i + 0] == 0x0 && 
						H264_Frame[i + 1] == 0x0 &&
						H264_Frame[i + 2] == 0x0 &&
						H264_Frame[i + 3] == 0x1)
				{
					return i;
				}
			}
			return -1;
		}
	}
}
