package jalnotia.workspace.marketing.groupletter.domain;

import http.utils.multipartrequest.MultipartRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.util.HttpServletRequestProxy;

public class FileUploadFactory {

    private static Logger logger = Logger.getLogger(FileUploadFactory.class);
    
    static public final String DEFAULT_ENCODING = "multipart/form-data";

    /**
     * Reads an uploaded file from a multipart request and cleans up the temporary
     * directory afterwards.
     * 
     * @param request
     * @param fileFieldName should match the attribute name in HTML.
     *        HTML <form enctype="multipart/form-data" action="">
     *        <input type="file" name="file">
     *        </form>
     * @return the file content and name, or null if none could be read
     */
    static public FileInformation getFile(HttpServletRequest request, String fileFieldName) {
        String file = new String();
        String filename = new String();


        if (request.getContentType() != null && request.getContentType().startsWith(DEFAULT_ENCODING)) {

            try {
                MultipartRequest multi = HttpServletRequestProxy.tryGetMultipart(request);
                filename = multi.getBaseFilename(fileFieldName);
                File f = multi.getFile(fileFieldName);

                FileInputStream fis = new FileInputStream(f.toString());
                StringWriter stringwriter = new StringWriter();

                int c;
                while ((c = fis.read()) != -1) {
                    stringwriter.write(c);
                }
                fis.close();
                file = stringwriter.toString();
                try {
                    // A file of valid UTF-8 is read as UTF-8; any other keeps one character per byte.
                    file = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(file.getBytes(StandardCharsets.ISO_8859_1))).toString();
                } catch (CharacterCodingException notUtf8) {
                }
                f.delete(); // delete the file now
                return ((file.trim().length() == 0 || filename.trim().length() == 0) ? null
                        : new FileInformation(file, filename));
            } catch (Exception ignored) {
            	logger.warn("problem reading uploaded file",ignored);
            } finally {
                MultiPartRequestFactory.delTmpDir(request);
            }
        }
        return null;
    }

}
