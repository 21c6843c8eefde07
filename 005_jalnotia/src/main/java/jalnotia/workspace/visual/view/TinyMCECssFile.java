/*
 * Serves a style sheet for the TinyMCE editor, built from the CSS files listed in the "src"
 * parameter. Each link is read either from the shop's own file store, when it starts with the
 * configured client URL, or over HTTP(S). Relative url(...) references in the fetched CSS are
 * rewritten against the sheet's directory, and the editor's body and font rules are prepended.
 * getCssContent reports failures to renderResponse through the "innerErrorMessage" request
 * attribute. renderResponse keeps them for a later getMessage=true call in the "errormessage"
 * session attribute. When nothing usable is fetched, a plain white-background sheet is served.
 */
package jalnotia.workspace.visual.view;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.file.FileKeeper;
import jalnotia.file.FileManagerException;
import jalnotia.mvc.domain.View;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class TinyMCECssFile extends View {
    // returned when no css could be got from the given links
    private static final String defaultCss = "\n" + "body {\n" + "background-color: #FFFFFF;\n" + "}\n";
    
    /**
     * UTF-8 is declared for every response, including the plain message text returned for
     * getMessage=true.
     */
    @Override
    public String getContentType() {
        return "text/css; charset=UTF-8";
    }

    @Override
    public String renderResponse(HttpServletRequest request) {
        LabelValueSource labels = LabelValueSource.create(request);
        boolean thereAreErrors = false;
        // this part is used only to return the error message about the css file
        // stored in the session on the server side
        if (request.getParameter("getMessage") != null && request.getParameter("getMessage").equals("true")) {
            
            // The message was left in the session by an earlier style request; removing it means
            // each message is handed out once, and with none stored the body is empty.
            Object errorMessage = request.getSession().getAttribute("errormessage");
            if (errorMessage != null) {
                request.getSession().removeAttribute("errormessage");
                return errorMessage.toString();
            } else {
                return "";
            }
        } else {
            // the style from the links in parameter 'src' is used only in framefree mode
            if (request.getParameter("framefree") != null && !request.getParameter("framefree").equals("false")) {
                // Start: cleaning from old remaints
                if (request.getSession().getAttribute("errormessage") != null) {
                    // Clearing first means any message stored below belongs to this request only.
                    request.getSession().removeAttribute("errormessage");
                }
                // End
                String styleSrc = request.getParameter("src");
                if (styleSrc != null && !styleSrc.equals("")) {
                    // possibly there are many urls to css files delimited by |
                    String[] styleLinks = styleSrc.split("[|]");
                    // Collects the CSS of every link in the given order; a link whose content is
                    // empty or unreadable adds nothing.
                    StringBuffer wholeCssContent = new StringBuffer();
                    wholeCssContent.append("");
                    // Example: src "a.css|, b.css" splits into "a.css" and ", b.css", which the
                    // two steps below turn into "b.css"; replaceFirst drops the first comma
                    // anywhere in the link, not only a leading one.
                    for (String styleLink : styleLinks) {
                        // remove the first , of the link
                        styleLink = styleLink.replaceFirst("[,]", "");
                        styleLink = styleLink.trim();
                        // A null result means the read failed and its reason is in
                        // "innerErrorMessage"; an empty string is skipped without counting as an
                        // error.
                        String css = getCssContent(styleLink, request, labels);
                        if (css != null && !css.equals("")) {
                            // directory of the css file; relative urls in the css are prefixed with it
                            // so that tinyMCE can find all background images
                            String srcPath = styleLink.trim().substring(0, styleLink.lastIndexOf("/") + 1);
                            // Example: link "<base>/css/main.css" gives srcPath "<base>/css/"; a
                            // link without any "/" gives an empty srcPath.
                            List<String> originalUrls = getOriginalUrls(css);
                            // A sheet with no url(...) token matching the pattern is appended
                            // unchanged.
                            if (!originalUrls.isEmpty()) {
                                List<String> updatedUrls = getUpdateUrls(originalUrls, srcPath);
                                String modifiedCss = getCssWithReplacedUrls(originalUrls, updatedUrls, css);
                                wholeCssContent.append(modifiedCss);
                            } else {
                                wholeCssContent.append(css);
                            }
                        }
                        // One failed link marks the whole response as having errors, even if other
                        // links succeeded.
                        if (css == null) {
                            thereAreErrors = true;
                        }
                    }// for
                    // if errors occurred while reading content
                    // form url we report it
                    if (thereAreErrors) {
                        // A partial failure is reported only when some CSS was still gathered. The
                        // inner reason is that of the last failing link, because each failure
                        // overwrites the request attribute.
                        if (wholeCssContent.length() > 0) {
                            request.getSession().setAttribute("errormessage", 
                                    labels.getValue("label.visual_problem_with_css") +
                                    " " + request.getAttribute("innerErrorMessage")
                                    );
                        }
                    }
                    // if css is empty we inform user about it
                    if (wholeCssContent.length() < 1) {
                        // When nothing was gathered, this message replaces any partial-failure
                        // message set just above.
                        request.getSession().setAttribute("errormessage",
                                labels.getValue("label.visual_cannot_find_css_link") + 
                                " " + labels.getValue("label.visual_default_style_will_be_used"));
                        return defaultCss;
                    }
                    
                    // The editor rules are added only to fetched CSS, never to the default sheet.
                    return addTinyMceCssInfo(wholeCssContent.toString());
                } else {
                    // A missing or empty src gets the same message and default sheet as links that
                    // yielded no CSS at all.
                    request.getSession().setAttribute("errormessage",
                                labels.getValue("label.visual_cannot_find_css_link") + 
                                " " + labels.getValue("label.visual_default_style_will_be_used"));
                        return  defaultCss;
                }
            } else {
                // A missing framefree parameter, or the value "false", serves the default sheet
                // and leaves the session untouched.
                return defaultCss;
            }
        }
    }

    /**
     * Returns the text of one style sheet, or null after storing a localized reason in the request
     * attribute "innerErrorMessage". Each line read is followed by the platform line separator, so
     * line endings are normalized and the result ends with a separator.
     */
    private String getCssContent(String csslink, HttpServletRequest request, LabelValueSource labels) {
        URLConnection conn = null;
        StringBuffer buf = new StringBuffer();
        
        URL theURL = null;
        URL shopURL = null;
        // The client URL gets a trailing slash so the prefix test and the name cut below line up.
        // Example: client URL "C" and link "C/css/main.css" give file name "css/main.css".
        String clientURL = ManagerFactoryLocator.getManagerFactory(request).getSystemManager().
                    getOption("client_url").getValue();
        if (!clientURL.endsWith("/")) {
            clientURL = clientURL + "/";
        }
        // if file is located on local server
        if (csslink.startsWith(clientURL)) {
            ManagerFactory mf = ManagerFactoryLocator.getManagerFactory();
            FileKeeper fk = FileKeeper.getInstance(mf.getDatabaseName());
            String cssFileName = csslink.substring(clientURL.length());
            InputStream input = null;
            try {
                // Local sheets are read from the file store's "html" area by their path relative
                // to the client URL, with no network request.
                input = fk.getFile("html", cssFileName).getInputStream();
            } catch (FileManagerException e) {
                request.setAttribute("innerErrorMessage", labels.getValue("label.visual_problem_reading_css"));
                return null;
            } catch (FileNotFoundException e) {
                request.setAttribute("innerErrorMessage", labels.getValue("label.visual_css_file_not_found"));
                return null;
            }
            // The reader decodes with the platform's default charset, as does the one in the
            // remote branch.
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(input));
            String line;
            try {
                try {
                    // BufferedReader has the ability to provide lines of text one at a time
                    while ((line = buffReader.readLine()) != null) {
                        buf.append(line);
                        buf.append(System.getProperty("line.separator"));
                    }
                } finally {
                    buffReader.close();
                }
            } catch (IOException e) {
                request.setAttribute("innerErrorMessage", labels.getValue("label.visual_problem_reading_css"));
                return null;
            }
            return buf.toString();
        } else {
            // if file is located on remote server
            try {
                // The client URL must parse as well, because its authority is compared below.
                theURL = new URL(csslink);
                shopURL = new URL(clientURL);
            } catch (MalformedURLException e) {
                request.setAttribute("innerErrorMessage", labels.getValue("label.visual_malformed_css_url"));
                return null;
            }
            // of this machine and the private networks, only the shop's own host (and port) is asked for a style sheet
            if (!isHttpUrl(theURL) || (isPrivateHost(theURL) && !shopURL.getAuthority().equalsIgnoreCase(theURL.getAuthority()))) {
                request.setAttribute("innerErrorMessage", labels.getValue("label.visual_malformed_css_url"));
                return null;
            }
            try {
                conn = theURL.openConnection();
                // Only the read timeout is set; a read that stalls 5000 ms throws
                // SocketTimeoutException, which is mapped to the timeout message below.
                conn.setReadTimeout(5000);
                conn.connect();
                String contentType = conn.getContentType();
                // A response is refused only when the link does not end in ".css" and its
                // Content-Type lacks "text/css"; a link ending in ".css" is read whatever type it
                // is served with.
                if (!csslink.endsWith(".css") && (contentType == null || !contentType.contains("text/css"))) {
                    if (conn instanceof HttpURLConnection) {
                        ((HttpURLConnection) conn).disconnect();
                    }
                    request.setAttribute("innerErrorMessage", labels.getValue("label.visual_cannot_find_css_link"));
                    return null;
                }
                BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                try {
                    String line;
                    while ((line = input.readLine()) != null) {
                        buf.append(line);
                        buf.append(System.getProperty("line.separator"));
                    }
                } finally {
                    input.close();
                }
            } catch (IOException e) {
                // Each IOException subtype maps to its own label; HttpURLConnection throws
                // FileNotFoundException for a 404 response, and UnknownHostException means the
                // name could not be resolved.
                if (e instanceof SocketTimeoutException) {
                    request.setAttribute("innerErrorMessage", labels.getValue("label.visual_css_connection_timeout"));
                } else if (e instanceof FileNotFoundException) {
                    request.setAttribute("innerErrorMessage", labels.getValue("label.visual_css_file_not_found"));
                } else if (e instanceof UnknownHostException) {
                    request.setAttribute("innerErrorMessage", labels.getValue("label.visual_problem_reading_css_unknown_host"));
                } else {
                    request.setAttribute("innerErrorMessage", labels.getValue("label.visual_problem_reading_css"));
                }
                return null;
            } 
            return buf.toString();
        }
    }
    
    /**
     * True only for http and https, in any letter case.
     */
    private static boolean isHttpUrl(URL url) {
        String protocol = url.getProtocol();
        return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
    }

    /**
     * Resolves the host name and tests the single address getByName returns. A name that cannot be
     * resolved counts as not private, so it is not rejected here.
     */
    private static boolean isPrivateHost(URL url) {
        try {
            InetAddress address = InetAddress.getByName(url.getHost());
            return address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isSiteLocalAddress()
                    || address.isLinkLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }
    
    /**
     * Collects every url(...) token, parentheses included, in order of appearance and with
     * duplicates. Only word characters, ':', '/', '.', quotes, '-' and '?' may appear inside, so a
     * token holding a space, '#', '%', '=' or ',' is not matched.
     */
    private List<String> getOriginalUrls(String css) {
        List<String> urls = new LinkedList<String>();
        Pattern pattern = Pattern.compile("url[(]{1}[\\w:/.\\\"\\'\\-_?]+[)]{1}");
        Matcher matcher = pattern.matcher(css);
        while (matcher.find()) {
            String match = matcher.group();
            urls.add(match);
        }
        return urls;
    }
    
    /**
     * Builds a list parallel to urls. Relative references get srcPath inserted after "url(" and
     * all quotes stripped, while those containing "://" or starting with /workspace. are kept as
     * they are. Example: url('img/a.png') with srcPath "<base>/css/" gives
     * url(<base>/css/img/a.png).
     */
    private List<String> getUpdateUrls(List<String> urls, String srcPath) {
        List<String> updatedUrls = new LinkedList<String>();
        for (String url : urls) {
            if (url.indexOf("://") == -1 && !url.startsWith("url(/workspace.") &&
                    !url.startsWith("url('/workspace.") && 
                    !url.startsWith("url(\"/workspace.") 
                    ) {
                StringBuilder updatedUrl = new StringBuilder();
                updatedUrl.append(url.substring(0, url.indexOf("url(")+4));
                updatedUrl.append(srcPath);
                updatedUrl.append(url.substring((url.indexOf("url(")+4)));
                String updatedUrlString = updatedUrl.toString();
                updatedUrlString = updatedUrlString.replace("\"", "");
                updatedUrlString = updatedUrlString.replace("'", "");
                updatedUrls.add(updatedUrlString);
            } else {
                updatedUrls.add(url);
            }
        }
        return updatedUrls;
    }
    
    /**
     * Walks the two lists by index, and String.replace swaps every occurrence of an original
     * token. The check on the updated form skips tokens already rewritten by an earlier duplicate,
     * as well as those left unchanged.
     */
    private String getCssWithReplacedUrls(List<String> urls, List<String> updatedUrls, String css) {
        for (int i = 0; i < updatedUrls.size(); i++) {
            String url = urls.get(i);
            String updatedUrl = updatedUrls.get(i);
            if (css.indexOf(updatedUrl) == -1) {
                css = css.replace(url, updatedUrl);
            }
        }
        return css;
    }
    
    /**
     * Each rule is prepended only if its selector text is absent. The font rule goes in last, so
     * when both are missing the result starts with the font rule, then the body rule, then the
     * fetched CSS.
     */
    private String addTinyMceCssInfo(String css) {
        String tinyMceBody = "\n" + "body.mceContentBody {\n" + "margin: 0px 0px 0px 0px;\n" + "x-index:11;\n" + "background: white;\n" + "}\n";
        String tinyMceFont = "\n" + "font.mceContentBody {\n" + "font-family: Verdana, Arial, Helvetica, sans-serif;\n" + "font-size: 11px;\n" + "}\n";
        if (css.indexOf("body.mceContentBody") == -1) {
            css = tinyMceBody + css;
        }
        if (css.indexOf("font.mceContentBody") == -1) {
            css = tinyMceFont + css;
        }
        return css;
    }
    
    @Override
    public void display(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The content type is set before getWriter() so its UTF-8 charset applies to the writer;
        // println then adds a line separator after the CSS.
        response.setContentType(getContentType());
        PrintWriter writer = response.getWriter();
        response.setHeader("Cache-Control", "no-cache");
        writer.println(renderResponse(request));
        writer.flush();
        writer.close();
    }

}
