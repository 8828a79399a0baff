/*
 * Bluetooth SPP client for a thermometer. connect opens an RFCOMM socket to a given address and
 * keeps its streams; readStatusByte, readTemperature, checkConnection and sendStopCommand then
 * write 8-byte command frames through sendCommand, and disconnect closes the socket. Commands need
 * a successful connect first, because sendCommand writes to outputStream, which is null before
 * then and after a failed connect. Each read waits, reads once and retries for up to five rounds.
 * The two discovery receivers hold this object and post to its handler field.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import utility.Logger.CardiologyLogger;

public class TemperatureRecorder {
	
    public static int MSG_TEMP_ERROR_A = 300;;
    public static int MSG_TEMP_ERROR_B = 301;;
    public static int MSG_TEMP_ERROR_C = 302;;
    public static int MSG_TEMP_ERROR_D = 303;;
    public static int MSG_TEMP_ERROR_E = 304;;
    public static int MSG_TEMP_ERROR_F = 305;;

    public static int MSG_DISCOVERY_STARTED = 320;
	public static int MSG_DISCOVERY_FINISHED = 321;
	public static int MSG_DEVICE_FOUND = 322;

    /**
     * The standard Serial Port Profile UUID, used by connect to open the RFCOMM channel.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Client stuff

    private BluetoothAdapter                 bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice                  remoteDevice     = null;
    private BluetoothSocket                  socket           = null;
    private InputStream                      inputStream      = null;
    private OutputStream                     outputStream     = null;
    
    private CardiologyLogger logger           = null;
    
    
    /**
     * Package-visible so the discovery receivers can post to it; it starts null.
     */
    Handler handler = null;
    
    	// Discovery stuff
		private BroadcastReceiver deviceFoundReceiver = new DiscoveredDeviceReceiver(this);
		private BroadcastReceiver discoveryStateReceiver = new DiscoveryStateReceiver2(this);

	TemperatureRecorder(CardiologyLogger logger) {
        this.logger = logger;

        this.logger.logOemMessage("TemperatureRecorder::TemperatureRecorder");
    }
	
	/**
	 * The frame is 0x51, the five command chars, 0xA3, then a checksum: the low 8 bits of the sum
	 * of the seven preceding values. For example, '+' (0x2B) with zero arguments gives
	 * 0x2B+0x51+0xA3 = 0x11F, so the checksum is 0x1F. The (byte) casts keep only each char's low
	 * byte, and a write failure returns false.
	 */
	private boolean sendCommand(char a, char b, char c, char d, char e) {
		int i;
		byte[] buf = new byte[8];
		byte checksum = (byte) (a + b + c + d + e + 0x51 + 0xA3 & 0xFF);

		try {
			buf[i = 0] = (byte) 0x51;
			buf[++i] = (byte) a;
			buf[++i] = (byte) b;
			buf[++i] = (byte) c;
			buf[++i] = (byte) d;
			buf[++i] = (byte) e;

			buf[++i] = (byte)  0xA3;
			buf[++i] = checksum;
			
			outputStream.write(buf);
		} catch (IOException e1) {
			logger.logSystemError("Write error");
			e1.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Read temperature from thermometer
	 * 
	 * @param bitMask Status byte returned by readStatusByte
	 * @return Fahrenheit reading to nearest tenth of a degree
	 */
	int readTemperature(int bitMask, Thread thread) {
		byte[] buf = new byte[1024];
		
		// Up to five send/wait/read rounds. A round that reads fewer than four bytes is retried, and an
		// IOException returns 0 at once.
		for (int attempt = 0; attempt < 5; attempt++) {
			// The status is passed as the command's first argument, reduced to its low 8 bits.
			if (sendCommand('&', (char) (bitMask % 256), (char) 0,	(char) 0, (char) 0)) { 
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// A reply must reach at least 4 bytes in a single read; a shorter read falls
					// through to another command round.
					if (inputStream.read(buf) >= 4) {
						// The raw value is little-endian and unsigned in bytes 2 and 3, scaled by
						// 90/5 with +5 so that the divide by 10 rounds. For example, raw 370 gives
						// 370*90/5 = 6660, then (6660+5)/10 = 666, plus 320 = 986.
						return 320 + ((((buf[2] & 0xFF) + (buf[3] & 0xFF) * 256) * 90 / 5 + 5)/10);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}	
			} else {
				logger.logSystemError("SendCommand: 0x26");
			}
		}
		
		return 0;
	}
	
	/**
	 * Read the status byte of the connected device
	 * 
	 * @return Status byte, or 0 if it could not be read
	 */
	int readStatusByte(Thread thread) {
		byte[] buf = new byte[16];

		for (int attempt = 0; attempt < 5; attempt ++) {
			logger.logOemMessage("RNSR Trial");
			if (sendCommand('+',	(char) 0,	(char) 0, (char) 0,	(char) 0)) { 
				try {
					// Gives the device 500 ms to answer before the single read.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				try {
					int bytes = inputStream.read(buf);
					
					if (bytes >= 8) {
						// The status is the reply's third byte, returned signed, so the result
						// ranges from -128 to 127, and 0 is also the failure value.
						return buf[2];
					}
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}
			} else {
				logger.logSystemError("SendCommand: 0x2B");
			}			
		}
		
		return 0;
	}

	
	/**
	 * Returns true only when the socket connects and both streams are obtained.
	 */
	Boolean connect(String address) {
		logger.logOemMessage("TemperatureRecorder::Connect");
		try  {
            this.remoteDevice = bluetoothAdapter.getRemoteDevice(address);
            
            try {
                socket = remoteDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                try {
                	// Blocks until the device accepts or the attempt fails; on failure the socket
                	// is closed before falling through.
                	socket.connect();
                	outputStream = socket.getOutputStream();
                	inputStream = socket.getInputStream();
                	return true;
                } catch (IOException ie) {
                	try {
                		socket.close();
                	} catch (IOException closeError) {
                		closeError.printStackTrace();
                		logger.logExceptionMessage("connect");
                	}
                }

            } catch (IOException e1) {
				e1.printStackTrace();
				logger.logExceptionMessage("createRfcommSocketToServiceRecord");
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			logger.logSystemError("Illegal address: [" + address + "]");
		}
		
		// Every failure path reaches this point (bad address, socket creation error, connect
		// error) and clears the socket and streams; only success returns earlier.
		socket = null;
		inputStream = null;
		outputStream = null;
		
		return false;
	}
	

	/**
	 * Close the thermometer's socket
	 */
	void disconnect() {
		// Closes the socket only if one is set; the socket and stream fields keep their old
		// references until the next connect reassigns them.
		if (socket != null)
		try {
			socket.close();
            logger.logSystemMessage("Disonnected Temperature Recorder");
		} catch (IOException e) {
			e.printStackTrace();
			logger.logExceptionMessage("TemperatureRecorder.Disconnect");
		}
	}

	/**
	 * Is the device still connected?
	 * 
	 * @return Boolean is the device still connected?
	 */
	boolean checkConnection() {
		// Reports only whether the '+' frame could be written; no reply is read.
		return sendCommand('+', (char) 0,	(char) 0, (char) 0,	(char) 0);	  
	}
	
    public void sendStopCommand() {
    	// A failed stop command is only logged; callers get no result.
    	if (!sendCommand('P', (char) 0, (char) 0,(char) 0, (char) 0)) {
    		logger.logSystemError("SendCommand: 0x50");
    	}
    	
 
    }
}
