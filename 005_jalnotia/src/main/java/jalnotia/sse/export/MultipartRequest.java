/*
 * Parses a multipart/form-data body line by line, keeping plain form fields as trimmed strings and
 * writing uploaded files into a given directory. The first line read becomes the boundary, and
 * flags then move the parser between part headers, field values and file content. The names of
 * saved files are joined with "%" under the parameter "att". All parsing runs in the constructor,
 * and the getters only read the collected table.
 */
package jalnotia.sse.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

public class MultipartRequest {

    String dir;
    /**
     * Maps each field name to its value; a repeated name keeps the last value.
     */
    Hashtable parameters = new Hashtable();

    /**
     * dir is prefixed straight onto file names, so it must end with a path separator.
     */
    public MultipartRequest(ServletRequest request, String dir) throws IOException {
        this.dir = dir;
        parse(request.getInputStream(), dir);
    }

    private void parse(ServletInputStream in, String dir) throws IOException {
        String line = "";
        byte[] buf = new byte[8 * 1024];
        // Replaced by the first line read before any comparison uses it.
        String boundary = "%&/()=?\u00a4#!";
        boolean boundaryfound = false;
        boolean filewriting = false;
        boolean firstline = false;
        boolean file = false;
        String value1, name;
        String value2 = "";
        String filename = null;
        name = "name";
        value1 = "value";

        String filenames = null;

        int offset = 0;
        FileOutputStream fileout = null;
        BufferedOutputStream bufos = null;
        // Set when the last written file line ended in CRLF that has not been written yet.
        boolean crlfpending = false;

        try {
        while ((offset = in.readLine(buf, 0, buf.length)) != -1) {
            // A line of two bytes or fewer keeps its CRLF, so a blank line stays "\r\n" with
            // length 2, which the "< 3" checks below treat as the end of headers.
            if (offset > 2 && buf[offset - 2] == '\r' && buf[offset - 1] == '\n') // strip the trailing CRLF
            {
                // ISO-8859-1 maps each byte to one char, so boundary and header matching never
                // fails on undecodable bytes.
                line = new String(buf, 0, offset - 2, "ISO-8859-1");
            } else {
                line = new String(buf, 0, offset, "ISO-8859-1");
            }

            if (!boundaryfound) {
                boundary = line;
                firstline = true;
                boundaryfound = true;
            } else {
                if (!file) //if not writing file
                {
                    if (firstline) {
                        if (line.startsWith("Content-Disposition")) //header
                        {
                            // The name comes from the third whitespace token: the part after "=",
                            // with its first and last characters cut, so name="radio" gives radio.
                            StringTokenizer st = new StringTokenizer(line);
                            String token = st.nextToken();
                            token = st.nextToken();
                            token = st.nextToken();
                            StringTokenizer stname = new StringTokenizer(token, "=");
                            name = stname.nextToken();
                            name = stname.nextToken();
                            name = name.substring(1, name.length() - 1);

                            if (st.hasMoreTokens()) {
                                token = st.nextToken();
                                if (token.startsWith("filename")) {
                                    // Takes the text after "filename=", then keeps only what
                                    // follows the last backslash.
                                    filename = line.substring(line.indexOf("filename=") + 9);
                                    if (filename.indexOf("\\") != -1) {
                                        stname = new StringTokenizer(filename, "\\");
                                        while (stname.hasMoreTokens()) {
                                            filename = stname.nextToken();
                                        }
                                    }
                                    // More than two characters means something remains inside the
                                    // quotes; an empty file name writes nothing and the part is
                                    // read as a field.
                                    if (filename.length() > 2) {
                                        filename = filename.substring(1, filename.length() - 1);
                                        // keep only the last path element so the file stays inside dir
                                        filename = new File(filename).getName();
                                        fileout = new FileOutputStream(dir + filename);
                                        bufos = new BufferedOutputStream(fileout, 8 * 1024);
                                        file = true;
                                    }
                                }
                            }
                        }
                        // The blank line ends the headers, so the lines that follow are value
                        // lines.
                        if (line.length() < 3) //if line doesnt contain text
                        {
                            firstline = false;
                        }
                    } else // value lines of a form field
                    {
                        // The closing boundary also starts with the boundary, so the last field is
                        // stored there too.
                        if (line.startsWith(boundary)) {
                            value1 = value2;
                            parameters.put(name, value1.trim());

                            firstline = true;

                            value2 = "";
                        } else {
                            value2 += line;
                            // Only the "body" field keeps its line breaks; other multi-line values
                            // are joined without them.
                            if (name.equals("body")) {
                                value2 += "\r\n";
                            }
                        }
                    }

                // ****** WRITING FILE AND ITS FIRST LINES ******
                } else if (!filewriting) {
                    // Skips the file part's remaining headers until the blank line.
                    if (line.length() < 3) //if line doesnt contain text
                    {
                        filewriting = true;
                    }
                } else {
                    if (!line.startsWith(boundary)) {
                        // Raw bytes are written with their line break. A trailing CRLF is held back
                        // until the next line, so the CRLF that precedes the boundary is left out.
                        if (crlfpending) {
                            bufos.write('\r');
                            bufos.write('\n');
                        }
                        // Example: content "a\r\nb\r\n--boundary" writes "a", then CRLF with "b",
                        // and drops the final CRLF.
                        crlfpending = offset >= 2 && buf[offset - 2] == '\r' && buf[offset - 1] == '\n';
                        bufos.write(buf, 0, crlfpending ? offset - 2 : offset);
                    } else {
                        crlfpending = false;
                        bufos.flush();
                        bufos.close();
                        fileout.close();
                        fileout = null;
                        bufos = null;
                        file = false;
                        filewriting = false;
                        firstline = true;
                        // File names build up as "f1%f2%…" in upload order.
                        if (filenames == null) {
                            filenames = "";
                            filenames += filename;
                        } else {
                            filenames += "%" + filename;
                        }
                    }
                }
            }
        }
        if (filenames != null) {
            parameters.put("att", filenames);
        }
        } finally {
        // Closes a file still open if the stream ends or fails before its closing boundary.
        if (fileout != null) {
            bufos.flush();
            bufos.close();
            fileout.close();
        }
        }
    }

    public String getParameter(String key) {
        return (String) parameters.get(key);
    }

    public Enumeration getParameterNames() {
        return parameters.keys();
    }

    public Enumeration getParameterValues() {
        return parameters.elements();
    }

    /**
     * Joins every pair as key + du + value + dv, e.g. du "=" and dv "&" give "a=1&b=2&", in
     * Hashtable enumeration order.
     */
    public String getParametersString(String du, String dv) {
        String str = "";
        Enumeration enu = getParameterNames();

        while (enu.hasMoreElements()) {
            String key = (String) enu.nextElement();
            str += key + du + parameters.get(key) + dv;
        }
        return str;
    }
}
