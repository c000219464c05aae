/*
 * Drives an RFID reader over the headset jack: commands go out as tones through AudioPlayer,
 * replies come back through DecoderControl and ReceiveHandler into rxBuffer, and each operation
 * polls rxLength in 10 ms ticks until a matching frame appears or its tries run out. Outgoing
 * frames are code, length, code plus length, then the bytes that length counts, the last being
 * their byte sum; replies are 0x01, length, the command's code, payload, then a checksum. The tag
 * operations return -2 until DetectThread sets ready. The polling must run on a thread other than
 * the one that called open, because the received bytes are delivered on that thread's looper.
 */
package rfid.ivrjack;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.talnolix.AudioUnit.AudioPlayer;
import com.talnolix.AudioUnit.DecoderControl;

public class IvrJackService {
	
	private Context context			= null;
	IvrJackAdapter adapter	= null;

	/**
	 * True from just before detectCard runs until UiHandler handles its result; UnplugWaitThread
	 * waits for it to drop.
	 */
	boolean detecting 	= false;
	/**
	 * Set only by a successful detection and cleared on unplug; every tag operation returns -2
	 * while it is false.
	 */
	boolean ready		= false;
	/**
	 * Set on unplug to end wait and retry loops early; each operation clears it on entry, and
	 * UiHandler clears it after reporting the unplug.
	 */
	boolean cancelled	= false;
	
	// receive handler
	private ReceiveHandler recvHandler = null;
	
	// receive buffer
	int rxLength			= 0;
	/**
	 * ReceiveHandler writes here starting at index rxLength; operations set rxLength to 0 before
	 * each wait to discard older bytes.
	 */
	byte[] rxBuffer			= new byte[256];
	
	// plug receiver
	private PlugReceiver plugReceiver = null;
	
	/**
	 * Four-byte id from the last successful detectCard, passed to the adapter by UiHandler as a
	 * decimal string.
	 */
	int cardId = 0;
	
	// ui handler
	UiHandler uiHandler	= null;

	/**
	 * Must run on a thread with a Looper, since both handlers bind to it. audioManager and
	 * uiHandler are set before the receiver is registered because a plug event starts
	 * DetectThread, which uses both; the headset plug broadcast is sticky, so that event can
	 * arrive at once.
	 */
	public void open(Context context, IvrJackAdapter adapter) 
	{
		this.context = context;
		this.adapter = adapter;
		
		pauseMusic();
		
		AudioPlayer.startPlayback();
		
		recvHandler = new ReceiveHandler(this, this);
		uiHandler	= new UiHandler(this);
		
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// register plug receiver
		registerPlugReceiver();

		return;
	}

	/**
	 * Safe to call after open, and again after that: plugReceiver is cleared once unregistered.
	 */
	public void close() 
	{
		AudioPlayer.stopPlayback();
		disableAudioUnit();

		// unregister plug receiver
		if (plugReceiver != null && context != null)
			context.unregisterReceiver(plugReceiver);
		plugReceiver = null;
	}
	
	/**
	 * Used by DetectThread to raise the music stream volume before detection.
	 */
	AudioManager audioManager;
	
	/**
	 * Result of the last detection; UiHandler reads it to choose the recognized or unrecognized
	 * status.
	 */
	boolean tagPresent;
	
	private void registerPlugReceiver()
	{
		plugReceiver = new PlugReceiver();
		plugReceiver.setCallback(new PlugListener(this));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(plugReceiver, intentFilter);
	}
	
	/**
	 * Adds, with byte wraparound, data[1] through data[2 + data[1]] (the length byte, the code
	 * byte and the payload) and compares the sum with the byte after them. For a detection reply
	 * with length 4 it adds data[1] to data[6] and checks data[7]; for a length-0 frame it checks
	 * data[3] against data[1] + data[2].
	 */
	private boolean	checkChecksum(byte[] data)
	{
		byte checksum = 0;
		
		for (int i = 0; i < data[1] + 2; i++)
			checksum += data[i + 1];

		if (checksum == data[3 + data[1]])
			return true;
		else 
			return false;
	}
	
	private void pauseMusic() 
	{
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
	}
	
	final void enableAudioUnit() 
	{
		DecoderControl.startDecoding(recvHandler);
	}
	
	final void disableAudioUnit() 
	{
		DecoderControl.shutdown();
	}
	
	/**
	 * Sends the detection frame up to three times, each try waiting up to 100 ticks (about 1 s)
	 * for more than 7 bytes. Returns 0 with cardId set on a checksummed 8-byte reply, 1 when no
	 * try succeeds or it is cancelled, and 2 on an exception.
	 */
	final int detectCard() 
	{
		int errorCode = 1;
		
		cancelled = false;
		try {
			byte[] txData = new byte[] {0x01, 0x00, 0x01};
			
			// three tries
			for (int i = 0; i < 3 && !cancelled; i++) {

				// stop decoding
				DecoderControl.stopDecoding();
				
				// send detection command
				AudioPlayer.queueTones(txData);
				
				// clear rx buffer
				DecoderControl.resumeRecording();
				// Zeroed after the send so only bytes received from here on are examined.
				rxLength = 0;
				
				// wait system records 
				for (int j = 0; j < 100 && rxLength <= 7; j++) {
					// Gives up on this try as soon as the frame does not start with 0x01; the
					// check below then fails and the next try resends.
					if (rxLength > 2 && rxBuffer[0] != 0x01)
						break;
					
					if (cancelled)
						break;
					
					Thread.sleep(10);
				}
				
				// process received data
				if (rxLength > 7 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x04 && rxBuffer[2] == 0x01) {					
					if (checkChecksum(rxBuffer)) {
						// Big-endian assembly; each mask stops a negative byte from sign-extending
						// into the higher bits. Bytes 12 34 56 78 give 0x12345678, and a last byte
						// of (byte) 0xF0 adds 0xF0, not -16.
						cardId = (rxBuffer[3] << 24) & 0xff000000;
						cardId += (rxBuffer[4] << 16) & 0x00ff0000;
						cardId += (rxBuffer[5] << 8) & 0x0000ff00;
						cardId += (rxBuffer[6]) & 0x000000ff;
						
						errorCode = 0;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = 2;
		}
		
		return errorCode;
	}
	
	/**
	 * Sends the reset frame and empties the receive count; the read loops call it when the
	 * buffered bytes cannot start an acceptable frame.
	 */
	private void resetReader() 
	{
		// stop decoding
		DecoderControl.stopDecoding();
		
		// send reset command
		AudioPlayer.queueTones(new byte[] {0x0f, 0x00, 0x0f});
		
		// clear decoder buffer
		rxLength = 0;
		DecoderControl.resumeRecording();
	}

	/**
	 * Sends the command up to three times, waiting up to about 1 s per try. It accepts an empty
	 * frame, a frame with length 4 or more left in place at index 0, or a length-2 frame, which
	 * gives -1. It returns 1 when nothing matches, 2 on an exception, and -2 when not ready.
	 */
	public int readTag() 
	{
		int errorCode = 1;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[] { 0x03, 0x02, 0x05, 0x0a, 0x0a };
				
				// three tries
				for (int i = 0; i < 3 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100; j++) {
						// Stops after 4 bytes unless the length byte is 0x02, in which case it
						// waits for the 6-byte frame.
						if (rxLength > 3 && (rxBuffer[1] != 0x02 || rxLength > 5))
							break;
								
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x03) {
						// Strips the 4 bytes of the empty frame so that anything received after it
						// starts at index 0, where getTagUID parses.
						if (rxLength > 4) {
							// shift buffer to left
							for (int k = 4; k < rxLength; k++)
								rxBuffer[k - 4] = rxBuffer[k];
							
							rxLength -= 4;
							
							errorCode = 0;
						} else {
							// clear rx buffer
							rxLength = 0;
							
							errorCode = 0;
						}
						
						break;
					} else if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] >= 0x04 && rxBuffer[2] == 0x03) {
						errorCode = 0;
						break;
					} else if (rxLength > 5 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x02 && rxBuffer[2] == 0x02) {
						errorCode = -1;
						
						// clear rx buffer
						rxLength = 0;
						
						break;
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}

		
		return errorCode;
	}
	
	/**
	 * Builds an 11-byte frame from the mode byte, six key bytes and their byte sum. It returns the
	 * 16-bit status from a checksummed 6-byte reply, 1 after three failed tries, 2 on an exception
	 * (including keyData shorter than 6 bytes), and -2 when not ready.
	 */
	public int	tagAuthenticate(byte keyType, byte blockNo, byte[] keyData) 
	{
		int errorCode = 1;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[11];
				
				txData[0] = 0x05;
				txData[1] = 0x08;
				txData[2] = 0x0d;
				// Bit 0 of keyType moves to bit 7 and blockNo is added below it, so keyType 1 with
				// blockNo 4 gives 0x84; blockNo is expected in 0 to 0x7f to stay clear of that
				// bit.
				txData[3] = (byte) (((keyType << 7) & 0x80) + blockNo);

				byte checksum = txData[3];
				
				for (int i = 0; i < 6; i++) {
					txData[i + 4] = keyData[i];
					checksum += keyData[i];
				}
				
				txData[10] = checksum;
				
				// three tries
				for (int i = 0; i < 3 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100 && rxLength <= 5; j++) {
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}
			
					// process received data
					if (rxLength > 5 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x02 && rxBuffer[2] == 0x05) {
						if (checkChecksum(rxBuffer)) {
							// High byte, then low byte, each masked against sign extension: status
							// bytes 0x80 0x01 give 0x8001 (32769).
							errorCode = (rxBuffer[3] << 8) & 0x0000ff00; 
							errorCode += (rxBuffer[4]) & 0x000000ff;
							
							break;
						}
					}
				}	
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}
	
	/**
	 * Uses key type 0.
	 */
	public int	tagAuthenticate(byte blockNo, byte[] keyData) {
		return tagAuthenticate((byte) 0, blockNo, keyData);
	}
	
	/**
	 * Works in two phases: up to three tries for the 4-byte empty frame, then up to 200 ticks
	 * (about 2 s) for a 6-byte status frame or a length-0x20 frame whose 32 bytes go into blocks.
	 * Returns 0 on data, the 16-bit status from a status frame, 3 for a short data frame, 1 on
	 * timeout or cancel, 2 on an exception (including keyData under 6 or blocks under 32 bytes),
	 * and -2 when not ready.
	 */
	public int	tagReadBlockData(byte blockCount, byte selPos, byte selMask,
			byte protOption, byte blockNo, byte[] keyData, byte[] blocks) 
	{
		int errorCode = 1;
		int source = 0;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[13];
				byte checksum = 0;
				
				int	i = 0;
				
				// format data
				txData[0] = 0x0b;
				txData[1] = 0x0a;
				txData[2] = 0x15;
				// selPos fills bits 3 to 7 and selMask bits 0 to 2, so selPos 2 with selMask 5
				// gives 0x15; the next byte packs protOption and blockNo the same way.
				txData[3] = (byte) (((selPos << 3) & 0xf8) | (selMask & 0x07));
				txData[4] = (byte) (((protOption << 3) & 0xf8) | (blockNo & 0x07));
				
				checksum = (byte) (txData[3] + txData[4]);
				
				for (i = 0; i < 6; i++) {
					txData[i + 5] = keyData[i];
					checksum += keyData[i];
				}
				
				txData[11] = blockCount;
				// The last byte sums the two packed bytes, the key bytes and blockCount, which are
				// all the bytes after the third.
				txData[12] = (byte) (checksum + blockCount);

				// set error code
				errorCode = 1;
				source = 0;

				// three tries for reading length
				for (i = 0; i < 3 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();

					// send command
					AudioPlayer.queueTones(txData);

					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;

					// wait system records
					for (int j = 0; j < 100 && rxLength <= 3; j++) {
						if (cancelled)
							break;

						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x0b) {
						// set error code
						errorCode = 0;
						
						// shift buffer
						if (rxLength > 4) {
							// When the data arrived together with the empty frame, source skips
							// its 4 bytes and rxLength counts only what follows.
							rxLength -= 4;
							source = 4;
						} else {
							rxLength = 0;
						}

						break;
					}
				}

				//begin to read data
				if (errorCode == 0 && !cancelled) {
					errorCode = 1;

					for (i = 0; i < 200; i++) {
						// Done once a 6-byte status frame or more than 34 bytes are present; by
						// the frame layout, a 0x20 data frame occupies 36 bytes.
						if (rxLength > 5 && (rxBuffer[source + 1] == 0x02 || rxLength > 34))
							break;

						// Bytes that cannot begin a status frame or a 0x20 frame reset the reader
						// and set i back to 0, so repeated resets stretch the wait past 200 ticks.
						if ((rxLength > 0 && rxBuffer[source] != 0x01)
								|| (rxLength > 1 && (rxBuffer[source + 1] > rxLength - 4 || (rxBuffer[source + 1] != 0x00 && rxBuffer[source + 1] != 0x20)))) {
							resetReader();
							
							source = 0;
							i = 0;
						}
						
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 5 && rxBuffer[source + 0] == 0x01
							&& (rxBuffer[source + 1] == 0x02 || rxBuffer[source + 1] == 0x20)
							&& rxBuffer[source + 2] == 0x0b) {
						if (rxBuffer[source + 1] == 0x20) {
							if (rxLength >= 34) {
								for (i = 0; i < 0x20; i++)
									blocks[i] = rxBuffer[source + i + 3];

								errorCode = 0;
							} else {
								errorCode = 3;
							}
						} else {
							errorCode = (rxBuffer[source + 3] << 8) & 0x0000ff00;
							errorCode += (rxBuffer[source + 4]) & 0x000000ff;
						}
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}
	
	/**
	 * Overload that passes blockCount 0.
	 */
	public int	tagReadBlockData(byte selPos, byte selMask, byte protOption,
			byte blockNo, byte[] keyData, byte[] blocks) 
	{
		return tagReadBlockData((byte) 0, selPos, selMask, protOption, blockNo, keyData, blocks);
	}

	/**
	 * Follows tagReadBlockData, but it makes a single try for the empty frame and checks that
	 * frame's checksum. It expects a length-0x10 data frame, whose 16 bytes are copied into data.
	 */
	public int	tagReadData(byte blockNo, byte[] data) 
	{
		int errorCode = 1;
		int source = 0;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[5];
				
				int	i;
				
				txData[0] = 0x07;
				txData[1] = 0x02;
				txData[2] = 0x09;
				// The block number is both the payload and, as its own sum, the final byte.
				txData[3] = blockNo;
				txData[4] = blockNo;
				
				// set error code
				errorCode = 1;
				source = 0;
				
				// single try
				for (i = 0; i < 1 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100 && rxLength <= 3; j++) {
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}
					
					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x07) {
						if (checkChecksum(rxBuffer)) {
							// set error code
							errorCode = 0;
							
							// shift buffer
							if (rxLength > 4) {
								rxLength -= 4;
								source = 4;
							} else {
								rxLength = 0;
							}
							
							break;
						}
					}
				}
				
				//begin to read data
				if (errorCode == 0 && !cancelled) {
					errorCode = 1;

					for (i = 0; i < 200; i++) {
						if (rxLength > 5 && (rxBuffer[source + 1] == 0x02 || rxLength > 18))
							break;

						if ((rxLength > 0 && rxBuffer[source] != 0x01)
								|| (rxLength > 1 && (rxBuffer[source + 1] > rxLength - 4
								|| (rxBuffer[source + 1] != 0x00 && rxBuffer[source + 1] != 0x10)))) {
							resetReader();
							
							source = 0;
							i = 0;
						}
						
						if (cancelled)
							break;
					
						Thread.sleep(10);
					}
					
					// process received data
					if (rxLength > 5 && rxBuffer[source + 0] == 0x01
							&& (rxBuffer[source + 1] == 0x02 || rxBuffer[source + 1] == 0x10)
							&& rxBuffer[source + 2] == 0x07) {

						if (rxBuffer[source + 1] == 0x10) {
							if (rxLength >= 18) {
								for (i = 0; i < 16; i++)
									data[i] = rxBuffer[source + i + 3];

								errorCode = 0;
							} else {
								errorCode = 3;
							}
						} else {
							errorCode = (rxBuffer[source + 3] << 8) & 0x0000ff00;
							errorCode += (rxBuffer[source + 4]) & 0x000000ff;
						}
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}

	/**
	 * Reads blockCount blocks from blockNo. The data frame's length byte, from 4 up to 127,
	 * decides how many bytes are copied into data, so data must be at least that long; otherwise
	 * the copy throws and 2 is returned.
	 */
	public int	tagReadDataUL(byte blockNo, byte blockCount, byte[] data) 
	{
		int errorCode = 1;
		int source = 0;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[6];
				
				int i = 0;
				
				txData[0] = 0x08;
				txData[1] = 0x03;
				txData[2] = 0x0b;
				txData[3] = blockNo;
				txData[4] = blockCount;
				// The payload sum is the last byte, so blockNo 4 with blockCount 2 gives 6.
				txData[5] = (byte) (blockNo + blockCount);
				
				// set error code
				errorCode = 1;
				source = 0;
				
				// single try
				for (i = 0; i < 1 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100 && rxLength <= 3; j++) {
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}
					
					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x08) {
						if (checkChecksum(rxBuffer)) {
							// set error code
							errorCode = 0;
							
							// shift buffer
							if (rxLength > 4) {
								rxLength -= 4;
								source = 4;
							} else {
								rxLength = 0;
							}
							
							break;
						}
					}
				}
				
				//begin to read data
				if (errorCode == 0 && !cancelled) {
					errorCode = 1;

					for (i = 0; i < 200; i++) {
						if (rxLength > 5 && (rxBuffer[source + 1] == 0x02
								|| rxLength > 8))
							break;

						// Any length from 4 up is accepted here; lengths 1 to 3 and negative
						// lengths trigger a reset.
						if ((rxLength > 0 && rxBuffer[source] != 0x01)
								|| (rxLength > 1 && (rxBuffer[source + 1] > rxLength - 4
								|| (rxBuffer[source + 1] != 0x00 && rxBuffer[source + 1] < 0x04)))) {
							resetReader();
							
							source = 0;
							i = 0;
						}
						
						if (cancelled)
							break;
					
						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 5 && rxBuffer[source + 0] == 0x01
							&& (rxBuffer[source + 1] == 0x02 || rxBuffer[source + 1] >= 0x04)
							&& rxBuffer[source + 2] == 0x08) {
						
						if (rxBuffer[source + 1] >= 0x04) {
							if (rxLength >= 8) {
								for (i = 0; i < rxBuffer[source + 1]; i++)
									data[i] = rxBuffer[source + i + 3];

								errorCode = 0;
							} else {
								errorCode = 3;
							}
						} else {
							errorCode = (rxBuffer[source + 3] << 8) & 0x0000ff00;
							errorCode += (rxBuffer[source + 4]) & 0x000000ff;
						}
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}

	/**
	 * Sends blockNo and 16 data bytes, then makes up to three tries for a checksummed empty frame
	 * and waits up to 200 ticks for a 6-byte status frame, returning its 16-bit value. Returns 3
	 * if the status frame never arrives, 1 if no empty frame came, 2 on an exception (including
	 * data under 16 bytes), and -2 when not ready.
	 */
	public int	tagWriteData(byte blockNo, byte[] data) 
	{
		int errorCode = 3;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[21];
				byte checksum = 0;
				
				int i = 0;
				
				txData[0] = 0x09;
				txData[1] = 0x12;
				txData[2] = 0x1b;
				txData[3] = blockNo;
				
				checksum = blockNo;
				
				for (i = 0; i < 16; i++) {
					txData[i + 4] = data[i];
					checksum += data[i];
				}
				
				txData[20] = checksum;

				// set error code
				errorCode = 1;

				// three tries
				for (i = 0; i < 3 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100 && rxLength <= 3; j++) {
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}
					
					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x09) {
						if (checkChecksum(rxBuffer)) {
							// Cleared so that the status frame is read from index 0.
							rxLength = 0;
							errorCode = 0;
							break;
						}
					}
				}
				
				//begin to receive response
				if (errorCode == 0 && !cancelled) {
					errorCode = 3;

					for (i = 0; i < 200; i++) {
						if (rxLength > 5)
							break;

						if (cancelled)
							break;
						
						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 5 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x02
							&& rxBuffer[2] == 0x09) {
						
						errorCode = (rxBuffer[3] << 8) & 0x0000ff00;
						errorCode += (rxBuffer[4]) & 0x000000ff;
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}

	/**
	 * Writes blockCount 4-byte blocks from data, which must hold blockCount * 4 bytes; the frame
	 * takes 6 + 4 * blockCount bytes. A negative blockCount fails the allocation and gives 2; the
	 * other results follow tagWriteData.
	 */
	public int	tagWriteDataUL(byte blockNo, byte blockCount, byte[] data) 
	{
		int errorCode = 3;
		
		if (ready) {
			cancelled = false;
			
			try {
				byte[] txData = new byte[6 + blockCount * 4];
				byte checksum = 0;
				
				int i = 0;
				
				txData[0] = 0x0a;
				// The length counts blockNo, blockCount, the data and the sum: blockCount 1 gives
				// 7, a 10-byte frame, and txData[2] = 0x0a + 7 = 0x11.
				txData[1] = (byte) (blockCount * 4 + 3);
				txData[2] = (byte) (txData[0] + txData[1]);
				txData[3] = blockNo;
				txData[4] = blockCount;

				checksum = (byte) (blockNo + blockCount);
				
				for (i = 0; i < blockCount * 4; i++) {
					txData[i + 5] = data[i];
					checksum += data[i];
				}
				
				txData[5 + blockCount * 4] = checksum;
				
				// set error code
				errorCode = 1;
				
				// three tries
				for (i = 0; i < 3 && !cancelled; i++) {
					// stop decoding
					DecoderControl.stopDecoding();
					
					// send command
					AudioPlayer.queueTones(txData);
					
					// clear rx buffer
					DecoderControl.resumeRecording();
					rxLength = 0;
					
					// wait system records 
					for (int j = 0; j < 100 && rxLength <= 3; j++) {
						if (cancelled)
							break;
						
						Thread.sleep(10);
					}
					
					// process received data
					if (rxLength > 3 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x00 && rxBuffer[2] == 0x0a) {
						if (checkChecksum(rxBuffer)) {
							rxLength = 0;
							errorCode = 0;
							break;
						}
					}
				}
				
				//begin to receive response
				if (errorCode == 0 && !cancelled) {
					errorCode = 3;

					for (i = 0; i < 200; i++) {
						if (rxLength > 5)
							break;

						if (cancelled)
							break;
						
						Thread.sleep(10);
					}

					// process received data
					if (rxLength > 5 && rxBuffer[0] == 0x01 && rxBuffer[1] == 0x02
							&& rxBuffer[2] == 0x0a) {
						
						errorCode = (rxBuffer[3] << 8) & 0x0000ff00;
						errorCode += (rxBuffer[4]) & 0x000000ff;
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}

	/**
	 * getTagUID fills these. uid is the big-endian value of a 4-byte id, or the byte sum of a
	 * longer one. cardType is 0 for 4-byte ids, 1 for longer ones and -1 when uid is 0. ids[0]
	 * holds the id length, and the id bytes follow it.
	 */
	public int uid			= 0;
	public byte cardType	= 0;
	public byte[] ids		= new byte[16];
	
	/**
	 * Sends nothing; it parses a frame already in rxBuffer or still arriving, such as the one
	 * readTag leaves at index 0. It waits up to 1100 ticks (about 11 s) while the buffer is empty.
	 * Once any byte arrives, or the bytes cannot start a frame with length 4 or more, j jumps to
	 * 900, leaving about 2 s. Returns 0 on a checksummed frame with code 0x03, 1 otherwise, 2 on
	 * an exception, and -2 when not ready.
	 */
	public int getTagUID() 
	{
		int errorCode = 1;
		
		if (ready) {
			uid		= 0;
			cardType = 0;
			ids[0] = 0;
			
			cancelled = false;
			
			try {
				byte length = 0;
				
				// wait system records
				for (int j = 0; j < 1100; j++) {
					if (rxLength > 7)
						break;
					
					if (rxLength > 0 && j < 900)
						j = 900;
					
					if ((rxLength > 0 && rxBuffer[0] != 0x01)
							|| (rxLength > 1 && (rxBuffer[1] > rxLength - 4 || rxBuffer[1] < 4))) {
						j = 900;

						// reset reader
						resetReader();
					}
					
					if (cancelled)
						break;
					
					Thread.sleep(10);
				}
				
				// process received data
				if (rxLength > 7 && rxBuffer[0] == 0x01 && rxBuffer[1] >= 0x04 && rxBuffer[2] == 0x03) {					
					if (checkChecksum(rxBuffer)) {
						if (rxBuffer[1] != 0x04) {
							cardType = 1;
							// For lengths above 4 the id skips rxBuffer[3]: a length of 7 stores 6
							// in ids[0] and copies rxBuffer[4] to rxBuffer[9]. A length above 16
							// overruns ids and gives 2.
							ids[0] = length = (byte) (rxBuffer[1] - 0x01);
							uid = 0;
							
							for (int k = 0; k < length; k++) {
								ids[k + 1] = rxBuffer[k + 4];
								uid += rxBuffer[k + 4];
							}
							
							if (uid == 0)
								cardType = -1;
						} else {
							cardType = 0;
							ids[0] = 4;
							for (int k = 0; k < 4; k++)
								ids[k + 1] = rxBuffer[k + 3];
							
							uid = (rxBuffer[3] << 24) & 0xff000000;
							uid += (rxBuffer[4] << 16) & 0x00ff0000;
							uid += (rxBuffer[5] << 8) & 0x0000ff00;
							uid += (rxBuffer[6]) & 0x000000ff;
							
							if (uid == 0)
								cardType = -1;
						}
						
						errorCode = 0;
					}
				}
			} catch (Exception e) {
				errorCode = 2;
			}
		} else {
			errorCode = -2;
		}
		
		return errorCode;
	}
}
