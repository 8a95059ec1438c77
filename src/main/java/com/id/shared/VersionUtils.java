/*
 * Compares dot-separated version strings part by part: numerically when both parts parse as
 * integers, otherwise in string order.
 */
package com.id.shared;

public class VersionUtils
{

   public static int compareVersions(String s1, String s2)
   {
      if (s1 != null && s2 != null)
      {
         String[] sn1 = s1.split("\\.");
         String[] sn2 = s2.split("\\.");

         int compared;
         // Only the shared leading parts are compared, so "1.2" and "1.2.5" compare as 0, as does
         // a call with a null argument. "1.10" against "1.9" is positive because 10 > 9.
         for (int i = 0, n = Math.min(sn1.length, sn2.length); i < n; ++i)
         {
            compared = 0;
            try
            {
               compared = new Integer(sn1[i]).compareTo(Integer
                                                              .parseInt(sn2[i]));
            }
            catch (Exception e)
            {
               compared = sn1[i].compareTo(sn2[i]);
            }
            if (compared != 0)
               return compared;
         }
      }
      return 0;
   }
}
