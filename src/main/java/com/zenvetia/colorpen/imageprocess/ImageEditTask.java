/*
 * Runs one rotate or clip job in the background on a photo's line image file and original image
 * file, writing each result back to the same path. The constructor copies the two paths and the
 * angle from the PhotoInfo. doInBackground picks the job from the IPType. onPostExecute then tells
 * the given Handler that processing has finished. The line image is handled only when the photo is
 * not marked as original, and it is always processed before the original image.
 */
package com.zenvetia.colorpen.imageprocess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.PhotoInfo;
import com.zenvetia.dewsrc.JNISDK_DEWSRC;

public class ImageEditTask extends AsyncTask<Long, Integer, Long> {

    public enum IPType {
        CLIP, ROTATE, ROTATE_AND_CLIP, NONE
    }

    private IPType mIPType      = IPType.CLIP;
    /**
     * Shared by every task. CLIP reads this static value, and clip does its work only while it is
     * 0.
     */
    public static int mDocOrBookCut = 0;
    private final String DRAFT_FILE_NAME = "draft.png";
    private byte[] mRawImage      = null;
    private int mAngle            = 0;
    private Context mContext      = null;
    private float[] mRect         = null;
    private Handler mMessageHandler = null; 
    private PhotoInfo mPhotoInfo  = null;
    private String mLineImageFilePath = null;
    private String mOriginalImageFilePath = null;

    /**
     * Paths and angle are read from the PhotoInfo here, so the job uses the values the PhotoInfo
     * held when the task was built.
     */
    public ImageEditTask(Context context, IPType iIPType, PhotoInfo iPhotoInfo, float[] iRect, Handler iMessageHandler, int iDocOrBookCut) 
    {
        mPhotoInfo = iPhotoInfo;
        mLineImageFilePath = mPhotoInfo.mLineImageStorePath;
        mOriginalImageFilePath = mPhotoInfo.mOriginalImageStorePath;
        mIPType = iIPType;
        mContext = context;
        mRect = iRect;
        mMessageHandler = iMessageHandler;
        
        mAngle = mPhotoInfo.mAngle;
    }

    /**
     * Only CLIP returns clip's 1L; the other types, including NONE, fall through to 0L.
     * onPostExecute ignores this value either way.
     */
    @Override
    protected Long doInBackground(Long... arg0) 
    {
        switch(mIPType)
        {
            case ROTATE:
                rotate();
                break;
            case CLIP:
                return clip(mRect, mDocOrBookCut);
            case ROTATE_AND_CLIP:
                rotateAndClip(mRect);
                break;
            default:
                break;
        }

        return 0L;
    }

    /**
     * Clips both images with iRect, but only when mAngle is non-zero; an angle of 0 leaves both
     * files untouched.
     */
    private void rotateAndClip(float iRect[]) 
    {
        if ( mAngle != 0 ) 
        {
            if(!mPhotoInfo.mIsOriginal)
            {	
                mRawImage = ImageProcessingLib.getJpegBuffer(mLineImageFilePath);   

                if (mRawImage != null)
                {	
                    ImageProcessingLib.clipImage(mRawImage, iRect, mLineImageFilePath);
                }

                // The buffer is cleared before the original image is loaded, so the line image
                // bytes can be freed first.
                mRawImage = null;
            }

            mRawImage = ImageProcessingLib.getJpegBuffer(mOriginalImageFilePath);

            if (mRawImage != null)
            {	
                ImageProcessingLib.clipImage(mRawImage, iRect, mOriginalImageFilePath);
            }
        }
    }

    /**
     * Passes each file's bytes, the angle and the same path as bytes to the native RotateImage,
     * which writes to that path. An angle of 0 skips everything.
     */
    private void rotate() 
    {
        if ((mAngle != 0)) 
        {
            if (!mPhotoInfo.mIsOriginal) 
            {	
                mRawImage = ImageProcessingLib.getJpegBuffer(mLineImageFilePath);
                JNISDK_DEWSRC.RotateImage(mRawImage,mAngle,mLineImageFilePath.getBytes());
            }
            
            mRawImage = null;

            mRawImage = ImageProcessingLib.getJpegBuffer(mOriginalImageFilePath);
            JNISDK_DEWSRC.RotateImage(mRawImage,mAngle,mOriginalImageFilePath.getBytes());
        }
    }

    /**
     * Returns 1L whether or not any clipping happened. A non-zero iDocOrBookCut skips both images.
     */
    private long clip(float iRect[], int iDocOrBookCut) 
    {
        if ( iDocOrBookCut == 0 )
        {
            if (!mPhotoInfo.mIsOriginal) 
            {	
                mRawImage = ImageProcessingLib.getJpegBuffer(mLineImageFilePath);

                if ( mRawImage != null )
                	ImageProcessingLib.clipImage(mRawImage, iRect, mLineImageFilePath);
            }
            
            mRawImage = null;

            mRawImage = ImageProcessingLib.getJpegBuffer(mOriginalImageFilePath);

            if ( mRawImage != null )
            {	
            	ImageProcessingLib.clipImage(mRawImage, iRect, mOriginalImageFilePath);
            }
            
            mRawImage = null;
        }
        
        return 1L;
    }

    /**
     * Runs on the UI thread after doInBackground and sends the finish message whatever the result
     * was; with no handler it does nothing.
     */
    @Override
    protected void onPostExecute(Long result) {
        if ( mMessageHandler != null ) 
            mMessageHandler.sendEmptyMessage(R.id.image_processing_finish);
    }
}
