/*
 * String helpers: splitting at the first occurrence of a separator, parsing the integers on either
 * side of the first '#', a blank test that also treats the words null, NULL and Null as blank, and
 * computing and checking Luhn check digits.
 */
package com.alrolio.tftc.util;

public class StringUtil {
   public static String substringBefore( String str, String separator )
      {
         // Blank input, including "null", gives "". A missing separator returns the whole string.
         // For example, ("12#5", "#") gives "12".
         if ( !isBlank( str ) )
         {
            int pos = str.indexOf( separator );
            return pos < 0 ? str : str.substring( 0, pos );
         }
         return "";
      }

   public static boolean isBlank( String str )
      {
         // The comparisons run on the trimmed string, so "  Null " also counts as blank.
         if ( str == null || str.trim().equals( "" ) || str.length() == 0
               || ( str.trim().equals( "null" ) )
               || ( str.trim().equals( "NULL" ) )
               || ( str.trim().equals( "Null" ) ) )
         {
            return true;
         }
         else
         {

            return false;

         }

      }


   public static int parseBeforeHash(String strs ){
       // The input needs a '#': without one, indexOf returns -1 and substring throws. For example,
       // "12#5" gives 12. Non-numeric text throws NumberFormatException.
       String firstSub = strs.substring( 0, strs.indexOf( "#" ) );
       return Integer.parseInt( firstSub );
   }

   public static String substringAfter( String str, String separator )
   {
      if ( !isBlank( str ) )
      {
         int pos = str.indexOf( separator );
         // A missing separator gives "". For example, ("12#5", "#") gives "5".
         return pos < 0 ? "" : str.substring( pos + separator.length() );
      }
      return "";
   }

   public static int parseAfterHash(String strs )
   {
      // Without a '#', indexOf is -1, so the start index is 0 and the whole string is parsed. For
      // example, "42" gives 42.
      String secondSub = strs.substring( strs.indexOf( "#" ) + 1,
            strs.length() );
      return Integer.parseInt( secondSub );
   }
   
   
   public static boolean isLuhnValid( String luhn )
      {

         // The last character is taken as the check digit and the rest as the payload. A
         // one-character input leaves an empty payload, which yields 'N' and so false.
         char check = luhnCheckDigit(
               luhn.substring( 0, luhn.length() - 1 ) );
         if ( check == 'N' )
         {
            return false;
         }
         return luhn.charAt( luhn.length() - 1 ) == check;
      }

   // Luhn check digit for a string of digits, or 'N' if the input is not numeric
   public static char luhnCheckDigit( String luhn )
      {
         if ( luhn == null || luhn.trim().length() == 0 )
         {
            return 'N';
         }
         if ( luhn.matches( "\\d+" ) == false )
         {
            return 'N';
         }

         final char[] chars = luhn.trim().toCharArray();
         int[] ints = new int[chars.length];
         for ( int i = 0; i < chars.length; i++ )
         {

            ints[i] = chars[i] - '0';
         }

         int lenlen = chars.length - 1, double1 = 0, double2 = 0;
         // Doubling starts at the payload's rightmost digit, because the appended check digit will
         // sit to its right, and then takes every second digit leftwards. A doubled digit's two
         // decimal digits are added, so 7 becomes 14, which becomes 5.
         for ( int i = lenlen; i >= 0; i -= 2 )
         {

            double1 = ints[i];
            double2 = double1 * 2;
            int sum = double2 / 10 + double2 % 10;
            ints[i] = sum;

         }

         int sum = 0;
         for ( int i = 0; i < chars.length; i++ )
         {

            sum += ints[i];
         }

         int check = sum % 10;
         char result = '0';
         if ( check == 0 )
         {
            result = '0';
         }
         else
         {
            // Worked example for "12": the 2 doubles to 4, the 1 stays, the sum is 5, check is 5,
            // and the result is '5', so "125" passes isLuhnValid.
            result = (char) ( '0' + ( 10 - check ) );
         }
         return result;
      }

    static String[] digits = { "0", "1", "2" };
   
   
}
