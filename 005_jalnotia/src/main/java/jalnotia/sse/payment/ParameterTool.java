package jalnotia.sse.payment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;

import jalnotia.util.MD5;
import jalnotia.util.Utils;

/**
 * Parameter tool for pages that uses payment
 */
public abstract class ParameterTool {

    /**
     * Method which is used to get hash separator value
     * 
     * @param isLast is the item the last one in the hash
     * @return separator
     */
    public abstract String getHashSeparator(boolean isLast);

    /**
     * Method which is used to get additional hash items to array
     * 
     * @param hashParameters is hash parameters
     */
    public abstract void addHashKey(List hashParameters);

    /**
     * Method which is used to add image urls to td
     * 
     * @param parameters is additional image parameters
     * @param td is target to which additional images come
     */
    public void addAdditionalImages(LinkedHashMap parameters, TD td) {
        Iterator i = parameters.keySet().iterator();
        while (i.hasNext()) {
            String image = (String) i.next();
            String url = (String) parameters.get(image);
            if (url != null) {
                td.addElement(new IMG().setBorder(0).setSrc(url)).addElement("&#160;");
            } else {
                td.addElement(new BR());
            }
        }
    }

    /**
     * Method which is used to add hidden fields to form
     * 
     * @param parameters is parameters from which hidden fields are generated
     * @param form in which hidden fields are added
     */
    public void addHiddenFields(Map parameters, Form form) {
        Iterator i = parameters.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            String value = (String) parameters.get(name);
            if (value != null) {
                form.addElement(new Input("HIDDEN", name, Utils.htmlentities(value)));
            }
        }
    }

    /**
     * Method which is used to get enumeration from parameters
     * 
     * @param req is servlet request
     * @param hashFields is field names which are under investigation
     * @param encoding is not used
     * @return enumeration which is created from parameters
     */
    public Enumeration getParameterValues(ServletRequest req, String[] hashFields, String encoding) {
        Vector vector = new Vector();
        for (int i = 0; i < hashFields.length; i++) {
            String param = req.getParameter(hashFields[i]);
            vector.add(param);
        }
        return vector.elements();
    }

    /**
     * Method which is used to get url parameter string
     * 
     * @param parameters is array where parameters stored
     * @param encoding which is used in string
     * @return url parameters
     */
    public String getUrlParameters(Map parameters, String encoding) throws UnsupportedEncodingException {
        StringBuffer urlEncoded = new StringBuffer();

        boolean first = true;
        Iterator i = parameters.keySet().iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            String value = (String) parameters.get(name);
            if (value != null) {
                if (!first) {
                    urlEncoded.append('&');
                }
                urlEncoded.append(URLEncoder.encode(name, encoding)).append('=').append(URLEncoder.encode(value, encoding));
                first = false;
            }
        }
        return urlEncoded.toString();
    }

    /**
     * Method which is used to get hash string in SHA format
     * 
     * @param parameters is array where parameters stored
     * @param hashFields is keys which are included in hash check
     * @return hash string with SHA algorithm
     */
    public String getSHAHash(Map parameters, String[] hashFields) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return getSHAHash(new MapParameterSource(parameters), hashFields, false);
    }

    /**
     * Method which is used to get hash string in SHA format
     * 
     * @param parameters is array where parameters stored
     * @param hashFields is keys which are included in hash check
     * @param fieldNamesInHash determines is field name included in the hash
     * @return hash string with SHA algorithm
     */
    public String getSHAHash(Map parameters, String[] hashFields, boolean fieldNamesInHash) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        return getSHAHash(new MapParameterSource(parameters), hashFields, fieldNamesInHash);
    }

    /**
     * Method which is used to get hash string in SHA format
     * 
     * @param request is request where parameters stored
     * @param hashFields is keys which are included in hash check
     * @param fieldNamesInHash determines is field name included in the hash
     * @return hash string with SHA algorithm
     */
    public String getSHAHash(ServletRequest request, String[] hashFields, boolean fieldNamesInHash) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        return getSHAHash(new RequestParameterSource(request), hashFields, fieldNamesInHash);
    }

    /**
     * Method which is used to get hash string in SHA format
     * 
     * @param parameters is source where parameters stored
     * @param hashFields is keys which are included in hash check
     * @param fieldNamesInHash determines is field name included in the hash
     * @return hash string with SHA algorithm
     */
    private String getSHAHash(ParameterSource parameters, String[] hashFields, boolean fieldNamesInHash) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        String signature = "";
        MessageDigest md = null;
        byte[] digest = null;

        StringBuffer buffer = getParameterQueue(parameters, hashFields, false, fieldNamesInHash);

        byte[] theTextToDigestAsBytes = buffer.toString().getBytes("8859_1");
        md = MessageDigest.getInstance("SHA");

        md.update(theTextToDigestAsBytes);

        digest = md.digest();

        signature = Utils.byteArrayToHexString(digest);
        return signature;
    }

    private StringBuffer getParameterQueue(ParameterSource parameters, String[] hashFields, boolean addNullParams, boolean fieldNamesInHash) {
        List parameterList = new LinkedList();
        for (int i = 0; i < hashFields.length; i++) {
            String value = parameters.getParameter(hashFields[i]);
            if (value != null && value.length() > 0) {
                if (fieldNamesInHash) {
                    parameterList.add(hashFields[i] + value);
                } else {
                    parameterList.add(value);
                }
            } else if (addNullParams) {
                parameterList.add("");
            }
        }

        addHashKey(parameterList);

        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = parameterList.iterator(); iter.hasNext();) {
            buffer.append(iter.next());
            String separator = getHashSeparator(!iter.hasNext());
            if (separator != null) {
                buffer.append(separator);
            }
        }

        return buffer;
    }

    /**
     * Method which is used to get hash string in MD5 format
     * 
     * @param parameters is array where parameters stored
     * @param hashFields is keys which are included in hash check
     * @return hash string with md5 algorithm
     */
    public String getMD5Hash(Map parameters, String[] hashFields) {
        return getMD5Hash(new MapParameterSource(parameters), hashFields, false);
    }

    /**
     * Method which is used to get hash string in MD5 format
     * 
     * @param request is request where parameters stored
     * @param hashFields is keys which are included in hash check
     * @param addNullParams is flag how null parameters are added to hash
     * @return hash string with md5 algorithm
     */
    public String getMD5Hash(ServletRequest request, String[] hashFields, boolean addNullParams) {
        return getMD5Hash(new RequestParameterSource(request), hashFields, addNullParams);
    }

    /**
     * Method which is used to get hash string in MD5 format
     * 
     * @param request is request where parameters stored
     * @param hashFields is keys which are included in hash check
     * @return hash string with md5 algorithm
     */
    public String getMD5Hash(ServletRequest request, String[] hashFields) {
        return getMD5Hash(new RequestParameterSource(request), hashFields, false);
    }

    /**
     * Method which is used to get hash string in MD5 format
     * 
     * @param parameters is source where parameters stored
     * @param hashFields is keys which are included in hash check
     * @param addNullParams is flag how null parameters are added to hash
     * @return hash string with md5 algorithm
     */
    private String getMD5Hash(ParameterSource parameters, String[] hashFields, boolean addNullParams) {
        StringBuffer buffer = getParameterQueue(parameters, hashFields, addNullParams, false);

        return MD5.getAsString(buffer.toString()).toUpperCase();
    }

    /**
     * Method which is used to get md5 hash
     * 
     * @param parameters is array where parameters stored
     * @param checkKey is private key for hash
     * @param separator is value separator used for md5
     * @param hashFields is keys which are included in hash check
     * @return hash string with md5 algorithm
     */
    public String getMD5Hash(Map parameters, String checkKey, String separator, String[] hashFields) {
        List parameterList = new LinkedList();
        for (int i = 0; i < hashFields.length; i++) {
            String value = (String) parameters.get(hashFields[i]);
            if (value != null && value.length() > 0) {
                parameterList.add(value);
            }
        }

        StringBuffer hashString = new StringBuffer();
        boolean first = true;

        for (Iterator iter = parameterList.iterator(); iter.hasNext();) {
            String parameter = (String) iter.next();
            if (parameter != null) {
                if (!first) {
                    hashString.append(separator);
                }
                hashString.append(parameter);
                first = false;
            }
        }
        hashString.append(checkKey);
        return MD5.getAsString(hashString.toString());
    }

    /**
     * Internal interface that abstracts source from which parameters are fetched.
     */
    private interface ParameterSource {
        public String getParameter(String name);
    }

    /**
     * Implements ParameterSource when source is ServletRequest
     */
    private static class RequestParameterSource implements ParameterSource {
        private ServletRequest request;

        public RequestParameterSource(ServletRequest request) {
            this.request = request;
        }

        public String getParameter(String name) {
            return request.getParameter(name);
        }
    }

    /**
     * Implements ParameterSource when source is Map
     */
    private static class MapParameterSource implements ParameterSource {
        private Map map;

        public MapParameterSource(Map map) {
            this.map = map;
        }

        public String getParameter(String name) {
            return (String) map.get(name);
        }
    }

}
