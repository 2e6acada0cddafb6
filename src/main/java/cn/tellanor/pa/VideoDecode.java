/*
 * Feeds H.264 frames into a MediaCodec that renders straight to a Surface. The decoder is built
 * lazily from the first frame that carries both an SPS and a PPS, and frames before that are
 * dropped. Decode runs on the caller's thread and queues input. A separate render thread drains
 * output buffers to the Surface until Stop sets the volatile flag. Stop then joins that thread
 * before stopping and releasing the codec.
 */
package cn.tellanor.pa;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoDecode
{
	// Surface
	private Surface _Surface = null;
	// 原始视频分辨率宽
	private int _SrcW = 0;
	// 原始视频分辨率高
	private int _SrcH = 0;

	/**
	 * Null until a frame with SPS and PPS arrives; read by the render thread, and set back to null
	 * by Stop or by a setup that fails.
	 */
	MediaCodec _MediaCodec = null;
	/**
	 * Filled only at API 20 and below, where input buffers come from this array instead of
	 * getInputBuffer.
	 */
	private ByteBuffer[] _InputBuffers = null;
	/**
	 * Used only by the render thread, as the out-parameter of dequeueOutputBuffer.
	 */
	MediaCodec.BufferInfo _BufferInfo = new MediaCodec.BufferInfo();
	// 线程
	private Thread _Thread = null;
	// 是否结束退出线程
	volatile boolean _stop = false;

	/**
	 * The width and height are used only to build the MediaFormat when the decoder is created.
	 */
	public VideoDecode(Surface surface, int w, int h)
	{
		_Surface = surface;
		_SrcW = w;
		_SrcH = h;
	}
	
	public final void Decode(byte frame[])
	{
		try
		{
			if (_MediaCodec == null)
			{
				byte sps[] = Util.H264.getSPS(frame);
				byte pps[] = Util.H264.getPPS(frame);
				if (sps != null && pps != null)
				{
					_MediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
					if (_MediaCodec != null)
					{
						MyLog.i("SPS:" + Util.ByteToHex(sps, sps.length, " "));
						MyLog.i("PPS:" + Util.ByteToHex(pps, pps.length, " "));
						MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, _SrcW, _SrcH);
						// When a decoder with this exact name is installed, the maximum input size
						// is raised to 1920*1080 bytes so one input buffer can hold a larger
						// frame.
						if (Util.IsMediaCodecName("omx.allwinner.video.decoder.avc"))
						{
							final int MAX_INPUT_SIZE = 1920 * 1080;
							MyLog.i("Modity MediaFormat.KEY_MAX_INPUT_SIZE");
							format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE);
						}
						
						// The SPS and PPS go to the codec as codec-specific data; each still
						// begins with its 4-byte start code.
						format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
						format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
						format.setInteger("fast-output-mode", 1);
					    // The decoder is configured with the output Surface, no crypto and flag 0,
					    // then started; buffers can only be dequeued after start.
					    _MediaCodec.configure(format, _Surface, null, 0);
					    _MediaCodec.start();
					    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
					    {
					    	_InputBuffers  = _MediaCodec.getInputBuffers();
					    }
					    else
					    {
					    	MyLog.i("User 21 Version");
					    }
					    _Thread = new Thread()
					    {
					    	@Override
							public void run()
							{
					    		// A 100 ms wait on each output dequeue bounds how long the loop
					    		// takes to notice _stop.
					    		final int TIMEOUT_US = 100000;
					    		MyLog.i("MediaCodec Render Thread Started");
					    		try
								{
						    		while (_stop == false)
						    		{
						    			if (_MediaCodec != null)
						    			{
						    				// _MediaCodec is not volatile, so this thread may
						    				// see its update late.
						    				int index = _MediaCodec.dequeueOutputBuffer(_BufferInfo, TIMEOUT_US);
						    				// Releasing with render true sends the frame to the
						    				// Surface; buffers that are never released would leave
						    				// the codec with no output buffers.
						    				if (index >= 0)
						    				{
						    				    // 渲染到 Surface
						    				    _MediaCodec.releaseOutputBuffer(index, true);
						    				}
						    				else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
						    				{
						    					MyLog.i("INFO_OUTPUT_BUFFERS_CHANGED");
						    				}
						    				else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
						    				{
						    					MediaFormat outputFormat = _MediaCodec.getOutputFormat();
						    					MyLog.i("New Format " + outputFormat);
						    				}
						    				else if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
						    				{
						    					// 超时, 继续等待
						    				}
						    				else
						    				{
						    					MyLog.i("Unknown Output Index: " + index);
						    				}
						    			}
						    			else
						    			{
						    				MyLog.i("MediaCodec == null Thread exited");
						    				return;
						    			}
						    		}
								}
								catch (Exception e)
								{
									MyLog.e("MediaCodec.RenderThread error[" + e.getClass().getName() + ", " + e.getLocalizedMessage() + "]");
									e.printStackTrace();
								}
					    		MyLog.i("MediaCodec Render Thread Exited");
							}
					    };
					    _Thread.setName("Render Thread");
					    _Thread.start();
					    MyLog.i("Create MediaCodec As Receive SPS PPS");
					}
				}
				else
				{
					MyLog.i("MediaCodec == null");
				}
			}
			if (_MediaCodec != null)
			{
				// Waits up to 50 ms for a free input buffer; on timeout the frame is dropped
				// instead of blocking the caller.
				int i = _MediaCodec.dequeueInputBuffer(50 * 1000);
				if (i >= 0)
				{
					ByteBuffer buffer;
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
					{
						buffer = _InputBuffers[i];
					}
					else
					{
						buffer = _MediaCodec.getInputBuffer(i);
					}
					// clear resets position and limit so the frame is written from offset 0; a
					// frame larger than the buffer makes put throw, which the outer catch logs.
					buffer.clear();
					buffer.put(frame);
					// Every frame is queued with presentation time 0 and no flags.
					_MediaCodec.queueInputBuffer(i, 0, frame.length, 0, 0);
				}
				else
				{
					MyLog.w("there is no valid input buffer, drop this video frame");
				}
			}
		}
		catch (Exception e)
		{
			MyLog.e("MediaCodec.Decode error[" + e.getClass().getName() + ", " + e.getLocalizedMessage() + "]");
			e.printStackTrace();
			// A decoder that failed before its render thread started is dropped, so the next frame
			// with SPS and PPS builds a new one.
			if (_Thread == null && _MediaCodec != null)
			{
				_MediaCodec.release();
				_MediaCodec = null;
			}
		}
	}
	
	public final void Stop()
	{
		// The flag is set first so the render loop exits within one dequeue timeout and join can
		// return before the codec is stopped.
		_stop = true;
		if (_Thread != null)
		{
			if (_Thread.isAlive())
			{
				try
				{
					MyLog.i("Begin Waiting Render Thread Finish");
					_Thread.join();
					MyLog.i("Render Thread Finished");
				}
				catch (InterruptedException e)
				{
					MyLog.e("Render Thread InterruptedException[" + e.getLocalizedMessage() + "]");
					e.printStackTrace();
				}
			}
		}
		// Cleared even when join was interrupted.
		_Thread = null;
		if (_MediaCodec != null)
		{
			// stop and release have separate try blocks, so a failing stop still lets release run
			// before the field is cleared.
			try
			{
				MyLog.i("MediaCodec.stop");
				_MediaCodec.stop();
			}
			catch (Exception e)
			{
				MyLog.e("MediaCodec.stop error[" + e.getClass().getName() + ", " + e.getLocalizedMessage() + "]");
				e.printStackTrace();
			}
			try
			{
				MyLog.i("MediaCodec.release");
				_MediaCodec.release();
			}
			catch (Exception e)
			{
				MyLog.e("MediaCodec.release error[" + e.getClass().getName() + ", " + e.getLocalizedMessage() + "]");
				e.printStackTrace();
			}
			_MediaCodec = null;
		}
	}
}
