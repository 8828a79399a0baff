/*
 * Talks to a blood pressure recorder over Bluetooth RFCOMM in one of two roles, chosen by the
 * constructor used. In listen mode the device is made discoverable, a server socket waits in
 * `acceptConnection`, and `readPacket` parses one pushed packet from the accepted client. In
 * client mode `connectTo` opens an outgoing socket and `readBloodPressure` asks for readings over
 * it. Both read paths pack two numbers into one int, the first in the upper 16 bits, and return 0
 * or -1 on failure. Every call blocks, so the class is driven from a worker thread, which closes
 * sockets through `destroy` to end a wait.
 */
package app.valnonex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import utility.Logger.CardiologyLogger;

public class BloodPressureRecorder 
{
	 /**
	  * Message codes for a handler; they are plain mutable statics, not constants.
	  */
	 public static int MSG_CONNECTED 			= 400;
	 public static int MSG_DISCONNECTED 		= 401;
	 public static int MSG_ERROR 				= 402;
	 public static int MSG_DATA 				= 403;
	 public static int MSG_TIMEOUT 				= 404;
	 public static int MSG_CLOSED 				= 405;

	 /**
	  * Codes that the discovery receivers post to `handler` when a scan starts, ends or finds a
	  * device.
	  */
	 public static int DISCOVERY_STARTED 		= 420;
	 public static int DISCOVERY_FINISHED 		= 421;
	 public static int DEVICE_FOUND 			= 422;
	 
	 /**
	  * One service UUID serves both the listening service record and outgoing sockets, so both
	  * roles use the same RFCOMM service.
	  */
	 private static final UUID                   SPP_UUID = UUID.fromString ("00001101-0000-1000-8000-00805F9B34FB");


	    private BluetoothAdapter bluetoothAdapter   = BluetoothAdapter.getDefaultAdapter ();
	    /**
	     * The incoming connection returned by `accept` in listen mode.
	     */
	    private BluetoothSocket clientSocket        = null;
	    private BluetoothServerSocket serverSocket  = null;
	    /**
	     * The outgoing connection made by `connectTo` in client mode; `readBloodPressure` and
	     * `disconnect` use it.
	     */
	    private BluetoothSocket socket              = null;
	    private BluetoothDevice device              = null;
	    private CardiologyLogger logger             = null;
	    
	    /**
	     * Package-visible so the discovery receivers can post to it; they check it for null in
	     * different ways.
	     */
	    Handler handler = null;
	    
	    /**
	     * Each receiver holds a reference to this recorder so it can reach `handler`.
	     */
	    private BroadcastReceiver deviceFoundReceiver  = new DeviceDiscoveryReceiver (this);
	    private BroadcastReceiver discoveryReceiver  = new DiscoveryStateReceiver (this);
	    
	    boolean discoverable;

	    /**
	     * Listen-mode constructor: it asks the system to make the device discoverable for 300
	     * seconds, then opens an insecure server socket.
	     */
	    BloodPressureRecorder (Activity activity, CardiologyLogger logger)
	    {
	        this.logger     = logger;
	        discoverable    = true;
	        this.logger.logOemMessage ("BloodPressureRecorder::BloodPressureRecorder");
	        
			Intent discoverableIntent = new Intent (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra (BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);

			activity.startActivity (discoverableIntent);

	    	try 
	    	{
	    		serverSocket = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord ("PWAccessP", SPP_UUID);

	    	}
	    	catch (IOException e) 
	    	{
				e.printStackTrace ();
		    	this.logger.logExceptionMessage ("BloodPressureRecorder::BloodPressureRecorder");
				// A null server socket makes every later `acceptConnection` call return false
				// right away.
				serverSocket = null;
			}
	    }

	    /**
	     * Client-mode constructor: no discoverability request and no server socket, so only
	     * `connectTo` is usable.
	     */
	    BloodPressureRecorder (CardiologyLogger logger)
	    {
	        this.logger     = logger;
	        discoverable    = false;
	        this.logger.logOemMessage ("BloodPressureRecorder::BloodPressureRecorder");
	    }

	    void destroy ()
	    {
	        // Closing the server socket first makes a blocked `accept` on another thread throw and
	        // return.
	        closeServer ();
	        closeConnection ();
	        logger.logOemMessage ("BloodPressureRecorder::Destroy");
	    }

	    boolean connectTo (String address)
	    {
	        logger.logOemMessage ("BloodPressureRecorder::Connect");

	        try 
	        {
	        	// A malformed address makes `getRemoteDevice` throw `IllegalArgumentException`,
	        	// which the outer catch handles.
	        	device = bluetoothAdapter.getRemoteDevice (address);

		        try 
		        {
		            socket = device.createRfcommSocketToServiceRecord (SPP_UUID);
		        } 
		        catch (IOException e) 
		        {
		            e.printStackTrace ();
		            logger.logExceptionMessage ("createRfcommSocketToServiceRecord");
		            socket = null;
	
		            return false;
		        }
	
		        try 
		        {
		            // Blocks until the remote side accepts or the attempt fails.
		            socket.connect ();
		            logger.logSystemMessage ("Connected Contec Recorder");
	
		            return true;
		        } 
		        catch (IOException e)
		        {
		            try 
		            {
		                socket.close ();
		            } 
		            catch (IOException ee)
		            {
		                ee.printStackTrace ();
		                logger.logExceptionMessage ("connect");
		            }
	
		            // Clearing the socket after a failed connect makes `disconnect` a no-op.
		            socket = null;
	
		            return false;
		        }
	        }
	        catch (IllegalArgumentException e)
	        {
	        	e.printStackTrace ();
	        	logger.logSystemError ("Illegal address: [" + address + "]");
	        	
	        	socket = null;
	        	
	        	return false;
	        }
	    }

	    void disconnect ()
	    {
	        logger.logOemMessage ("BloodPressureRecorder::Connect");

	        if (socket != null)
	        {
		        try
		        {
		            socket.close ();
		            logger.logSystemMessage ("Disonnected Contec Recorder");
		        }
		        catch (IOException e) 
		        {
		            e.printStackTrace ();
		            logger.logExceptionMessage ("TemperatureRecorder.Disconnect");
		        }
	        }
	    }
	    
	    public boolean acceptConnection () 
	    {
	    	if (serverSocket == null)
	    	{
	    		logger.logOemMessage ("Weight Recorder Not Connected");

	    		return false;
	    	}
	    	
	    	try 
	    	{
				// Blocks until a client connects; closing `serverSocket` from another thread ends
				// the wait with an `IOException`.
				clientSocket = serverSocket.accept ();

				if (clientSocket != null)
				{
					logger.logOemMessage ("Weight Recorder Connected");

					return true;
				}
			} 
	    	catch (IOException e) 
	    	{
				e.printStackTrace ();
				
				logger.logExceptionMessage ("BloodPressureRecorder.AcceptNewConnection");
			}

    		logger.logOemMessage ("Weight Recorder Not Connected");

	    	return false;
	    }
	    
	    public void closeServer ()
	    {
	    	if (serverSocket != null) 
	    	{
	    		try 
	    		{
					serverSocket.close ();
				} 
	    		catch (IOException e) 
				{
					e.printStackTrace ();
					
					logger.logExceptionMessage ("BloodPressureRecorder.CloseServer");
				}
	    	}
	    	
    		// Nulled even if `close` threw, so the next accept attempt fails at once.
    		serverSocket = null;
	    }
	    
	    public void closeConnection ()
	    {
	    	if (clientSocket != null)
	    	{
	    		try 
	    		{
					clientSocket.close ();
				} 
	    		catch (IOException e) 
				{
					e.printStackTrace ();
					
					logger.logExceptionMessage ("BloodPressureRecorder.CloseConnection");
				}
	    		
	    		clientSocket = null;
	    	}
	    }
	    
	    int readPacket ()
	    {
	    	// One buffer holds the 60-byte header first and is then reused for the body, so packet
	    	// bodies over 1024 bytes are rejected.
	    	byte header [] = new byte [1024];

	    	if (clientSocket == null)
	    	{
	    		logger.logSystemError ("Invalid Connection");
	    		
	    		return 0;
	    	}
	    	
	    	try 
	    	{
	    		InputStream is = clientSocket.getInputStream ();
	    		OutputStream os = clientSocket.getOutputStream ();
	    		
	    		int count, value;
	    		int packetType, packetLength, deviceType;
	    		
	    		// Reads the header one byte at a time and stops early on end of stream or a read
	    		// error; `count` reaches 60 only when the whole header arrived.
	    		for (count = 0; count < 60; count++)
	    		{
	    			try 
	    			{
						value = is.read ();
						
						if (value != -1)
						{
			    			header [count] = (byte) (value & 0xff);
			    			
							continue;
						}
					} 
	    			catch (IOException e) 
	    			{
						e.printStackTrace ();
						
						logger.logExceptionMessage ("BloodPressureRecorder.GetValue 2");
					}

	    			break;
	    		}
	    		
	    		if (count == 60)
	    		{
		    		// Fields are little-endian: bytes 02 00 give type 2.
		    		packetType   = (header [1] * 256) + header [0];
		    		packetLength = (header [5] * 16777216) + (header [4] * 65536) + (header [3] * 256) + header [2];
		    		// The low byte is masked and the high byte is not; bytes FF 02 give 2*256 +
		    		// 255 = 767.
		    		deviceType   = header [7] * 256 + (header [6] & 0xff);
		    		
		    		Log.i ("PBI", "Packet Type: " + packetType);
		    		Log.i ("PBI", "Packet Length: " + packetLength);
		    		Log.i ("PBI", "Device Type: " + deviceType);
		    		
		    		if (packetType != 2 || deviceType != 767)
		    		{
		        		logger.logSystemError ("Not a UA-767PBT Packet");
		    			
		    			return 0;
		    		}
		    		
		    		Log.i ("PBI", "Packet Flag: " + header [6]);
		    		Log.i ("PBI", "Packet Date: " + header [11] + "/" + header [12] + "/" + (header [9] + (header [10] * 256)));
		    		Log.i ("PBI", "Packet Time: " + header [13] + ":" + header [14] + ":" + header [15]);
		    		Log.i ("PBI", "Packet Xmit Date: " + header [18] + "/" + header [19] + "/" + (header [16] + (header [17] * 256)));
		    		Log.i ("PBI", "Packet Xmit Time: " + header [20] + ":" + header [21] + ":" + header [22]);
		    		Log.i ("PBI", "Device ID: " + 
		    					Integer.toHexString (header [23]) + ":" +
		    					Integer.toHexString (header [24]) + ":" +
		    					Integer.toHexString (header [25]) + ":" +
		    					Integer.toHexString (header [26]) + ":" +
		    					Integer.toHexString (header [27]) + ":" +
		    					Integer.toHexString (header [28]));
		    		Log.i ("PBI", "AP ID: " + 
		    					Integer.toHexString (header [29]) + ":" +
		    					Integer.toHexString (header [30]) + ":" +
		    					Integer.toHexString (header [31]) + ":" +
		    					Integer.toHexString (header [32]) + ":" +
		    					Integer.toHexString (header [33]) + ":" +
		    					Integer.toHexString (header [34]));
		    		Log.i ("PBI", "Device SN: " + new String (header, 35, 12));
		    		Log.i ("PBI", "Device Rev: " + header [59]);
		    		
		    		// Bytes are signed, so a high byte of 0x80 or more makes the length negative;
		    		// such lengths are rejected along with anything over 1024.
		    		if (packetLength < 0 || packetLength > header.length)
		    		{
		        		logger.logSystemError ("Invalid Packet Length: " + packetLength);
		    			
		    			return 0;
		    		}
		    		
		    		// The body overwrites the header from index 0, so header fields can't be read
		    		// after this point; `count` ends as the number of body bytes read.
		    		for (count = 0; count < packetLength; count++)
		    		{
		    			try 
		    			{
							value = is.read ();
							
							if (value != -1)
							{
				    			header [count] = (byte) (value & 0xff);
				    			
								continue;
							}
						} 
		    			catch (IOException e) 
		    			{
							e.printStackTrace ();
							
							logger.logExceptionMessage ("BloodPressureRecorder.GetValue 3");
						}

		    			break;
		    		}
		    		
		    		try 
		    		{
		    			// These four bytes are sent back to the sender whether or not the body
		    			// arrived complete.
		    			os.write ('P');		
		    			os.write ('W');		
		    			os.write ('A');		
		    			os.write ('3');		
					}
		    		catch (IOException e) 
		    		{
						e.printStackTrace ();
						
						logger.logExceptionMessage ("BloodPressureRecorder.GetValue 4");
					}
		    		
		    		Log.i ("PBI", "Packet: " + new String (header, 0, count));

		    		// The packet is accepted only if the full body arrived and it starts with the
		    		// ASCII characters "80".
		    		if (count == packetLength && 
		    				(header [0] == '8') && (header [1] == '0'))
		    		{
		    			return ((Character.digit ((char) header [4], 16) * 16) + Character.digit ((char) header [5], 16) * 1) +
							   ((Character.digit ((char) header [2], 16) * 16) + (Character.digit ((char) header [3], 16) * 1) +
							    (Character.digit ((char) header [4], 16) * 16) + (Character.digit ((char) header [5], 16) * 1)) * 65536;
		    		}

	        		logger.logSystemError ("Invalid Packet");

		    		return 0;
	    		}
	    		else
	    		{
	        		logger.logSystemError ("Could not read entire packet header");

		    		return 0;
	    		}
	    			
			} 
	    	catch (IOException e) 
			{
				e.printStackTrace ();
				
				logger.logExceptionMessage ("BloodPressureRecorder.GetValue 1");
			}

	    	return 0;
	    }
	    
	    int readBloodPressure ()
	    {
	    	// Holds one 12-byte record at a time.
	    	byte b [] = new byte [256];
	        int count = -1;
	        int sys;
	        
	        try 
	        {
	    		// Precondition: `connectTo` must have returned true, or `socket` is null here.
	    		OutputStream os = socket.getOutputStream ();
	    		InputStream is = socket.getInputStream ();
	    		
	    		// Sends the request byte 0x11 and expects two 0x11 bytes back before a record
	    		// count.
	    		os.write (0x11);
	    		
	    		if (is.read () == 0x11)
		    	{
		    		if (is.read () == 0x11)
	    			{
		    			// A count of 0, or -1 at end of stream, is treated as a bad reply.
		    			count = is.read ();
		    			
		    			if (count > 0)
		    			{
		    				for (int x = 0; x < count; x++)
		    				{
		    					// A short read marks that record as bad; if it was the last record
		    					// the loop ends and -1 is returned.
		    					if (is.read (b, 0, 12) == 12)
		    					{
		    						logger.logSystemMessage ("BP = " + (b [1] & 0xff) + " / " + (b [2] & 0xff));

		    						if (x == count - 1)
		    						{
		    							// first value in the upper 16 bits, second in the lower 16 bits
		    							sys = ((b [1] & 0xff) * 0x10000) + (b [2] & 0xff);
		    							
		    							// Only the last record is returned: b[1]=120 and b[2]=80
		    							// give 120*65536 + 80 = 7864400.
		    							return (sys);
		    						}
		    					}
		    					else
		    					{
		    						logger.logSystemError ("BAD COM 3");
		    					}
		    				}
		    			}
		    			else
		    			{
		    				logger.logSystemError ("BAD COM 3");
		    			}
	    			}
		    		else
		    		{
		    			logger.logSystemError ("BAD COM 2");
		    		}
		    	}
		    	else
		    	{
		    		logger.logSystemError ("BAD COM 1");
		    	}
	    	}
	        catch (IOException e) 
	        {
				e.printStackTrace ();
				
				logger.logExceptionMessage ("BloodPressureRecorder getOutputStream");
			}
	        
	        return (-1);
	    }
}
