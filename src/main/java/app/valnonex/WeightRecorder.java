/*
 * Bluetooth server for a scale. The constructor asks the user to make the device discoverable and
 * opens an insecure RFCOMM listening socket. acceptConnection blocks for one client, and
 * readWeight then reads a 60-byte header and the body, sends the ack "PWA3" and parses an ASCII
 * weight. closeServer, closeConnection and destroy release the sockets. If listening fails,
 * serverSocket stays null and acceptConnection returns false at once.
 */
package app.valnonex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import utility.Logger.CardiologyLogger;

public class WeightRecorder {

	/**
	 * The standard Serial Port Profile UUID, advertised in the listening service record.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Client stuff

	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private BluetoothSocket  clientSocket = null;
	private BluetoothServerSocket serverSocket = null;
	
	private CardiologyLogger logger = null;
	
	WeightRecorder(Activity parent, CardiologyLogger logger) {
        this.logger = logger;
        this.logger.logOemMessage("WeightRecorder::WeightRecorder");

		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	    // Asks for 300 seconds of discoverability; listening starts right after, without waiting
	    // for the user's answer.
	    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
	    parent.startActivity(discoverableIntent);
	    try {
			serverSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("PWAccessP", SERVICE_UUID);
		} catch (IOException e) {
			e.printStackTrace();
            logger.logExceptionMessage("WeightRecorder::WeightRecorder");
			serverSocket = null;
		}
    }

	void destroy() {
		closeServer();
		closeConnection();

		logger.logOemMessage("WeightRecorder::Destroy");
	}
	
	public boolean acceptConnection() {
		if (serverSocket != null) { 
			try {
				// Blocks until a client connects or the server socket is closed; a close from
				// another thread makes accept throw, and the method then returns false.
				clientSocket = serverSocket.accept();
				if (clientSocket != null) {
					this.logger.logOemMessage("Weight Recorder Connected");
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.logger.logExceptionMessage("WeightRecorder::AcceptNewConnection");
			}
		}

		this.logger.logOemMessage("Weight Recorder Not Connected");
		return false;
	}
	
	public void closeServer() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				this.logger.logExceptionMessage("WeightRecorder.CloseServer");
			}
		} 
		// Cleared even if close threw, so this server socket is never reused.
		serverSocket = null;
	}

	public void closeConnection() {
		if (clientSocket != null) {
			try {
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				this.logger.logExceptionMessage("WeightRecorder.CloseConnection");
			}
			clientSocket = null;
		}
	}
			
	int readWeight() {
		final int MAXREAD = 1024;
		int readCount = 0;
		byte[] buf = new byte[MAXREAD];
		int weight = 0;
		
		if (clientSocket != null) {
			try {
				InputStream inputStream = clientSocket.getInputStream();
				OutputStream outputStream = clientSocket.getOutputStream();
					
				// Read in message header (60 bytes, 0x3C)
				while (readCount < 60) {
					try {
						int c = 0;
						if ((c = inputStream.read()) != -1) { 
							buf[readCount++] = (byte) (c & 0xFF);
						} else {
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						this.logger.logExceptionMessage("WeightRecorder.GetValue 2" );
						break;
					}
				}

				if (readCount == 60) {
					// The header fields combine signed bytes. deviceType with buf[6]=0x41 and
					// buf[7]=0x01 is 0x41 + 256 = 0x141. packetLength is four bytes,
					// little-endian, and a byte of 0x80 or more adds a negative amount.
					int packetType = buf[1] * 16 + buf[0];
					int packetLength = buf[2] + buf[3] * 256 + buf[4] * 256 * 256 + buf[5] * 256 * 256 * 256;
					int deviceType = buf[6] + buf[7] * 256;
					
					Log.i("PBI","Packet Type: " + packetType);
					Log.i("PBI","Packet Length: " + packetLength);
					Log.i("PBI","Device Type: " + deviceType);

					// Only packet type 2 from device type 0x141 is parsed; any other header
					// returns 0.
					if (packetType == 2 && deviceType == 0x141) {
						Log.i("PBI","Packet Flag: " + buf[6]);
						Log.i("PBI","Packet Date: " + buf[11] + "/" + buf[12] + "/" + ((buf[9] & 0xFF) + (buf[10] & 0xFF) * 256));
						Log.i("PBI","Packet Time: " + buf[13] + ":" + buf[14] + ":" + buf[15]);
						Log.i("PBI","Packet Xmit Date: " + buf[18] + "/" + buf[19] + "/" + ((buf[16] & 0xFF) + (buf[17] & 0xFF) * 256));
						Log.i("PBI","Packet Xmit Time: " + buf[20] + ":" + buf[21] + ":" + buf[22]);
						Log.i("PBI","Device ID: " + Integer.toHexString(buf[23]) + ":" + Integer.toHexString(buf[24]) + ":" + Integer.toHexString(buf[25]) + ":" + Integer.toHexString(buf[26]) + ":" + Integer.toHexString(buf[27]) + ":" + Integer.toHexString(buf[28]));
						Log.i("PBI","AP ID: " + Integer.toHexString(buf[29]) + ":" + Integer.toHexString(buf[30]) + ":" + Integer.toHexString(buf[31]) + ":" + Integer.toHexString(buf[32]) + ":" + Integer.toHexString(buf[33]) + ":" + Integer.toHexString(buf[34]));
						Log.i("PBI","Device SN: " + new String(buf, 35, 12));
						Log.i("PBI","Device Rev: " + buf[59]);

						int packetIndex = 0;
						// Read in message body
						while (packetIndex < packetLength && packetIndex < buf.length) {
							try {
								int c = inputStream.read();
								if (c == -1) {
									break;
								}
								buf[packetIndex++] = (byte) c;
							} catch (IOException e) {
								e.printStackTrace();
								this.logger.logExceptionMessage("WeightRecorder.Doit 3");
								break;
							}
						}

						// The ack is sent after the body read, whether or not the body was
						// complete, and before the body is checked.
						try {
							outputStream.write('P');
							outputStream.write('W');
							outputStream.write('A');
							outputStream.write('3');
						} catch (IOException e) {
							e.printStackTrace();
							this.logger.logExceptionMessage("WeightRecorder.Doit 4");
						}

						Log.i("PBI","Packet: " + new String(buf, 0, packetIndex));
						
						// The body must read "ST,+", four digits at 4–7, '.' at 8, a digit at 9,
						// "lb" at 10–11 and CR LF at 12–13.
						if (buf[0] == 'S' && buf[1] == 'T' && buf[2] == ',' && buf[3] == '+'  && buf[8] == '.' && buf[12] == 13 && buf[13] == 10) {
							if (buf[10] != 'l' || buf[11] != 'b') {
								logger.logSystemError("Expecting lb");
								return 0;
							} else {
								// The digits are combined into hundredths of a pound with a
								// trailing zero: "ST,+0182.4lb\r\n" gives 1, then 18, 182, 1824,
								// and finally 18240.
								weight = (buf[5] - 48) + (buf[4] - 48) * 10;
								weight = (buf[6] - 48) + weight * 10;
								weight = (buf[7] - 48) + weight * 10;
								weight = ((buf[9] - 48) + weight * 10) * 10;
							}
						} else {
							logger.logSystemError("Invalid Packet");
							return 0;
						}
					} else {
						logger.logSystemError("Invalid Packet");
						return 0;
					}
				} else {
					logger.logSystemError("Could not read entire packet header");   
					return 0;
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.logger.logExceptionMessage("WeightRecorder.GetValue 1");
			}
		} else {
			logger.logSystemError("Invalid Connection");
		}
	
		// Still 0 when the streams could not be opened or no client is connected.
		return weight;
	}
}
