package jalnotia.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Utils
{
    // constants for toFixedLengthString
    public final static boolean START = true;
    public final static boolean END = false;

    // Text field pixel size ratifying constants
    public final static double NETSCAPE_TEXTFIELD_CONSTANT = .65;
    public final static double IE_TEXTFIELD_CONSTANT = 1.2;


    /** Splits the input string into components. Delimeter and escapeCharacters
     * have to be given, that's because in some situation a delimiter character
     * has to be used as it is (e.g. on filenames).
     * @param input The string to split
     * @param delimiter The delimiter used to separate data entries
     * @param escapeChar Escape char used to prevent using the given delimiter
     *                   (if you want to use the delimiter as it is in the string).
     * @return Individual entries in an array of Strings.
     */
    public static String[] split(String input, char delimeter, char escapeChar)
    {
        List components = new LinkedList();
        StringBuffer buffer = new StringBuffer();
        StringCharacterIterator iterator = new StringCharacterIterator(input);
        char current = iterator.current();
        char next;
        // An escape character makes the next character literal, even a delimiter or another escape
        // character. With ',' and '/', "a/,b,c" gives "a,b" and "c". Empty input gives one empty
        // string, and a trailing delimiter adds a trailing empty part.
        while (current != CharacterIterator.DONE)
        {
            if (current == delimeter)
            {
                components.add(buffer.toString());
                buffer.delete(0, buffer.length());
            }
            else
            {
                if (current == escapeChar)
                {
                    next = iterator.next();
                    if (next == CharacterIterator.DONE)
                    {
                        String exceptionMessage = "Invalid format, last character cannot be the escapeChar.";
                        throw new RuntimeException(exceptionMessage);
                    }
 
                    current = next;
                }
 
                buffer.append(current);
            }
 
            current = iterator.next();
        }
 
        components.add(buffer.toString());
        return (String[]) components.toArray(new String[components.size()]);
    }
 
    /**
     * Joins the given parts to a String joining the parts with the given
     * delimeter. Special characters are escaped with escapeChar.
     * @param input The strings to join
     * @param delimeter Delimeter to be used between the entries in output String
     * @param escapeChar Character used to escape special characters
     * @return The joined String
     */
    public static String join(String[] input, char delimeter, char escapeChar)
    {
        String[] escaped = new String[input.length];
        for (int i = 0; i < input.length; i++)
        {
            // Escapes both the delimiter and the escape character, so split with the same pair
            // returns the original parts. An empty array joins to "", which split reads back as
            // one empty part.
            escaped[i] = escape(input[i], new char[] { delimeter }, escapeChar);
        }
 
        return join(escaped, String.valueOf(delimeter));
    }
 
    /**
     * Escapes a string from the given special characters.
     * @param string The string to escape
     * @param specialChars The special characters, if one of them is in the
     *  string it's escaped. Don't include the escapeChar.
     * @param escapeChar Character used to esape the special characters, cannot
     *  be given in specialChars
     * @return The escaped string
     */
    public static String escape(String string, char[] specialChars, char escapeChar) {
        StringBuffer result = new StringBuffer();
 
        String sc = new String(specialChars);
        // Rejected because the escape character is always escaped itself; it is appended to the
        // set below.
        if (sc.indexOf(escapeChar) != -1)
        {
            String exceptionMessage = "specialChars cannot include the escapeChar";
            throw new IllegalArgumentException(exceptionMessage);
        }
 
        // Doubling the escape character lets unescape tell it apart. With ',' and '/', "a,b/c"
        // becomes "a/,b//c".
        sc = sc + escapeChar;
 
        StringCharacterIterator iterator = new StringCharacterIterator(string);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE)
        {
            if (sc.indexOf(character) != -1)
            {
                result.append(escapeChar);
            }
 
            result.append(character);
            character = iterator.next();
        }
 
        return result.toString();
    }
 
    /**
     * Unescapes a given string
     * @param string The escaped string
     * @param escapeChar The character used to escape special characters
     * @return The unescaped string
     */
    public static String unescape(String string, char escapeChar)
    {
        StringBuffer result = new StringBuffer();
 
        StringCharacterIterator iterator = new StringCharacterIterator(string);
        char current = iterator.current();
        char next;
        while (current != CharacterIterator.DONE)
        {
            // Drops each escape character and keeps the next character as is, whatever it is.
            if (current == escapeChar)
            {
                next = iterator.next();
                if (next == CharacterIterator.DONE)
                {
                    String exceptionMessage = "Invalid format, last character cannot be the escapeChar.";
                    throw new RuntimeException(exceptionMessage);
                }
 
                current = next;
            }
 
            result.append(current);
            current = iterator.next();
        }
 
        return result.toString();
    }

    /** Splits a String using the "delim" as a delimiter.
	* This is equivalent to the corresponding PHP function.
	* @param string The string to split.
	* @param delim The delimiter string.
	* @return The String splitted to an array of Strings. Note that even though
	* the delimiter is found, if the String that resides after delimiter has
	* zero length an empty string is returned in the array.
     * Simply using the String.split(String regex) with a delimeter string
     * doesn't seem to work every time especially if some of the chunks "surround"
     * the delimeter string.
	*/
    public static String[] split(String string, String delim)
    {
        // null input gives an empty array, while "" gives one empty string.
        if (string==null) return new String[0];
        if (delim==null) throw new IllegalArgumentException("null delimiter is not accepted!");
        Vector chunks = new Vector();
        int pos = 0, next;
        // Matches do not overlap, and the search resumes after each delimiter. "a--b--" split on
        // "--" gives "a", "b" and "".
        while(  (next = string.indexOf(delim, pos)) >= 0) {
            chunks.addElement( string.substring(pos, next) );
            pos = next+delim.length();
        }
        chunks.addElement( string.substring(pos) );
        return (String[])chunks.toArray( new String[chunks.size()] );
    }

    /**
	* Joins the elements (toStrings) of the given parts Array using the "delim"
	* as a delimiter.
	*/
    public static String join(String[] parts, String delim)
    {
		// An empty array gives "". A null element is concatenated as "null", but a single null
		// element is returned as null itself.
		if (parts.length>0) {
			String merged = parts[0];
			for (int i=1;i<parts.length;i++) merged+=delim+parts[i];
			return merged;
		}
		return "";
    }
    
    /**
	* Joins the elements (toStrings) of the given parts Array using the "delim"
	* as a delimiter.
	*/
    public static String join(Object[] parts, String delim)
    {
		// A null element throws NullPointerException here, unlike the String[] overload.
		if (parts.length>0) {
			String merged = parts[0].toString();
			for (int i=1;i<parts.length;i++) merged+=delim+parts[i].toString();
			return merged;
		}
		return "";
    }

    /**
	* Replaces all occurrences of oldstr in orig with newstr.
	*/
	public static String replace(String orig, String oldstr, String newstr) {

		StringBuilder ret = new StringBuilder();
		int oldLength = oldstr.length();
		int pos = 0, next;

		// Inserted text is never rescanned, so replace("aa", "a", "ab") gives "abab" rather than
		// looping.
		while((next = orig.indexOf(oldstr, pos)) >= 0) {
			ret.append(orig.substring(pos, next));
			ret.append(newstr);
			pos = next+oldLength;
		}
		ret.append(orig.substring(pos));

		return ret.toString();
	}
	
    /**
	 * Escapes characters considered special in HTML output.
     */ 
    public static String htmlentities(String string) 
    {
    	if (string == null) return null;
        StringBuilder buffer = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(string);
        while (iterator.current() != CharacterIterator.DONE )
        {
        	// Each character is encoded independently, so text that is already encoded gets
        	// encoded again, e.g. "&amp;" becomes "&amp;amp;".
        	switch (iterator.current()) {
        		
	        	case '"':
	        		buffer.append("&quot;");
	        		break;
	      		case '&':
	        		buffer.append("&amp;");
	        		break;
	      		case '<':
	        		buffer.append("&lt;");
	        		break;
	      		case '>':
	        		buffer.append("&gt;");
	        		break;
	     		case '\\':
	        		buffer.append("&#092;");
	        		break;
	     		case '\u00a9':
	        		buffer.append("&copy;");
	        		break;		        		
	     		case '\'':
	        		buffer.append("&#39;");
	        		break;	                
	      		default: 
	        		buffer.append(iterator.current());
            }
            iterator.next();
        }
        return buffer.toString();
    }
    
    public static String scandcharacterentities(String string) {
		// ÄÖÕÅÜäöõåüÜ
		String ua = "\u00e4";
		String na = "&auml;";
		string = replace(string, ua, na);
		String uou = "\u00f6";
		String nou = "&ouml;";
		string = replace(string, uou, nou);		
		String uOu = "\u00d6";
		String nOu = "&Ouml;";
		string = replace(string, uOu, nOu);		
		String uAa = "\u00c4";
		String nAa = "&Auml;";
		string = replace(string, uAa, nAa);
		String uUu = "\u00dc";
		String nUu = "&Uuml;";
		string = replace(string, uUu, nUu);		
		String uuu = "\u00fc";
		String nuu = "&uuml;";
		string = replace(string, uuu, nuu);
		String uote = "\u00f5";
		String note = "&otilde;";
		string = replace(string, uote, note);
		String uOte = "\u00d5";
		String nOte = "&Otilde;";
		string = replace(string, uOte, nOte);
		String uao = "\u00e5";
		String nao = "&aring;";
		string = replace(string, uao, nao);
		String uAo = "\u00c5";
		String nAo = "&Aring;";
		string = replace(string, uAo, nAo);
		
		return string;
    }

    /**
	 * Appends <br> to each non-empty line in string.
     */ 
    public static String nl2br(String string)
    {
      String newStr = "";
      // StringTokenizer skips empty tokens, so blank lines disappear: "a\n\nb" gives
      // "a<br>\nb<br>\n". The last line also gets a <br>, and a null string throws.
      StringTokenizer sr = new StringTokenizer(string, "\n");

      while(sr.hasMoreTokens())
      {
        newStr = newStr+sr.nextToken()+"<br>\n";
      }
      return newStr;
    }

    /**
     * Replaces all ' (single-quotes) with '' (two single-quotes), needed
     * in Oracle string constructs, and doubles backslashes.
     * @return The original string with all ' replaced with ''
     */
    public static String escapeString(String string)
    {
        //
        // First check for null string to be escaped
        //
    	if (string == null) return null;

    	// Quotes are doubled and backslashes doubled. Neither step creates the other's input, so
    	// it's \ becomes it''s \\ in either order.
    	string = replace(string, "'", "''");
    	string = replace(string, "\"", "\"");
	string = replace(string, "\\", "\\\\");
    	return string;
    }
    
    /**
     * Escapes a given string for use inside a Javascript string.
     * Escapes \, ', ", \n and \r characters.
     * Return reference is the original string if the string is null.
     */
   public static String escapeJavaScriptString(String string)
   {
	   if (string != null) {
		   
		   //replace the backslashes first so we're not mixing backslashes
		   string = replace(string, "\\", "\\\\");
		   string = replace(string, "'", "\\'");
		   string = replace(string, "\"", "\\\"");
		   // A raw line break cannot appear inside a JavaScript string literal, so it becomes the
		   // two-character escape.
		   string = replace(string, "\n", "\\n");
		   string = replace(string, "\r", "\\r");
	   }
	   
	   return string;
   }

    /**
     * converts all CR ("\r") and CR+LF ("\r\n") to LF ("\n")
     * @return An edited copy of the string
     */
    public static String crlf(String text) {
        if (text == null) {
            return null;
        }
        // Must come first. Replacing lone \r first would turn \r\n into \n\n.
        text = replace(text, "\r\n", "\n");
        text = replace(text, "\r","\n");
        return text;
    }

    /** A Double parser.
     * Also changes all "," to "." to ease user input assuming no
     * large denominators are used.
     * @param value The string to parse
     * @return A Double object
     */
    public static Double parseDouble(String value) throws NumberFormatException {
        if (value != null) {
            // Every comma becomes a dot, so "1,5" parses as 1.5 but "1,000" parses as 1.0 and
            // "1,000.5" throws NumberFormatException. A null value throws from the Double
            // constructor.
            value = replace(value, ",", ".");
        }
        return new Double(value);
    }


    /** A safe toString(String, int, char)
     * @see toFixedLengthString(String, int, char, boolean)
     */
    public static String toFixedLengthString(int i, int l, char fill, boolean start)
    {
        // A negative number keeps its sign inside the padding, e.g. (-5, 3, '0', false) gives
        // "0-5".
        return toFixedLengthString(String.valueOf(i), l, fill, start);
    }
    
    /** A safe (maybe less effective) method to return fixed length strings.
     * Returns a fixed length string given. If the given integer is longer
     * than the given length, the string is cut and the result is returned.
     * e.g. 12345, 3 ==> 123
     * @param s Plain string without formatting
     * @param l String length, must be at least 1 to have any effect
     * @param fill The character to use to pad the string
     * @param start Whether to put the i (true) to the beginning (false) or to
     * the end of the string.
     * @return String with length l
     */
    public static String toFixedLengthString(String s, int l, char fill, boolean start)
    {
    	// null counts as length 0. With l of 0 it returns null itself; otherwise it returns l fill
    	// characters.
    	int sl = s==null ? 0 : s.length();
    	if (sl==l) return s;
    	else if (sl>l) {
    		// true keeps the leading l characters and false the trailing ones, e.g. "12345" with 3
    		// gives "123" or "345".
    		if (start) {
    			return s.substring(0, l);
    		} else {
    			return s.substring(sl-l, sl);
    		}
    	} else {
	        StringBuffer sb = new StringBuffer(l);
	        for (int i=0;i<l;i++) sb.insert(i, fill);
	        if (s==null) return sb.toString();
	        // Padding goes after the text when start is true and before it otherwise, e.g. "7", 3,
	        // '0', false gives "007".
	        if (start) {
	        	sb.replace(0, sl, s);
	        } else {
	        	sb.replace(l-sl, l, s);
	        }
	        return sb.toString();
    	}
    }
    
    /**
     * Calculates the (case-insensitive) Levenshtein edit distance between
     * two strings.
     */
    public static int editDistance(String aStr, String bStr)
    {
		// Emptiness is tested before trimming, so "" against "  " gives 2 while "a" against "a "
		// gives 0. A null argument throws.
		if (aStr.length()==0) return bStr.length();
		if (bStr.length()==0) return aStr.length();
		char[] a = aStr.trim().toLowerCase().toCharArray();
		char[] b = bStr.trim().toLowerCase().toCharArray();
 
		int al = a.length;
		int bl = b.length;
 
		// Each row holds distances from a prefix of b to every prefix of a, so memory grows only
		// with the length of a.
		int[][] rows = new int[2][]; //two rows is enough, rows are used circularly
		rows[0] = new int[al + 1];
		rows[1] = new int[al + 1];
 
		int r0 = 0;
		int[] r = rows[r0];
		int[] prev = null;
 
		int i = 0, j = 0;
 
		int v = 0; //temp
 
		for (i = 0; i < al + 1; i++)
			r[i] = i;
		for (j = 1; j < bl + 1; j++)
		{
			r0 = 1 - r0; //swap rows
			prev = r;
			r = rows[r0];
			r[0] = j;
			for (i = 1; i < al + 1; i++)
			{
				// Takes the cheapest of keep or substitute (diagonal), insert (left) and delete
				// (above). For example, "kitten" against "sitting" gives 3.
				v = prev[i - 1];
				if (a[i - 1] != b[j - 1])
					v++;
				if (r[i - 1] + 1 < v)
					v = r[i - 1] + 1;
				if (prev[i] + 1 < v)
					v = prev[i] + 1;
				r[i] = v;
			}
		}
 
		// After the last swap r holds the final row. If b is empty after trimming, no row is
		// computed and the result is the length of a.
		return r[al];
    }
    
    public static double matchPercentage(String a, String b)
    {
        if (a != null && b != null)
        {
            int maxLength; 
            // The maximum uses untrimmed lengths, while the distance is computed on trimmed
            // lower-case text, so the result stays within 0..100. "abc" against "ABD" gives max 3,
            // distance 1 and about 66.67.
            maxLength = a.length() > b.length() ? a.length() : b.length();
            if (maxLength == 0) return 0;
            int distance = Utils.editDistance(a, b);
            return (double)(maxLength-distance)/(double)maxLength * 100;
        }
        else
            return 0;
    }
    
    /**
     * Returns a given text field size corresponding to given browser.
     * Using the text field constants above, this method maps a SIZE
     * attribute to the right value. Therefore many templates can be used
     * for different browsers with different SIZE values.
     * @return The ratified text field size corresponding to browser
     */ 
    public static int getTextFieldSize(int size, String browser) {
        // Browser names are compared exactly and case-sensitively; unknown names keep the given
        // size.
        if (browser==null) return size;
        else if (browser.equals("ie") || browser.equals("opera")) {
            return (int)(size*IE_TEXTFIELD_CONSTANT);
        } else if (browser.equals("netscape")) {
            return (int)(size*NETSCAPE_TEXTFIELD_CONSTANT);
        } else {
            return size;
        }
    }

    /** Converts a java.awt.Color to corresponding HTML-encoded color string
	 * for use in css and other fields.
	 * E.g. (new Color(10, 0, 0) as String --> #0a0000
	 */
	public static String toHtmlColor(Color color) {
		// Alpha is dropped, and the hex digits come out in lower case.
		return "#"+
		Utils.toTwoDigitHexString(color.getRed())+
		Utils.toTwoDigitHexString(color.getGreen())+
		Utils.toTwoDigitHexString(color.getBlue());
	}

	/** Helper method for the toHtmlColor(Color)
	 */
	public static String toTwoDigitHexString(int number) {
		// Pads on the left, e.g. 10 gives "0a". Longer values keep their last two digits, so 256
		// gives "00" and -1 gives "ff".
		return Utils.toFixedLengthString(Integer.toHexString(number), 2, '0', false);
	}

	/** An utility to return the full stack trace of a throwable e.
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		sw.flush();
		return sw.toString();
	}

	/**
	 * Reads the content of given reader to a String.
	 * This is a convenient method (not so efficient) if you want the whole
	 * file to be in memory (such as XML handling).
	 * @throws IOException If file cannot be read
	 * @param reader A source data
	 * @return The content of reader as a String, lines separated with '\n'
	 */
    public static String readerToString(Reader reader) throws IOException {
        StringBuffer buf = new StringBuffer();
        BufferedReader buffered = new BufferedReader(reader);
        try {
            // readLine accepts \n, \r and \r\n, so every line, including an unterminated last one,
            // ends up followed by a single \n.
            for (String lastLine = buffered.readLine(); lastLine!=null; lastLine = buffered.readLine()) {
                buf.append(lastLine + "\n");
            }
        } finally {
            // The given reader is closed too, so callers cannot read from it afterwards.
            buffered.close();
            reader.close();
        }
        return buf.toString();
    }

    /**
	 * Reads the content of given inputstream to a String.
	 * @param charset The inputstream is encoded with this charset
	 * @throws IOException If file cannot be read
	 * @return The content of reader as a String, lines separated with '\n'
	 */
    public static String streamToString(InputStream in, String charset) throws IOException {
        try {
            // If the charset is unsupported this throws, and the finally block still closes the
            // stream.
            Reader reader = new InputStreamReader(in, charset);
            return readerToString(reader);
        } finally {
            try {
            	in.close(); //just in case
            } catch (IOException ignored) {
            }
        }
    }
    
    /**
     * Converts a byte array to an upper-case hex string, or returns null
     * if the array is null or empty.
     */
    public static String byteArrayToHexString(byte [] in) {
        byte ch	=	0x00;
        int i	=	0;
         
        if (in == null || in.length <= 0) return null;
         
        String[]	pseudo	=	{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
         
        StringBuffer	out	=	new StringBuffer(in.length * 2);
         
        while (i < in.length) {
            // High nibble first, e.g. byte -1 gives "FF" and 10 gives "0A".
            ch	=	(byte) (in[i] & 0xF0);
           ch	=	(byte) (ch >>> 4);
            // The shift works on the sign-extended int, so for a negative byte this mask is what
            // brings the index into 0..15.
            ch &= 0x0F;
            out.append(pseudo[(int) ch]);
            
            ch	=	(byte) (in[i] & 0x0F); 
            out.append(pseudo[(int) ch]);
         
            i++;
        }
         
        String rslt = new String(out);
         
        return rslt;
    }
    
    public static byte[] hexStringToByteArray(String hexString)
    {
    	if (hexString == null) return null;


    	// Each pair of characters becomes one byte, in either letter case, e.g. "ff" gives -1. An
    	// odd length throws on the last pair, and non-hex text throws NumberFormatException.
    	byte[] out = new byte[hexString.length()/2];
    	int i = 0;
    	int j = 0;
    	while (i<hexString.length())
    	{
    		out[j] =
    			(byte)Integer.parseInt( ""+hexString.charAt(i)+hexString.charAt(i+1), 16 );
    		i+=2;
    		j++;
    	}

    	return out;
    }
    
    /**
     * Rounds a double using HALF_UP.
     * @param number The number to round.
     * @param decimals Number of decimals to use in the round.
     * @return The original number rounded to the specified digits.
     */
    public static double round(double number, int decimals) {
        // new BigDecimal(double) takes the exact binary value, so 2.675 (stored just below) rounds
        // to 2.67 with 2 decimals. A negative decimals value rounds to tens or hundreds, e.g.
        // 1234.5 with -2 gives 1200.0.
        BigDecimal bd = new BigDecimal(number);
        return bd.setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
    
}
