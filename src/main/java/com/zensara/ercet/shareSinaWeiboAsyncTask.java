/*
 * Posts text and an optional picture to one of two microblog services off the UI thread and
 * reports the outcome to a listener.
 */
package com.zensara.ercet;

import android.os.AsyncTask;

public class shareSinaWeiboAsyncTask extends AsyncTask<String, Integer, String>{
	private ShareWeiboListener mListener;
	private String mPicFileName;
	private int mWeiboType = 0;
	
    public shareSinaWeiboAsyncTask(ShareWeiboListener listener, String pictureFileName,int weibotype){
    	mListener = listener;
    	mPicFileName = pictureFileName;
    	mWeiboType = weibotype;
    }
    
    @Override
    protected void onPreExecute() {
    	
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	
    }

    @Override
    protected String doInBackground(String... params) {
    	
    	// Only the first parameter is read.
    	String strContent = params[0];
    	String rtv = "";
    	// Empty content or an unknown type skips posting and returns "", which onPostExecute
    	// treats as failure.
    	if(strContent.length() > 0)
    	{
    		// 1: 新浪微博, 2: 腾讯微博
    		switch (mWeiboType) {
			case 1:
				rtv = ShareSinaWeibo.instance().share2weibo(strContent, mPicFileName);
				break;
			case 2:
				rtv = ShareTencentWeibo.instance().share2weibo(strContent, mPicFileName);			
				break;
			default:
				break;
			}
    	}

        return  rtv;
    }
    
    @Override
    protected void onPostExecute(String result) {
    	if(result.length() > 0)
    	{
    		// A reply of "expired_token" calls neither shareSuccess nor shareFailed; any other
    		// non-empty reply counts as success.
    		if( result.compareToIgnoreCase("expired_token") != 0 )
    		{
	    		if(mListener != null)
	           	{
	    			mListener.shareSuccess(mWeiboType);
	           	}
    		}
    	}
    	else
    	{
           	if(mListener != null)
           	{
           		mListener.shareFailed(mWeiboType);
           	}
    	}
    }
}
