/*
 * A ViewPager whose height wraps to its tallest child. onMeasure measures every child with
 * unbounded height and forces the pager to exactly the tallest height. It then passes that spec
 * and the last child measured to resolveChildHeight to get the final height.
 */
package com.garlabex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager
{
   public WrapContentViewPager(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   /**
    * An exact spec wins outright. Otherwise the child's measured height is used, capped at the
    * spec size under AT_MOST; for example, AT_MOST 500 with a 700-pixel child gives 500.
    */
   private int resolveChildHeight(int measureSpec, View child)
   {
      int result = 0;
      int childHeight;
      int viewPagerHeight;
      int specMode = MeasureSpec.getMode(measureSpec);
      int specSize = MeasureSpec.getSize(measureSpec);
      if(specMode == MeasureSpec.EXACTLY)
      {
         result = specSize;
      }
      else
      {
         if(child != null)
         {
            childHeight = child.getMeasuredHeight();
         }
         else
         {
            childHeight = 0;
         }
         result = childHeight;
         if(specMode == MeasureSpec.AT_MOST)
         {
            viewPagerHeight = specSize;
            result = Math.min(result, viewPagerHeight);
         }
      }
      return result;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      View currentView = null;
      int maxHeight = 0;
      int height;
      for(int i = 0; i < getChildCount(); i++)
      {
         currentView = getChildAt(i);
         currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
         height = currentView.getMeasuredHeight();
         if(height > maxHeight)
         {
            maxHeight = height;
         }
      }
      // With no children, or only zero-height children, the parent's original spec is kept.
      if(maxHeight != 0)
      {
         heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
      }
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Whenever maxHeight was non-zero, the spec here is EXACTLY maxHeight, so that height passes
      // through unchanged.
      heightMeasureSpec = resolveChildHeight(heightMeasureSpec, currentView);
      setMeasuredDimension(getMeasuredWidth(), heightMeasureSpec);
   }
}
