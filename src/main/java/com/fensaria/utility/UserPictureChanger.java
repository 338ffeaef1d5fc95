/*
 * Lets the user replace a picture from the camera or the photo gallery, or clear it, through a
 * context menu on the focused view, then turns the chosen image into a PNG byte array for native
 * code. Initialize must store the host activity before any menu or intent call, and GetInstance
 * must have run before the static CreateContextMenu. A picked or captured image goes from
 * onActivityResult through ResizeBitmap, which limits it to 96 pixels, and then through
 * BitmapToByte to the native PictoTexture. Clearing goes straight to the native ClearTexture.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class UserPictureChanger extends Activity
{
	/**
	 * Singleton read by the static CreateContextMenu and by the menu listener, so GetInstance has
	 * to be called before either of them runs.
	 */
	private static UserPictureChanger g_UserPictureChanger = null;
	
	public static final int CAMERA_REQCODE = 989;
	public static final int PHOTO_REQCODE = 999;
	public static final int CLEAR_REQCODE = 979;
	public static final int CANCEL_REQCODE = 969;
	
	private final String LogTag = "UserPictureChanger";
	/**
	 * Largest edge, in pixels, of the image sent to native code; wide images end up exactly 96x96.
	 */
	private final int PIC_MAX_SIZE = 96;
	
	/**
	 * Host activity set by Initialize; every intent, context-menu and UI-thread call goes through
	 * it.
	 */
	private static Activity m_activity = null;
	
	public static UserPictureChanger GetInstance() 
	{
		if(g_UserPictureChanger == null)
		{
			synchronized(UserPictureChanger.class)
			{
				if(g_UserPictureChanger == null)
				{
					g_UserPictureChanger = new UserPictureChanger();
				}
			}
		}
		
		return g_UserPictureChanger;
	}
	
	public UserPictureChanger()
	{
		LogMgr.LogDebug(LogTag, "UserPictureChanger Create");
	}
	
	public static void CreateContextMenu()
	{
		g_UserPictureChanger.CreateContextMenuII();
	}

	public void CreateContextMenuII()
	{
		// Menu calls must run on the UI thread; the view that has focus right now serves as the
		// menu's anchor.
		m_activity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{	
				m_activity.registerForContextMenu(m_activity.getCurrentFocus());
				m_activity.getCurrentFocus().setOnCreateContextMenuListener(menuListener);
				m_activity.openContextMenu(m_activity.getCurrentFocus());

			}
		});
	}
	
	public void onClickClear()
	{
	  ClearTexture();
	}
		
	public void onClickPicRoll()
	{
	  // The gallery returns a content URI, which onActivityResult resolves under PHOTO_REQCODE.
	  Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
      m_activity.startActivityForResult(intent, PHOTO_REQCODE); 
	}
	public void onClickCamera()
	{
	    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
	    // With a back camera the request asks for a square 1:1 crop; otherwise it sends a
	    // different set of extras.
	    if(hasBackCamera())
	    {
	      intent.putExtra("crop", "true"); 
	      intent.putExtra("aspectX", 1);
		  intent.putExtra("aspectY", 1);
	    }else{
	      intent.putExtra("cameraswnsensortype", 2);
	      intent.putExtra("fullScreen", false);
	      intent.putExtra("showActionIcons", false);
	    }
	    
	    // The capture result carries a bitmap under the "data" extra, which onActivityResult
	    // reads.
	    m_activity.startActivityForResult(intent, CAMERA_REQCODE);
	}
	
	public void Initialize(Activity activiy)
	{
	  LogMgr.LogDebug(LogTag, "Initialize");
	  m_activity = activiy;
	}
	
	View.OnCreateContextMenuListener menuListener = new View.OnCreateContextMenuListener()
	{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
		  // Item IDs reuse the request-code constants, and the camera item is offered only when
		  // the device reports at least one camera.
		  if(g_UserPictureChanger.hasCamera())
		  {
		    menu.clear();
		    menu.setHeaderTitle("\u9078\u64c7\u982d\u50cf\u529f\u80fd"); 
		    menu.add(0, CAMERA_REQCODE, 0,"\u958b\u555f\u76f8\u6a5f\u62cd\u651d");
		    menu.add(0, PHOTO_REQCODE, 1,"\u5f9e\u76f8\u7c3f\u9078\u53d6");
		    menu.add(0, CLEAR_REQCODE, 2,"\u522a\u9664\u982d\u50cf");
		  }else{
		    menu.setHeaderTitle("\u9078\u64c7\u982d\u50cf\u529f\u80fd");
		    menu.add(0, PHOTO_REQCODE, 0,"\u5f9e\u76f8\u7c3f\u9078\u53d6");
		    menu.add(0, CLEAR_REQCODE, 1,"\u522a\u9664\u982d\u50cf");
		  }
		  LogMgr.LogDebug(LogTag, "OnCreateContextMenuListener Success");
		}
	};
	
	void ResizeBitmap(Bitmap bitmap)
	{
	    int iOriginWdith = bitmap.getWidth();
		int iOriginHeight = bitmap.getHeight();
	    // Images already within 96x96 are encoded unchanged.
	    if(iOriginWdith <= PIC_MAX_SIZE && iOriginHeight <= PIC_MAX_SIZE)
	    {
	      BitmapToByte(bitmap);
	      return;
	    }
	      int iGoalWidth = iOriginWdith;
		  int iGoalHeight = iOriginHeight;
		  
		  // Scale to the maximum height, keeping the aspect ratio
		  if(iOriginWdith > PIC_MAX_SIZE)
		  {
		    int iTempHW = bitmap.getHeight();
		    
		    double dTemp1 = iTempHW * 1.0 / PIC_MAX_SIZE;
		    // Example: for a 200x150 image, dTemp1 = 150/96 = 1.5625, so the width becomes
		    // floor(200/1.5625) = 128 and the bitmap is scaled to 128x96.
		    iGoalWidth = (int) Math.floor(iOriginWdith/dTemp1);
		    // "RECREATE" THE NEW BITMAP
		    bitmap = Bitmap.createScaledBitmap(bitmap, iGoalWidth, PIC_MAX_SIZE, false);
		  }
		  // When only the height is too large, for example 50x200, no scaling happens and only the
		  // top 96 rows are kept.
		  if(iOriginHeight > PIC_MAX_SIZE)
		  {
		    iGoalHeight = PIC_MAX_SIZE;
		    bitmap = Bitmap.createBitmap(bitmap, 0, 0, iGoalWidth, iGoalHeight);
		  }
		  
		  // Cut the middle part of a wide picture to 1:1
		  if( bitmap.getWidth() > bitmap.getHeight())
	      {
             // Continuing the example, (128-96)/2 = 16, so columns 16 to 111 give a 96x96 result;
             // tall images stay narrow, for example 100x300 becomes 32x96.
             int iCutW = (bitmap.getWidth() - bitmap.getHeight())/2;
	         bitmap = Bitmap.createBitmap(bitmap,iCutW,0,PIC_MAX_SIZE,PIC_MAX_SIZE);
	      }
	    
	    BitmapToByte(bitmap);
	    
	  }
	
	// Encodes the picture as PNG and hands the bytes to native code
	void BitmapToByte(Bitmap pic)
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    // PNG is lossless, so the quality value of 100 has no effect.
	    pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] dByte= baos.toByteArray();
	    
	    int iSize = dByte.length;
	    LogMgr.LogDebug(LogTag, "BitmapToByte Size = "+iSize);
	    
	    PictoTexture(dByte,iSize);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
	  try
	  {
	    LogMgr.LogDebug(LogTag, "UserPictureChanger onActivityResult "+requestCode+" "+resultCode);
	    Bitmap tempBitmap = null;
	    // resultCode is not checked here; only the request code picks the source.
	    if(requestCode == CAMERA_REQCODE)
	    {
	      tempBitmap = (Bitmap)data.getExtras().getParcelable("data");
	    }
		    
	    if (requestCode == PHOTO_REQCODE)
	    {
	      Uri uri = data.getData();
	      String[] proj = { MediaStore.Images.Media.DATA };
	      // The content URI is turned into a file path through the DATA column of the first row,
	      // and the full-size file is then decoded.
	      Cursor cursor = m_activity.managedQuery(uri, proj, null, null, null);
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();	        
		  String path = cursor.getString(column_index);

		  tempBitmap = BitmapFactory.decodeFile(path);       
	    }
	      
      // For any other request code tempBitmap stays null; the resulting exception is caught and
      // logged below.
      ResizeBitmap(tempBitmap);   
	  }
	  catch(Exception e)
	  {
	    LogMgr.LogDebug(LogTag, "UserPictureChanger onActivityResult catch Exception "+e.getMessage());
      }
	}
	boolean hasBackCamera() 
	{
	    int mNumberOfCameras = Camera.getNumberOfCameras();
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    // Stops at the first back-facing camera.
	    for (int i = 0; i < mNumberOfCameras; i++) {
	        Camera.getCameraInfo(i, cameraInfo);
	        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
	            return true;
	        }
	    }
	    return false;
	}
	boolean hasCamera() 
	{
	    int mNumberOfCameras = Camera.getNumberOfCameras();
	    boolean iYesNo = false;
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    // True when there is a camera of any facing.
	    if(mNumberOfCameras > 0)
	    {
	      iYesNo = true;
	    }
	    return iYesNo;
	}
	/**
	 * Implemented natively; it receives the PNG bytes and their count.
	 */
	public native void PictoTexture(byte[] dData, int iSize);
    public native void ClearTexture();
}
