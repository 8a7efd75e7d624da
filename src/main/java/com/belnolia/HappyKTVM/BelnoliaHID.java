/*
 * Drives a USB HID device through Android's host API, with all state held in static fields.
 * initBelnoliaHIDDev opens the device, claims an interface and binds m_UsbRequest to its interrupt
 * IN endpoint; writeDev and readDev need that connection and request, and freeBelnoliaHIDDev
 * releases both. Every command is a 64-byte report: byte 0 is the command code, byte 1 a parameter
 * selector, byte 2 a value or status, and byte 3 the sequence counter m_sn. pair polls on a worker
 * thread and reports through m_Handler to the callback set by setEventCallBack.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnolia.HappyKTVM.jni.JNIServiceCallback;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class BelnoliaHID 
{
	static Activity   m_container=null;	
	static UsbManager m_UsbManager=null;
	static UsbRequest m_UsbRequest=null;
	static UsbDeviceConnection m_UsbConnection=null;
	
	/**
	 * Codes from HID_SETPARAMETER to HID_SWI2UDISC go in byte 0 of a report, except HID_ECHO,
	 * HID_MICVOL and HID_SPKVOL, which go in byte 1 under HID_SETPARAMETER.
	 */
	final static byte HID_SETPARAMETER=0x30;//设置参数
	final static byte HID_GETPARAMETER=0x31;//获取参数
	final static byte HID_PARACHG=0x32;//参数更改
	final static byte HID_GETVERSION=0x33;//版本
	final static byte HID_PAIRSTART=0x50;//配对开始
	final static byte HID_PAIRSTOP=0x51;//配对停止
	final static byte HID_GETPAIRSTATE=0x52;//获取配对状态
	final static byte HID_ECHO=0x40;//设置回音
	final static byte HID_MICVOL=0x41;//设置话筒	
	final static byte HID_SPKVOL=0x42;//设置喇叭
	final static byte HID_SWI2UDISC=0x60;//切换到U盘模式	
	
	//sn号
	static byte m_sn=0;
	
	final static byte P_Idel=0;
	final static byte P_Start=1;
	final static byte P_WaitConect=2;
	final static byte P_SendReturn=3;
	final static byte P_WaitAck=4;
	final static byte P_CodeWrite=5;
	final static byte P_PairDone=6;
	final static byte P_MaxSupport=7;	
		
	//配对时进行的回应	
	final static byte KK_P_PAIRING=((byte)0x80);
	/**
	 * These are compared with byte 2 of a HID_GETPAIRSTATE reply; the (byte) casts make them
	 * negative, so they equal the signed bytes read into the buffer.
	 */
	final static byte KK_P_PAIRED_ONE=((byte)0x81);
	final static byte KK_P_PAIRED_OK=((byte)0x82);
	final static byte KK_P_PAIR_TIMEOUT=((byte)0x83);
		
	private static  JNIServiceCallback m_Callback=null;
	/**
	 * Cleared by pair and set by cancelPair; the pair worker checks it once per poll.
	 */
	private static boolean  m_IsCancelPair;
	
	public static void init()
	{
		//nothing
	}
	
	public static void deInit()
	{
		//nothing
	}
	
	public static void setEventCallBack(JNIServiceCallback callback)
	{
		m_Callback=callback;	
	}
	
	/**
	 * Finds the first interrupt endpoint whose direction is not OUT. It opens the device and
	 * force-claims that endpoint's interface, detaching any kernel driver; if the claim fails, it
	 * closes the connection and keeps scanning. Returns false when there are no interfaces, no
	 * permission or no claimable endpoint.
	 */
	public static boolean initBelnoliaHIDDev(UsbManager UsbMgr,UsbDevice device)
	{
		int i,n;
		int endcount;
		UsbInterface interf=null;
		UsbEndpoint ep=null;
		boolean found=false;
		
		int count=device.getInterfaceCount();
		if (count<=0) return false;
		for(n=0;n<count;n++)
		{
            interf=device.getInterface(n);
            if (interf.getEndpointCount()<=0) continue;
            
    	    endcount = interf.getEndpointCount();
            // Iterate the endpoints
            for(i = 0; i < endcount; i++)
            {
            	ep = interf.getEndpoint(i);
            			
            	Log.i("HID:", String.valueOf(ep.getType()));
            		
            	if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT && ep.getDirection()!=UsbConstants.USB_DIR_OUT)
	    		{
            		if(ep.getDirection() == UsbConstants.USB_DIR_IN)
            	    {
            			Log.i("HID","IN ENDPOINT");
            	    }
	    			if (UsbMgr.hasPermission(device))
	    			{	    				
	    			    m_UsbConnection = UsbMgr.openDevice(device);
	    			    if (m_UsbConnection!=null)
	    			    {
	    			    	if (m_UsbConnection.claimInterface(interf, true))
	    			    	{
    			    		 Log.i("HID","找到接口");	    			    
	    		             
	    		             found = true;
	    		             // This break and the outer one leave ep pointing at the claimed
	    		             // endpoint, which the UsbRequest below is bound to.
	    		             break;
	    			    	}else
	    			    	{
	    			    		m_UsbConnection.close();
	    			    	}
	    			    }
	    			}
	    			else
	    			{
	    				Log.i("HID","没有权限");
	    			}
	    		}
            }
            
            if (found)
            	break;
		}
            
		if (found)
		{				//创建一个UsbRequest对象
			m_UsbRequest = new UsbRequest();
			//初始化
			m_UsbRequest.initialize(m_UsbConnection, ep);
			
			Log.i("HID","usb audio plugin");
		}			
		return found;
	}

	/**
	 * Returns true only when a connection was open; both fields end up null, so isConnected
	 * reports false afterwards.
	 */
	public static boolean freeBelnoliaHIDDev(UsbManager UsbMgr)
	{
		boolean ret=false;
		
	    if (m_UsbRequest!=null)	   
	    	m_UsbRequest.close();	    
	    m_UsbRequest=null;
	    
		if (m_UsbConnection!=null)
		{
			m_UsbConnection.close();//close devices
			ret=true;
		}
		m_UsbConnection=null;
		Log.i("HID","usb audio plugout");
		
		return ret;
	}
	
	
	
	//写数据
	public static boolean writeDev(byte[] sendbuf)
	{	
		// Reports are always 64 bytes: a 10-byte sendbuf goes out as those 10 bytes plus 54 zeros,
		// and anything over 64 is rejected.
		final int ep_len=64;
		byte[] Sendbytes = new byte[ep_len];
		
	    int i,len=sendbuf.length;
		boolean err;
	
		if (m_UsbConnection==null)
		{
			Log.e("HID","Device is not Connected");
			return false;
		}
		
		if(len > ep_len)
		{
			Log.e("HID", "Send buffer length is overflow, " + sendbuf.length);			
			return false;
		}
		
		for(i = 0; i < len; i++)
			{
				Sendbytes[i] = sendbuf[i];
			}

		// HID SET_REPORT class request (bmRequestType 0x21, bRequest 0x09) for output report ID 0
		// (wValue 0x0200) to interface 3, with a 5000 ms timeout; controlTransfer returns -1 on
		// failure.
		int ret=m_UsbConnection.controlTransfer(0x21, 0x09, 0x0200, 0x03, Sendbytes, Sendbytes.length, 5000);	
		
		err= (ret != -1);
		return err;
	}
	
	//读数据
	public static boolean readDev(byte[] readbuf)
	{
		// Queues a 64-byte read on the claimed endpoint, blocks in requestWait until a request
		// completes, then copies the first readbuf.length bytes into readbuf. Requires
		// m_UsbRequest from initBelnoliaHIDDev; the result is whether queue() accepted the
		// request.
		int len=readbuf.length;
		ByteBuffer Receivebytes;
		UsbRequest response=null;
		boolean ret;
		final int ep_len=64;
		
		if (m_UsbConnection==null)
		{
			Log.e("HID","Device is not Connected");
			return false;
		}
		
		if(len > ep_len)
		{
			Log.e("HID", "readbuf buffer length is overflow, " + readbuf.length);			
			return false;
		}
		
		Receivebytes=ByteBuffer.allocate(ep_len);
		
	    ret=m_UsbRequest.queue(Receivebytes, Receivebytes.capacity());
	    response = m_UsbConnection.requestWait();
        if (response == m_UsbRequest)
        {
        	Log.i("HID", "received correct request data");
        }
		
		// Resetting the position makes get copy from the first received byte.
		Receivebytes.position(0);
		Receivebytes.get(readbuf);
		
		return ret;
	}
	
	/**
	 * Built with the no-argument constructor during class initialization, so messages run on the
	 * Looper of the thread that loads this class. what 0 reports pair result 0, what 1 forwards
	 * the Integer result from the worker.
	 */
	private static Handler m_Handler=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case 0://cancel
					if (m_Callback!=null)
					{
						m_Callback.eventCallback("pair", 0);
					}
					break;
				case 1://done
					if (m_Callback!=null)
					{
						m_Callback.eventCallback("pair", (Integer)msg.obj);
					}
					break;
			}
		};
	};
	
	/**
	 * Returns 0 at once and pairs on a new thread. It sends HID_PAIRSTART, then polls
	 * HID_GETPAIRSTATE up to 100 times 200 ms apart, about 20 s plus transfer time. The result is
	 * 2 when KK_P_PAIRED_OK ends the loop, 1 when only KK_P_PAIRED_ONE was seen, and 0 otherwise.
	 * After a cancel, the thread returns without a callback.
	 */
	public static int pair()
	{
		m_IsCancelPair = false;
		new Thread(new Runnable() {
			public void run() {
				int count;
				int ret=0;
				final int resendcount=100;
				byte[] Sendbytes = new byte[64];
				Sendbytes[0] = HID_PAIRSTART;
				Sendbytes[3] = m_sn++;
				
				if (writeDev(Sendbytes))
				{
					for (count=0;count<resendcount;count++)
					{
						//发送获取状态
						Sendbytes[0] = HID_GETPAIRSTATE;
						Sendbytes[3] = m_sn;
						
					    if (writeDev(Sendbytes))
					    {//读取返回消息						
					    	if (readDev(Sendbytes))
					    	{
					    		// Replies whose sequence byte is below m_sn are stale, so they are
					    		// skipped by reading again.
					    		while (Sendbytes[3]<m_sn)
					    			readDev(Sendbytes);
					    		if (Sendbytes[0] == HID_GETPAIRSTATE)
					    		{//如果成功
					    			if (Sendbytes[2] ==(int) KK_P_PAIRED_ONE)
					    			{
					    				Log.i("HID","PAIR ONE");
					    				ret=1;
					    			}
					    			if (Sendbytes[2] == (int)KK_P_PAIRED_OK){					    			    
					    				Log.i("HID","PAIR TWO");
					    				m_sn++;
					    				ret=2;											
					    				break;//成功	
					    			}
					    		}
				    			Log.w("HID","Sendbytes[0]="+Sendbytes[0]);
				    			Log.w("HID","Sendbytes[2]="+Sendbytes[2]);
				    			
					    	}	
					    }

						if (m_IsCancelPair)
						{
							return;
						}
						
		                try {
							  Thread.sleep(200);
		                } catch (InterruptedException e) {
						    e.printStackTrace();
		                }								
					}
				}
				
				//消息发送不管成功失败				
				Sendbytes[0] = HID_PAIRSTOP;
				// HID_PAIRSTOP is sent even when pairing or the start write failed; if this write
				// fails, the callback gets 0 instead of the result.
				Sendbytes[3] = m_sn++;
				if (writeDev(Sendbytes))
				{
					// send message
	                Message msg = Message.obtain();
					msg.what =1;
					msg.obj = ret;
					m_Handler.sendMessage(msg);	
				}
				else
				{//失败
					m_Handler.sendEmptyMessage(0);
				}
			}
		}).start();
		
		return 0;
	}
	
	/**
	 * Besides setting the cancel flag, this sends HID_PAIRSTOP itself, because a cancelled worker
	 * sends none; returns -1 only if the write fails.
	 */
	public static int cancelPair()
	{
		m_IsCancelPair = true;
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_PAIRSTOP;
		Sendbytes[3] = m_sn++;
		if (!writeDev(Sendbytes))
		{//失败
			return -1;			
		}
		
		return 0;
	}
	
	public static boolean isConnected()
	{
		return (m_UsbConnection!=null);
	}
	
    public static String getHIDSN()
    {
    	return "";
    }
    
	/**
	 * Returns reply bytes 4 to 63 as a 60-char string, each byte widened to a char, so trailing
	 * zeros stay in it. Returns an empty string if the write, the read or the command echo fails.
	 * m_sn advances in every case.
	 */
	public static String getHIDVersion()
	{
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_GETVERSION;
		Sendbytes[3] = m_sn;
		
	    if (writeDev(Sendbytes))
	    {//读取返回消息	
	    	if (readDev(Sendbytes))
	    	{
	    		while (Sendbytes[3]<m_sn)
	    			readDev(Sendbytes);
	    		//receive
	    		if (Sendbytes[0] == HID_GETVERSION)
	    		{//如果成功
	    			Log.i("HID","GETVERSION OK");
	    			m_sn++;
	    			
	    			//Hardware version
	    			char str[] = new char[64];//将byte数组转换成char数组
			    	for(int n=0;n < 64;n++){
			    		str[n]=(char)Sendbytes[n];
			    	}
	    			return String.copyValueOf(str,4,str.length-4);
	    		}
	    	}	
	    }		
		//失败
		m_sn++;
		return "";		
	}
	
    /**
     * The three volume setters put the parameter code in byte 1 and val in byte 2, read no reply,
     * and return -1 only when the write fails.
     */
    public static int setEchoVol(byte val)
	{
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_ECHO;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn++;
		
		if (!writeDev(Sendbytes))
		{//失败
			return -1;
		}
		
		return 0;
	}
	
    public static int setMICVol(byte val)
	{
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_MICVOL;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn++;
		
		if (!writeDev(Sendbytes))
		{//失败
			return -1;
		}
		
		return 0;
	}
	
    public static int setSpeakerVol(byte val)
	{
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SETPARAMETER;
		Sendbytes[1] = HID_SPKVOL;
		Sendbytes[2] = val;
		Sendbytes[3] = m_sn++;
		
		if (!writeDev(Sendbytes))
		{//失败
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Set only by a successful switchToUDisc write and cleared by switchToUAC, which sends nothing
	 * to the device.
	 */
	private static boolean m_uac2udisc=false;
	
    public static int switchToUDisc()
	{
		byte[] Sendbytes = new byte[64];
		Sendbytes[0] = HID_SWI2UDISC;
		Sendbytes[1] = 0x06;
		Sendbytes[2] = (byte)0x88;
		Sendbytes[3] = m_sn++;
		
		if (writeDev(Sendbytes))
		{//成功
			m_uac2udisc=true;
		}
		else
		{//失败
			return -1;
		}
		
		return 0;
	}
    
	public static void switchToUAC()
	{
		m_uac2udisc=false;
	}
	
	public static boolean isUacToUDisc()
	{
		return m_uac2udisc;
	}
	
	public static boolean isBelnoliaHIDDev(UsbDevice device)
	{
      return (device.getVendorId()==3468 &&
           		device.getProductId()==259) ;
	}
		
	/**
	 * Returns the first attached device that matches isBelnoliaHIDDev, or null when none does.
	 */
	public static UsbDevice detectBelnoliaHIDDev(UsbManager UsbMgr)
	{
		UsbDevice UsbDev=null;
	    HashMap<String, UsbDevice> usbDeviceList = UsbMgr.getDeviceList();
	    if (usbDeviceList!=null)
	    {
		    Iterator<UsbDevice> usbDeviceIterator = usbDeviceList.values().iterator(); 
		   
		    while(usbDeviceIterator.hasNext()) 
		    {
		        UsbDev = usbDeviceIterator.next();
		        if (UsbDev==null)
		        {
		            continue;
		        }
		        
		        if (isBelnoliaHIDDev(UsbDev))
		        {
		        	Log.d("HID","Find BELNOLIA HID DEVICE");
		        	break;
		        }else
		        {
		        	// Resetting to null makes the method return null when the last device checked
		        	// does not match.
		        	UsbDev=null;
		        }
		    }
	    }
	    return UsbDev;
	}
}
