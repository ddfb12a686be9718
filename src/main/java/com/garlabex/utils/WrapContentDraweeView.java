/*
 * A Fresco image view whose height follows the loaded image. setImageURI builds a controller
 * carrying a listener, and every intermediate or final image resets the view's aspect ratio to
 * that image's width over its height.
 */
package com.garlabex.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class WrapContentDraweeView extends SimpleDraweeView
{
   private final ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>()
   {
      @Override
      public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
      {
         updateAspectRatio(imageInfo);
      }

      @Override
      public void onIntermediateImageSet(String id, ImageInfo imageInfo)
      {
         updateAspectRatio(imageInfo);
      }
   };

   public WrapContentDraweeView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   @Override
   public void setImageURI(Uri uri, Object callerContext)
   {
      // Passing the current controller as the old one lets Fresco reuse it instead of always
      // building a new one.
      DraweeController controller = ((PipelineDraweeControllerBuilder) getControllerBuilder())
	  							.setControllerListener(controllerListener)
										.setCallerContext(callerContext)
											.setUri(uri)
												.setOldController(getController())
													.build();
      setController(controller);
   }

   void updateAspectRatio(ImageInfo imageInfo)
   {
      if(imageInfo != null)
      {
         // For example, a 1200×800 image gives a ratio of 1.5, so a view 300 pixels wide is laid
         // out 200 pixels tall.
         setAspectRatio((float) imageInfo.getWidth() / (float) imageInfo.getHeight());
      }
   }
}
