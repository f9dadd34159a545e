/*
 * Static image helpers: reading a file into bytes, converting between JPEG bytes and Bitmaps,
 * rotating a Bitmap with a Matrix, and clipping a quadrilateral through the native dewarping
 * library. clipImage takes the corners' bounding box, sets the native long edge from its longer
 * side, and then calls the native dewarp, which writes to the given path. Most helpers catch
 * OutOfMemoryError and other exceptions, print them and return null.
 */
package com.zenvetia.colorpen.imageprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.zenvetia.dewsrc.JNISDK_DEWSRC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class ImageProcessingLib {

    /**
     * iFourPosition must hold eight values in the order upper-left x,y, upper-right x,y,
     * lower-left x,y, lower-right x,y; a shorter array throws inside the try and is only printed.
     * The result goes to iFileName, which is passed as both path arguments, and the method always
     * returns null.
     */
    public static Bitmap clipImage(byte[] iRawImage, float iFourPosition[], String iFileName) 
    {
        try 
        {
            int    iMinRow = 0;
            int    iMaxRow = 0;
            int    iMinCol = 0;
            int    iMaxCol = 0;
            
            int upper_left_x,upper_left_y,upper_right_x,upper_right_y,lower_left_x,lower_left_y,lower_right_x,lower_right_y;
            
            // The int cast truncates toward zero, so 12.9 becomes 12.
            upper_left_x = (int)iFourPosition[0];
            upper_left_y = (int)iFourPosition[1];
            
            upper_right_x = (int)iFourPosition[2];
            upper_right_y = (int)iFourPosition[3];
            
            lower_left_x  = (int)iFourPosition[4];
            lower_left_y  = (int)iFourPosition[5];
            
            lower_right_x = (int)iFourPosition[6];
            lower_right_y = (int)iFourPosition[7];
            
            int coordinate_A[] = {upper_left_x,     upper_left_y,   upper_right_x, upper_right_y,
            						lower_left_x,   lower_left_y,   lower_right_x, lower_right_y};
            
            int[] coordinate_B =  new int[4];
            int[] coordinate_D = new int[4];
            boolean     bImageLandscape  = false;
            // Splits the interleaved pairs into x values (coordinate_B) and y values
            // (coordinate_D): {10,20, 110,25, 12,80, 108,85} gives B={10,110,12,108} and
            // D={20,25,80,85}.
            for (int i = 0; i < 8; i += 2) 
            {
                coordinate_B[i / 2] = coordinate_A[i];
                coordinate_D[i / 2] = coordinate_A[i + 1];
            }
            
            
            // These start values are replaced by the first corner only while coordinates lie
            // between 0 and 9999.
            iMaxRow = -1;
            iMinRow = 10000;
            iMaxCol = -1;
            iMinCol = 10000;
            for (int i = 0; i < coordinate_B.length; i++) 
            {
                if (coordinate_B[i] > iMaxCol) 
                {
                	iMaxCol = coordinate_B[i];
                }

                if (coordinate_B[i] < iMinCol)
                {
                	iMinCol = coordinate_B[i];
                }

                
                if (coordinate_D[i] > iMaxRow) 
                {
                	iMaxRow = coordinate_D[i];
                }

                if (coordinate_D[i] < iMinRow)
                {
                	iMinRow = coordinate_D[i];
                }
                
            }

            // For the example above, the width is 110-10=100 and the height is 85-20=65, so the
            // box is landscape and the long edge is 100. Equal sides count as portrait and use the
            // height.
            if ((iMaxCol - iMinCol) > (iMaxRow - iMinRow)) 
            {
            	bImageLandscape = true;
            } 

            int rectangleHeight = iMaxRow - iMinRow;
            int rectangleWidth = iMaxCol - iMinCol;

            if (bImageLandscape) {
                JNISDK_DEWSRC.SetLongEdge(rectangleWidth);
            } else {
                JNISDK_DEWSRC.SetLongEdge(rectangleHeight);
            }

            // The length returned by the native call is only logged; it does not change the return
            // value.
            int iLen = JNISDK_DEWSRC.daqdewarping(iRawImage , 1, coordinate_A , 1, 0,0,iFileName.getBytes(),iFileName.getBytes());

            Log.d("ImageProcessingLib" , "clipImage iLen: " + iLen);

            
        }
        catch (OutOfMemoryError e) 
        {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encodes at JPEG quality 100, and the whole stream is returned as one array.
     */
    public static byte[] bitmap2Bytes(Bitmap iBitmap) 
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        iBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null for a null or recycled bitmap, or when the new bitmap cannot be allocated. The
     * source bitmap is not recycled here.
     */
    public static Bitmap rotateImage(Bitmap iBitmap, int iRotateAngle) 
    {
        if (iBitmap == null || iBitmap.isRecycled()) return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(iRotateAngle);
        try
        {
            return Bitmap.createBitmap(iBitmap, 0, 0, iBitmap.getWidth(), iBitmap.getHeight(), matrix, true);
        }
        catch(OutOfMemoryError e) 
        {
            return null;
        }
    }

    /**
     * An empty array returns null at once; decode failures and out-of-memory errors also give
     * null.
     */
    public static Bitmap bytes2Bitmap(byte[] iByteArray) 
    {
        if (iByteArray.length == 0) return null;

        try {
            return BitmapFactory.decodeByteArray(iByteArray, 0, iByteArray.length);
        } catch (OutOfMemoryError e) 
        {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sizes the buffer from available() and fills it with one read. A missing file returns null.
     */
    public static byte[] getJpegBuffer(String iFileName) 
    {
    	byte[] buffer = null;
    	File fil      = new File(iFileName);

        if(fil.exists())
        {
            try 
            {
            	FileInputStream in = new FileInputStream(fil);
            	buffer = new byte[in.available()];
            	in.read(buffer);
            	in.close();
            } 
            catch(OutOfMemoryError e) 
            {
                e.printStackTrace();    
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
