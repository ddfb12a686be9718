package com.garlabex.utils;

/**
 * Makes free text safe to send: every character outside printable ASCII becomes \\uXXXX, which the
 * server turns back into the character.
 */
public class TextEncoder
{
   public String encode(String text)
   {
      StringBuilder out = new StringBuilder();
      for(char c : text.toCharArray())
      {
         if(c >= 0x20 && c < 0x7f)
         {
            out.append(c);
         }
         else
         {
            out.append(String.format("\\u%04x", (int) c));
         }
      }
      return out.toString();
   }
}
