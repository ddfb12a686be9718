package com.garlabex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable pages: a pinch on a page can hand it pointer indexes that are out of
 * range, which it ignores instead of crashing.
 */
public class ViewPagerFixed extends ViewPager
{
   public ViewPagerFixed(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev)
   {
      try
      {
         return super.onTouchEvent(ev);
      }
      catch(IllegalArgumentException ex)
      {
         return false;
      }
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev)
   {
      try
      {
         return super.onInterceptTouchEvent(ev);
      }
      catch(IllegalArgumentException ex)
      {
         return false;
      }
   }
}
