/**
 * a utility class used by applets
 */
public class AppletUtils {
  /**
   *  Split String to String[].
   *
   *  @param string         String to split
   *  @param delim          String of delimiter
   *  @return String[]      Array of String
   *
   */

  public static String[] split (String string, String delim) {

    // Only a single-character delim can match, so a longer one yields the whole string as one
    // element. Any exception, such as a null string, returns null.
    try {
      int values=1;

      int charCount=0, tableCount=0;
      for (int i=0; i < string.length (); i++)
        if (string.substring (i, i+1).equals (delim))
          values++;

      String[] template = new String [values];

      template[tableCount] = string.substring (0);

      // Each delimiter ends the current piece and puts the rest in the next slot, which the next
      // delimiter overwrites. "a,b,,c" with "," gives a, b, an empty string and c.
      for (int i=0; i < string.length (); i++)
        if (string.substring (i, i+1).equals (delim) ) {
          template[tableCount] = string.substring (charCount, i);

          template[tableCount+1] = string.substring (i+1);

          charCount = i+1;
          tableCount += 1;
        }

      return template;
    }
    catch (Exception e) {
      return null;
    }
  }


  public static int stringToInt(String intValue){
    int value = 0;

    try{
        value = Integer.parseInt(intValue);
      } catch (NumberFormatException e){
        // leave the value set to 0
      }

      return value;
  }

  /**
 * split the string into pieces of length i
 */
public static String[] split(String str,int i){
    // Returns null unless i is below the length, so a string of exactly i characters gives null.
    // The last piece takes the remainder: "ABCDE" with 2 gives AB, CD, E.
    if(i<str.length()){
        int n;
        String[] arr;

        if((str.length()%i)==0){
            n=str.length()/i;
        }
        else{
            n=(str.length()/i)+1;
        }

        arr=new String[n];
        int count=0;
        int start=0,end=(start+i);
        while(count<arr.length ){
            arr[count]=str.substring(start,end);
            start=end;
            if((end+i)<str.length()){
                end=end+i;
            }
            else{
                end=str.length();
            }
            count++;
        }
            return arr;
        }
    return null;
}

  /**
   *  Replace String.
   *
   *  @param orig   original string
   *  @param oldstr old string
   *  @param newstr new string
   */
  public static String replace( String orig , String oldstr , String newstr)
  {
    int i;
    String ret = "";
    int start;

    start = 0;
    // Matches do not overlap and are found left to right. "#FF0000" with "#" and "%21" gives
    // "%21FF0000".
    while ((i = orig.indexOf (oldstr, start)) >= 0)
    {
      ret += orig.substring(start, i) + newstr;
      start = i + oldstr.length();
    }
    ret += orig.substring(start);
    return ret;
  }

  public static int[] hexToRGB(String hex){
  int rgb[] = new int[3];
  // A pair that does not parse stays 0, so "FF8000" gives 255, 128, 0.
  String rgbHex[] = split(hex,2);

    for(int i=0; i<rgb.length; i++){
        rgb[i] = 0;
        try{
        rgb[i] = Integer.parseInt(rgbHex[i], 16);
        }
        catch(NumberFormatException ne){
            //do nothing, just leave the value set to 0
        }
    }
    return rgb;
  }
}
