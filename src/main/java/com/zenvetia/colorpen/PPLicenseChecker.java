/*
 * Builds a newline-separated key:value request, encodes it through native code, posts it to a
 * license server over HTTP and turns the reply into an integer result code. getWifiMacAddress and
 * getMACAddress produce a colon-free uppercase hardware address, getUrlData assembles the request
 * text from caller fields, and doServerChecker sends that text and interprets the reply. A reply
 * starting with "ng" has its tail parsed as the code, while an even-length hex reply is unpacked
 * to bytes and handed with aPath and code to a native decoder whose return value becomes the
 * result.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenvetia.lite.JNISDK_LITE;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class PPLicenseChecker {
	private final String TAG = "PPLicenseChecker";
	public static final String URL = "http://sw-license.vendor.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_KEY";
	/**
	 * Keys written into the request body by getUrlData, in this order.
	 */
	private static final String PARAM_CMD = "cmd";
	private static final String PARAM_SNID = "snid";
	private static final String PARAM_HWID = "hwid";
	private static final String PARAM_DTYPE= "dtype";
	private static final String PARAM_EMAIL= "email";
	
	/**
	 * Values for the aCmd argument of getUrlData.
	 */
	public static final String PARAM_CMD_REGISTER = "register";
	public static final String PARAM_CMD_QUERY = "query";
	
	/**
	 * Device type values for aDType; each is a distinct single bit (1, 2, 4, 8).
	 */
	public static final int PARAM_DTYPE_IPHONE = 1;
	public static final int PARAM_DTYPE_ANDROID = 2;
	public static final int PARAM_DTYPE_WP7 = 4;
	public static final int PARAM_DTYPE_WP8 = 8;
	
	public static final int RET_QUERY_ACTIVED = 3;
	public static final int RET_REGISTER_OK = 1;
	public static final int RET_UNKNOW_ERR = -1;
	public static final int RET_PARAM_ERR = -2;
	public static final int RET_SNID_ERR = -3;
	public static final int RET_QUOTA_ERR = -4;
	public static final int RET_NOFOUND = -11;
	public static final int RET_REGISTER_SN_ERR = -21;
	public static final int RET_CODE_REGISTER_SVR_ERR = -24;
	public static final int RET_DEVID_NOFOUND = -25;	
	public static final int RET_REGISTER_PLATFORM_ERR = -30;
		
	/**
	 * Local failure codes; doServerChecker assigns the matching literals (-5000 to -5005) rather
	 * than these names, so both must be kept in step.
	 */
	public static final int RET_LICENSE_CHECKER_UNKNOW_ERROR = -5000;
	public static final int RET_LICENSE_CHECKER_DATA_NULL_ERROR = -5001;
	public static final int RET_LICENSE_CHECKER_DATA_LENGTH_ERROR = -5002;
	public static final int RET_LICENSE_CHECKER_TIMEOUT_ERROR = -5003;
	public static final int RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR = -5004;
	public static final int RET_LICENSE_CHECKER_URL_NULL_ERROR = -5005;
	
	
	private static final String PARAM_RET_HWID = "hwid";
	private static final String PARAM_RET_CODE = "code";

	public PPLicenseChecker()
	{

	}
	
	/**
	 * Prefers the address WifiManager reports for the current connection; when that is null it
	 * reads wlan0, then eth0, from the network interfaces. Colons are stripped, so "AA:BB:CC"
	 * becomes "AABBCC", and an empty string is returned when neither interface yields an address.
	 */
	public static String getWifiMacAddress(Context context) {
		String macAddress = "";
		WifiManager wifiMan = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		if(wifiMan.getConnectionInfo().getMacAddress()!=null)
			macAddress = wifiMan.getConnectionInfo().getMacAddress()
                .toUpperCase();
		else{
			macAddress = getMACAddress("wlan0");
			// An empty result from wlan0 (interface absent or no hardware address) falls through
			// to eth0.
			if(macAddress.length()==0)
				macAddress = getMACAddress("eth0");
		}
		return macAddress.replace(":", "");
	}
	
	/**
	 * Takes the first interface whose name matches interfaceName case-insensitively; a null name
	 * matches the first interface listed. Each byte becomes two uppercase hex digits, so {0x0A,
	 * 0x1B} gives "0A1B". Returns an empty string when nothing matches, the match has no hardware
	 * address, or enumeration throws.
	 */
	public static String getMACAddress(String interfaceName) {
		  try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface intf : interfaces) {
		      if (interfaceName != null) {
		        if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
		      }
		      byte[] mac = intf.getHardwareAddress();
		      // Returns at once instead of trying further interfaces, because the named one has
		      // been found.
		      if (mac==null) return "";
		      StringBuilder buf = new StringBuilder();
		      for (int idx=0; idx<mac.length; idx++)
		        buf.append(String.format("%02X:", mac[idx]));
		      if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		      return buf.toString().replace(":", "");
		    }
		  } catch (Exception ex) {
		   ex.printStackTrace();
		  }
		  return "";
	}
	
	/**
	 * Concatenates five key:value lines, each ending in a newline, in the fixed order cmd, snid,
	 * hwid, dtype, email. For example ("register", "S1", "AABB", 2, "x") gives
	 * "cmd:register\nsnid:S1\nhwid:AABB\ndtype:2\nemail:x\n". Values go in unescaped, and a null
	 * argument appears as the text null.
	 */
	public static String getUrlData(String aCmd,String aSnId,String aDevInfo,int aDType,String aMail)
	{
	    String data = "";
	    String k = "";    
	    k  = PARAM_CMD;
	    k += ":";
	    k += aCmd;
	    k += "\n";
	    
	    k += PARAM_SNID;
	    k += ":";
	    k += aSnId;
	    k += "\n";
	    
	    k += PARAM_HWID;
	    k += ":";
	    k += aDevInfo;
	    k += "\n";
	    
	    k += PARAM_DTYPE;
	    k += ":";
	    k += aDType;
	    k += "\n";
	    
	    k += PARAM_EMAIL;
	    k += ":";
	    k += aMail;
	    k += "\n";
	    data += k;
	    return data;
	}
	
	/**
	 * Returns -5001 for a null URL or data and -5002 for an empty one, before any network work.
	 * Otherwise it encodes data natively, POSTs it, reads the whole reply into one string and maps
	 * it to a result code. aPath and code are used only by the native decoder on a hex reply.
	 */
	public int doServerChecker(String aURL,String data,String code,String aPath)
	{
		
	    URL url;
	    int ResQueryLength = 0;
	    // Starts as the generic failure, so a path that sets nothing else reports -5000.
	    int doSuccess = -5000;
	    int data_length = 0;
	    if(aURL == null || data == null )
	    {
	    	doSuccess = -5001;
	    	 Log.d(TAG,"doServerChecker doSuccess = RET_LICENSE_CHECKER_DATA_NULL_ERROR");
	    	return doSuccess;
	    }
	    
	    data_length = data.length();
	    if(aURL.length() <= 0 || data_length <= 0)
	    {
	    	doSuccess = -5002;
	    	 Log.d(TAG,"doServerChecker doSuccess = RET_LICENSE_CHECKER_DATA_LENGTH_ERROR");
	    	return doSuccess;
	    }
	    
	    HttpURLConnection conn = null;	    
	    byte[]  getSendData;
	    
        try {
            // Stays -5005 if the native encoder reports zero or fewer bytes, since that branch
            // only logs.
            doSuccess = -5005;
            url = new URL(aURL);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null){
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);                
                // The connection is opened lazily by getOutputStream inside the inner try, so a
                // connect exceeding 5000 ms reaches its SocketTimeoutException handler and yields
                // -5003.
                conn.setConnectTimeout(5000);
                
                // Twice the input length plus 10, e.g. 60 characters give 130 bytes; the native
                // encoder writes into this buffer and returns how many bytes it used.
                int buffer_length = data_length*2 + 10;
                byte[] reEncodeData = new byte[buffer_length];
                
                data_length = com.zenvetia.lite.JNISDK_LITE.UrlEasyEncodeEx_Bin(data.getBytes(),
                		data.getBytes().length, reEncodeData, 11);
                
                if (data_length > 0){
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Content-Length", String.valueOf(data_length));
                    // Copies only the used prefix so the body matches the Content-Length header.
                    getSendData = new byte[data_length];   
                    for(int i=0; i<data_length; i++){
                    	getSendData[i] = reEncodeData[i];
                    }
                    
                    String ret = "";
                    try{
                    	DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    	out.write(getSendData);                    	
                    	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF8"));
                    	String query_string = "";
                        // readLine drops line terminators, so a multi-line reply is joined with no
                        // separators.
                        while ((ret = reader.readLine()) != null){
                        	query_string += ret ;
                        }                    
                        // "ng" + separator + error code
                        if(query_string.charAt(0)=='n' && query_string.charAt(1)=='g')
                        {
                        	String tmp = "";
                        	ResQueryLength = query_string.length();                        	
                        	// Skips the two marker letters and one separator character, so
                        	// "ng:-21" leaves "-21" and a result of -21.
                        	for(int i=3;i < ResQueryLength;i++)
                        	{
                        		tmp += query_string.charAt(i);
                        	}
                        	
                        	try
                        	{
                        		// On a non-numeric tail the result keeps its earlier value, -5005.
                        		doSuccess = Integer.valueOf(tmp);	
                        	}catch(NumberFormatException e)
        	                {
        	                	Log.d(TAG," NumberFormatException e: " + e);
        	                }
                        	Log.d(TAG,"doServerChecker doSuccess = Integer.valueOf(getErrCode) doSuccess: " + doSuccess);
                        }
                        else 
                        {
                        	if(query_string != null)
                        	{
                        	// An odd length cannot be split into byte pairs, so the result is
                        	// -5000.
                        	if((query_string.getBytes().length%2) ==0)                        		
                        	{
        						boolean bRet = false;
        						// bRet ends true only if every byte is a hex digit; the first
        						// other byte stops the loop with false.
        						for(int i=0;i<(query_string.getBytes().length);i++)
        						{
        							if((query_string.getBytes()[i]>='a' && query_string.getBytes()[i]<='f')
        							||(query_string.getBytes()[i]>='A' && query_string.getBytes()[i]<='F')
        							||(query_string.getBytes()[i]>='0' && query_string.getBytes()[i]<='9'))
        							{
        								bRet = true;
        							}
        							else
        							{
        								bRet = false;
        								break;
        							}
        					    }
        						
        						if(bRet == true)	
        						{
        							// hex text -> raw bytes for the native decoder
        							buffer_length = 2* query_string.getBytes().length + 10;
        							// Each pair of hex characters packs into one byte, high nibble
        							// first, e.g. "1AF0" gives {0x1A, 0xF0} with count 2; the
        							// buffer is larger than the n/2 bytes used.
        							byte[]  getData = new byte[buffer_length];
                            		int count = 0;
                            		for(int i=0;i<query_string.getBytes().length;i+=2)
                            		{
                            		    getData[count] = (byte) ((Hex2Value(query_string.getBytes()[i])<<4) & 0xF0);
                            		    getData[count] |= ((byte)Hex2Value(query_string.getBytes()[i+1]) & 0x0f);
                            		    count++;	    			   
                            		}
                            		// The native decoder's return value becomes the result; aPath
                            		// goes in as bytes and code as characters.
                            		doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin(aPath.getBytes(), getData, count, code.toCharArray(), 11);
                            		Log.d(TAG,"doServerChecker doSuccess = JNISDK_LITE.ServerEasyDecodeEx_Bin(aPath.getBytes(), getData, count, aKey.toCharArray(),JNISDK_LITE.WDS_PLAY_VERSION) doSuccess: " + doSuccess);                         		
            					}
        						else
        						{
        							doSuccess = -5000;
        						}
                        	}                    		
                        	else
                        	{
                        		doSuccess = -5000;
                        	}
                        	}
                        	else
                        	{
                        		doSuccess = -5004;
                        		Log.d(TAG,"doServerChecker doSuccess = RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR");
                        	}
                        }
                        try
                        {
                        	reader.close();
                        }
                        catch (IOException e)
                        {
                        	e.printStackTrace();
                        }
                    }
                    catch (SocketTimeoutException e) 
                    {                    	
                    	e.printStackTrace();
                    	doSuccess = -5003;
                    	 Log.d(TAG,"doServerChecker doSuccess = RET_LICENSE_CHECKER_TIMEOUT_ERROR");
                    }
                }
                else
                {
                	Log.d(TAG,"doServerChecker doSuccess = RET_LICENSE_CHECKER_URL_NULL_ERROR");                	                	
                }
            }
            else
            {
            	doSuccess = -5000;
            }
        } catch (IOException e) {
        	// Any other I/O failure, including a malformed URL or an HTTP error status raised by
        	// getInputStream, becomes -5000.
        	doSuccess = -5000;
            e.printStackTrace();
		}                
	    return doSuccess;
	}
	
	/**
	 * Maps a hex digit to its value 0 to 15, e.g. 'c' to 12 and '7' to 7; the caller checks
	 * beforehand that each byte is a hex digit.
	 */
	private int Hex2Value(byte c)
	{
		if(c>='0' && c<='9')
			c = (byte) (c-'0');
		else if(c>='a' && c<='z')
			c = (byte) (c-'a'+10);
		else if(c>='A' && c<='Z')
			c = (byte) (c-'A'+10);
		return c;
	}
	
}
